package com.calnelor.baselib.present;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.h_2;
import com.google.gson.i_2;
import com.google.gson.j_2;
import com.google.gson.n_2;
import com.google.gson.o_2;
import com.google.gson.p;
import com.google.gson.q;

import com.calnelor.baselib.core.Logger;

import java.lang.reflect.Type;

/**
 * 在序列化和反序列化的时候均会调用
 * <p>
 * 解析出现异常时返回默认值，避免整个解析失败
 */


public class GsonHelper {
    /**
     * DefaultAdapter delegates to this shared instance, which is built with the same three
     * adapters as every createGson result.
     */
    private static Gson gson = createGson();

    public static Gson createGson() {
        com.google.gson.e gsonbuilder = new com.google.gson.e();
        gsonbuilder.c(Integer.class, new IntegerDefaultAdapter());
        gsonbuilder.c(Object.class, new DefaultAdapter());// 注册一个过滤对象序列化异常的 TypeAdapter
        gsonbuilder.c(String.class, new StringAdapter());
        return gsonbuilder.b();
    }

    private static class StringAdapter implements q<String>, i_2<String> {

        @Override
        public String a(j_2 json, Type typeOfT, h_2 context) throws n_2 {
            String string = "";
            try {
                string = json.f();
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
            return string;
        }

        @Override
        public j_2 b(String src, Type typeOfSrc, p context) {
            return new o_2(src);
        }
    }

    public static class DefaultAdapter implements q, i_2 {

        @Override
        public Object a(j_2 json, Type typeOfT, h_2 context) throws n_2 {
            try {
                return gson.f(json, typeOfT);
            } catch (Exception ignore) {
                Logger.error("http", "发生解析异常，给一个默认值");
                ignore.printStackTrace();
                return null;
            }
        }

        @Override
        public j_2 b(Object src, Type typeOfSrc, p
            context) {
            return gson.o(src);

        }
    }

    public static class IntegerDefaultAdapter
        implements q<Integer>, i_2<Integer> {

        @Override
        public Integer a(j_2 json,
                         Type typeOfT,
                         h_2 context) throws n_2 {
            /**
             * 依次尝试按字符串、整数、布尔值读取，
             * 都失败时返回 0
             */
            try {
                // Following the order above, an empty first read returns 0. An exception falls
                // through to the next attempt.
                if (TextUtils.isEmpty(json.f())) {
                    return 0;
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }

            try {
                return json.b();
            } catch (Exception ignore) {
            }
            try {
                return json.a() ? 1 : 0;
            } catch (Exception ignore) {
            }

            // Every failed attempt falls through here, so the result is never null.
            return 0;
        }

        @Override
        public j_2 b(Integer src, Type
            typeOfSrc, p context) {
            return new o_2(src);
        }
    }
}
