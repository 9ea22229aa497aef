package com.calnelor.baselib.present;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import l.a0;
import l.h0;

import o.h_2;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseConverter<T> implements h_2<h0, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    JsonResponseConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        gson.m();
        this.adapter = adapter;
    }

    @Override
    public T a(h0 value) throws IOException {

        try {
            String strResponce = value.F();
            JSONObject jsonObject = null;
            try {
                // A body that is not a JSON object converts to null rather than failing. This
                // includes an empty body or a bare array.
                jsonObject = new JSONObject(strResponce);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            a0 mediaType = value.v();
            Charset charset = mediaType != null ? mediaType.c(Charset.defaultCharset()) : Charset.defaultCharset();
            // Parsing runs on the re-serialised object, not on the raw body text.
            ByteArrayInputStream bais = new ByteArrayInputStream(jsonObject.toString().getBytes());
            Reader reader = new InputStreamReader(bais, charset);
            com.google.gson.w.a jsonReader = gson.l(reader);
            try {
                return adapter.b(jsonReader);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        } finally {
            // The body is closed on every path, including the early null returns.
            value.close();
        }
    }
}
