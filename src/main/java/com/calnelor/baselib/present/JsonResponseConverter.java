/*
 * Turns a Retrofit response body into T. The text is first parsed as an org.json JSONObject, then
 * re-serialised and read with the Gson adapter. A body that is not a JSON object, or an adapter
 * exception, yields null, and the body is closed in the finally block.
 */
package com.calnelor.baselib.present;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Converter;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    JsonResponseConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {

        try {
            // string() reads and consumes the whole body at once. An array or plain-text body then
            // fails in the JSONObject constructor below and returns null.
            String responseText = value.string();
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(responseText);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            MediaType mediaType = value.contentType();
            // The charset comes from the Content-Type header, such as "application/json;
            // charset=utf-8", else the platform default.
            Charset charset = mediaType != null ? mediaType.charset(Charset.defaultCharset()) : Charset.defaultCharset();
            // Parsing runs on the re-serialised object, not on the raw body text, encoded in the
            // charset the reader decodes it with.
            ByteArrayInputStream bais = new ByteArrayInputStream(jsonObject.toString().getBytes(charset));
            Reader reader = new InputStreamReader(bais, charset);
            JsonReader jsonReader = gson.newJsonReader(reader);
            try {
                return adapter.read(jsonReader);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        } finally {
            value.close();
        }
    }
}
