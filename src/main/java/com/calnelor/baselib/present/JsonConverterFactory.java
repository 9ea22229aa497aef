package com.calnelor.baselib.present;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import l.h0;

import o.h_2;
import o.u;

/**
 * Every body converter uses the given Gson, so the fallback adapters from GsonHelper apply.
 */
public class JsonConverterFactory extends h_2.a {

    private final Gson gson;

    private JsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static JsonConverterFactory create(Gson gson) {
        // A null Gson fails when the factory is built, not at the first response.
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        return new JsonConverterFactory(gson);
    }

    @Override
    public h_2<h0, ?> d(Type type, Annotation[] annotations, u retrofit) {
        TypeAdapter<?> adapter = gson.h(com.google.gson.v.a.b(type));
        return new JsonResponseConverter<>(gson, (TypeAdapter<Object>) adapter);
    }
}
