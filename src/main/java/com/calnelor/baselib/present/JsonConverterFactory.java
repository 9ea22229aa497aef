/*
 * Plugs the JSON response converter into Retrofit: for each declared response type it asks the
 * given Gson for a TypeAdapter and wraps both in JsonResponseConverter. Request bodies are not
 * handled here.
 */
package com.calnelor.baselib.present;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class JsonConverterFactory extends Converter.Factory {

    private final Gson gson;

    private JsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static JsonConverterFactory create(Gson gson) {
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        return new JsonConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        // The cast is unchecked, but the adapter was built for this same type.
        return new JsonResponseConverter<>(gson, (TypeAdapter<Object>) adapter);
    }
}
