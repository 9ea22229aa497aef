/*
 * Lazily creates one shared ApiManager whose Retrofit is built once from the base network
 * factory's HTTP client. It hands out a single cached EducationApi proxy made from that Retrofit.
 */
package com.calnelor.education.request;

import com.calnelor.baselib.present.NetworkFactory;
import com.calnelor.education.mine.MineApiManager;

import retrofit2.Retrofit;

public class ApiManager extends NetworkFactory {

    private final Retrofit retrofit;
    private EducationApi api;

    private static ApiManager instance;

    private ApiManager() {

        retrofit = createRetrofit(buildHttpClient().build());
    }
    public static ApiManager getInstance() {
        if (instance == null) {
            synchronized (MineApiManager.class) {
                if (instance == null) {
                    instance = new ApiManager();
                }
            }
        }
        return instance;
    }
    public EducationApi getApi() {
        // The proxy is created on the first getApi call and reused afterwards.
        if(api == null) {
            api = retrofit.create(EducationApi.class);
        }
        return api;
    }

}
