/*
 * Holds one lazily made ShopApiManager whose Retrofit client is built once in the constructor from
 * the client builder the base class gives, and hands out a ShopApi proxy created from that client
 * on first use.
 */
package com.calnelor.education.shopping.presenter;

import com.calnelor.baselib.present.NetworkFactory;

import retrofit2.Retrofit;

/**
 * The shop's network engine: one Retrofit client and one ShopApi proxy.
 */
public class ShopApiManager extends NetworkFactory {

    private static ShopApiManager instance;
    private final Retrofit retrofit;
    private ShopApi api;

    public static synchronized ShopApiManager getInstance() {
        if (instance == null) instance = new ShopApiManager();
        return instance;
    }

    private ShopApiManager() {
        retrofit = createRetrofit(buildHttpClient().build());
    }

    public ShopApi getApi() {
        if (api == null) api = retrofit.create(ShopApi.class);
        return api;
    }
}
