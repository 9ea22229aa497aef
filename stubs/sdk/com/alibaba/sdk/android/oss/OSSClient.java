// Stand-in for the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk), which no registry serves.
// The client speaks plain HTTP to the endpoint the app server names, path-style:
// {endpoint}/{bucket}/{objectKey} (PUT uploads, GET downloads, HEAD reads metadata), with the STS
// credentials of its provider in x-oss-security-token and an OSS HMAC-SHA1 Authorization header.
// The real service puts the bucket in the host name instead; CRC64 checks are not made.
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.util.Base64;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OSSClient implements OSS {

    private final String endpoint;
    private final OSSCredentialProvider credentialProvider;
    private final ClientConfiguration conf;
    private final ExecutorService executor;

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider, ClientConfiguration conf) {
        String url = endpoint.trim();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        this.endpoint = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        this.credentialProvider = credentialProvider;
        this.conf = conf == null ? new ClientConfiguration() : conf;
        this.executor = Executors.newFixedThreadPool(Math.max(1, this.conf.maxConcurrentRequest), runnable -> {
            Thread thread = new Thread(runnable, "oss-client");
            thread.setDaemon(true);
            return thread;
        });
    }

    @Override
    public PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException {
        byte[] data = request.getUploadData();
        if (data == null) {
            data = readFile(request.getUploadFilePath());
        }
        byte[] body = data;
        String type = URLConnection.guessContentTypeFromName(request.getObjectKey());
        String contentType = type != null ? type : "application/octet-stream";
        return withRetries(() -> {
            HttpURLConnection connection = open("PUT", contentType, request.getBucketName(), request.getObjectKey());
            try {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    int written = 0;
                    do {
                        int count = Math.min(8192, body.length - written);
                        out.write(body, written, count);
                        written += count;
                        if (request.getProgressCallback() != null) {
                            request.getProgressCallback().onProgress(request, written, body.length);
                        }
                    } while (written < body.length);
                }
                checkStatus(connection);
                // No ETag or request id is read from the answer, unlike the SDK's PutObjectResult,
                // which carries both.
                return new PutObjectResult();
            } finally {
                connection.disconnect();
            }
        });
    }

    @Override
    public OSSAsyncTask<PutObjectResult> asyncPutObject(PutObjectRequest request,
            OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        return runAsync(request, () -> putObject(request), callback);
    }

    @Override
    public GetObjectResult getObject(GetObjectRequest request) throws ClientException, ServiceException {
        return withRetries(() -> {
            HttpURLConnection connection = open("GET", "", request.getBucketName(), request.getObjectKey());
            if (request.getRange() != null) {
                connection.setRequestProperty("Range", "bytes=" + request.getRange().getBegin() + "-" + request.getRange().getEnd());
            }
            checkStatus(connection);
            // Left open: the caller reads and closes it.
            return new GetObjectResult(connection.getInputStream());
        });
    }

    @Override
    public OSSAsyncTask<GetObjectResult> asyncGetObject(GetObjectRequest request,
            OSSCompletedCallback<GetObjectRequest, GetObjectResult> callback) {
        return runAsync(request, () -> getObject(request), callback);
    }

    @Override
    public OSSAsyncTask<HeadObjectResult> asyncHeadObject(HeadObjectRequest request,
            OSSCompletedCallback<HeadObjectRequest, HeadObjectResult> callback) {
        return runAsync(request, () -> withRetries(() -> {
            HttpURLConnection connection = open("HEAD", "", request.getBucketName(), request.getObjectKey());
            try {
                checkStatus(connection);
                // The result carries no metadata, unlike the SDK's, whose getMetadata gives the
                // object's response headers.
                return new HeadObjectResult();
            } finally {
                connection.disconnect();
            }
        }), callback);
    }

    private interface Call<T> {
        T run() throws ClientException, ServiceException;
    }

    private interface HttpCall<T> {
        T run() throws IOException, ClientException, ServiceException;
    }

    private <R, T> OSSAsyncTask<T> runAsync(R request, Call<T> call, OSSCompletedCallback<R, T> callback) {
        return new OSSAsyncTask<>(executor.submit(() -> {
            try {
                T result = call.run();
                if (callback != null) {
                    callback.onSuccess(request, result);
                }
            } catch (ClientException e) {
                if (callback != null) {
                    callback.onFailure(request, e, null);
                }
            } catch (ServiceException e) {
                if (callback != null) {
                    callback.onFailure(request, null, e);
                }
            }
        }));
    }

    /** Connection failures are tried again up to maxErrorRetry times; answers of the store are not. */
    private <T> T withRetries(HttpCall<T> call) throws ClientException, ServiceException {
        IOException last = null;
        for (int attempt = 0; attempt <= conf.maxErrorRetry; attempt++) {
            try {
                return call.run();
            } catch (IOException e) {
                last = e;
            }
        }
        throw new ClientException(last);
    }

    private HttpURLConnection open(String method, String contentType, String bucket, String key) throws IOException, ClientException {
        String resource = "/" + bucket + "/" + key;
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint + "/" + bucket + "/" + encodePath(key)).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(conf.connectionTimeout);
        connection.setReadTimeout(conf.socketTimeout);
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());
        connection.setRequestProperty("Date", date);
        if (!contentType.isEmpty()) {
            connection.setRequestProperty("Content-Type", contentType);
        }
        if (credentialProvider != null) {
            // The provider is asked again for every request, so OSSAuthCredentialsProvider calls
            // its server each time, whereas the SDK reuses a token until it nears expiry.
            OSSFederationToken token = credentialProvider.getFederationToken();
            String securityHeader = "x-oss-security-token:" + token.getSecurityToken() + "\n";
            String toSign = method + "\n\n" + contentType + "\n" + date + "\n" + securityHeader + resource;
            connection.setRequestProperty("x-oss-security-token", token.getSecurityToken());
            connection.setRequestProperty("Authorization", "OSS " + token.getTempAK() + ":" + sign(token.getTempSK(), toSign));
        }
        return connection;
    }

    private static String sign(String secret, String text) throws ClientException {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new ClientException(e);
        }
    }

    private static String encodePath(String key) throws IOException {
        StringBuilder path = new StringBuilder();
        for (String segment : key.split("/", -1)) {
            if (path.length() > 0) {
                path.append('/');
            }
            path.append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
        }
        return path.toString();
    }

    private static void checkStatus(HttpURLConnection connection) throws IOException, ServiceException {
        int status = connection.getResponseCode();
        if (status >= 200 && status < 300) {
            return;
        }
        String body = "";
        InputStream error = connection.getErrorStream();
        if (error != null) {
            try (InputStream in = error) {
                body = new String(readAll(in), StandardCharsets.UTF_8);
            }
        }
        throw new ServiceException(status, xml(body, "Message"), xml(body, "Code"), xml(body, "RequestId"), xml(body, "HostId"), body);
    }

    private static String xml(String body, String tag) {
        Matcher matcher = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(body);
        return matcher.find() ? matcher.group(1) : "";
    }

    private static byte[] readFile(String path) throws ClientException {
        try (InputStream in = new FileInputStream(new File(path))) {
            return readAll(in);
        } catch (IOException e) {
            throw new ClientException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
