/*
 * Builds Gson instances that tolerate malformed server JSON: Integer, String and Object-typed
 * values fall back to 0, "" or null instead of failing the whole parse. One instance is kept in
 * the static gson field, and DefaultAdapter delegates to it. createGson also hands out fresh
 * instances, as NetworkFactory does for Retrofit.
 */
package com.calnelor.baselib.present;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import com.calnelor.baselib.core.Logger;

import java.lang.reflect.Type;

/**
 * 在序列化和反序列化的时候均会调用
 * <p>
 * 解析出现异常时返回默认值，避免整个解析失败
 */


public class GsonHelper {
    /**
     * Created at class load. DefaultAdapter calls into this instance, so values parsed under it
     * get the same three adapters.
     */
    private static Gson gson = createGson();

    public static Gson createGson() {
        GsonBuilder gsonbuilder = new GsonBuilder();
        gsonbuilder.registerTypeAdapter(Integer.class, new IntegerDefaultAdapter());
        gsonbuilder.registerTypeAdapter(Object.class, new DefaultAdapter());// 注册一个过滤对象序列化异常的 TypeAdapter
        gsonbuilder.registerTypeAdapter(String.class, new StringAdapter());
        return gsonbuilder.create();
    }

    private static class StringAdapter implements JsonSerializer<String>, JsonDeserializer<String> {

        @Override
        public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A value getAsString cannot read, such as a JSON object, becomes "" rather than
            // failing the enclosing parse.
            String string = "";
            try {
                string = json.getAsString();
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
            return string;
        }

        @Override
        public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src);
        }
    }

    public static class DefaultAdapter implements JsonSerializer, JsonDeserializer {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                // Registered for Object.class, so it applies where Object is the declared type; on
                // any exception that value becomes null and the rest of the object still parses.
                return gson.fromJson(json, typeOfT);
            } catch (Exception ignore) {
                Logger.error("http", "发生解析异常，给一个默认值");
                ignore.printStackTrace();
                return null;
            }
        }

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext
            context) {
            return gson.toJsonTree(src);

        }
    }

    public static class IntegerDefaultAdapter
        implements JsonSerializer<Integer>, JsonDeserializer<Integer> {

        @Override
        public Integer deserialize(JsonElement json,
                         Type typeOfT,
                         JsonDeserializationContext context) throws JsonParseException {
            /**
             * 依次尝试按字符串、整数、布尔值读取，
             * 都失败时返回 0
             */
            try {
                // Examples: "" gives 0 here; "12" or 12 gives 12 at getAsInt; true fails getAsInt
                // and gives 1 at getAsBoolean; "abc" fails getAsInt and reads as false, giving 0.
                // A JSON object makes every read throw and ends at 0.
                if (TextUtils.isEmpty(json.getAsString())) {
                    return 0;
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }

            try {
                return json.getAsInt();
            } catch (Exception ignore) {
            }
            try {
                return json.getAsBoolean() ? 1 : 0;
            } catch (Exception ignore) {
            }

            return 0;
        }

        @Override
        public JsonElement serialize(Integer src, Type
            typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src);
        }
    }
}
