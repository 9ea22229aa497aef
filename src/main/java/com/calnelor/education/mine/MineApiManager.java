/*
 * Keeps one process-wide Retrofit and the MineApi proxy built from it. getInstance creates the
 * manager under the class lock on first call. The constructor builds client and Retrofit through
 * NetworkFactory, and getApi creates the proxy once and then reuses it.
 */
package com.calnelor.education.mine;

import com.calnelor.baselib.present.NetworkFactory;

import retrofit2.Retrofit;

/**
 * @desc: Mine模块网络引擎
 */
public class MineApiManager extends NetworkFactory {

    private Retrofit retrofit;
    private static MineApiManager instance;
    private MineApi api;

    public static MineApiManager getInstance() {
        if (instance == null) {
            // The second null check stops a thread that waited on the lock from building a second
            // instance.
            synchronized (MineApiManager.class) {
                if (instance == null)
                    instance = new MineApiManager();
            }
        }
        return instance;
    }

    private MineApiManager() {
        retrofit = createRetrofit(buildHttpClient().build());
    }

    public MineApi getApi() {
        if (api == null) api = retrofit.create(MineApi.class);
        return api;
    }
}
