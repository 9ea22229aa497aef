// Stand-in for the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk), which no registry serves.
// Like the real one, it GETs the app server's STS URL and reads its JSON:
// {"StatusCode":200,"AccessKeyId":..,"AccessKeySecret":..,"SecurityToken":..,"Expiration":..};
// another StatusCode gives a ClientException with ErrorCode and ErrorMessage.
package com.alibaba.sdk.android.oss.common.auth;

import com.alibaba.sdk.android.oss.ClientException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class OSSAuthCredentialsProvider implements OSSCredentialProvider {

    private final String authServerUrl;

    public OSSAuthCredentialsProvider(String authServerUrl) {
        this.authServerUrl = authServerUrl;
    }

    @Override
    public OSSFederationToken getFederationToken() throws ClientException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(authServerUrl).openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            String body;
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[2048];
                int len;
                while (in != null && (len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                body = new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                connection.disconnect();
            }
            JSONObject json = new JSONObject(body);
            if (json.optInt("StatusCode") != 200) {
                throw new ClientException("ErrorCode: " + json.optString("ErrorCode") + "| ErrorMessage: " + json.optString("ErrorMessage"));
            }
            // Expiration is not read, so the token has no expiry, unlike the SDK's.
            return new OSSFederationToken(json.getString("AccessKeyId"), json.getString("AccessKeySecret"),
                    json.getString("SecurityToken"));
        } catch (ClientException e) {
            throw e;
        } catch (Exception e) {
            throw new ClientException(e);
        }
    }
}
