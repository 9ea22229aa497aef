/*
 * Declares the education endpoints as Retrofit calls returning RxJava Observables. The GET methods
 * send their map as query parameters, and the POST methods send it as a form-encoded body. Each
 * map is sent as given, so callers choose the keys, and the request runs when the Observable is
 * subscribed.
 */
package com.calnelor.education.request;

import com.calnelor.education.osmo.model.OsmoPhotoModel;
import com.calnelor.education.study.model.MarketModel;
import com.calnelor.education.study.model.ModuleModel;
import com.calnelor.education.study.model.SendPlayDataModel;
import com.calnelor.education.video.model.RewardModel;
import com.calnelor.education.video.model.SectionModel;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface EducationApi {

    /**
     * Paths start with a slash, so Retrofit resolves them against the host root of the base URL,
     * dropping any path in it.
     */
    @GET("/api/curriculum/module")
    Observable<ModuleModel> getModules(@QueryMap Map<String, String> options);

    @GET("/api/curriculum/section")
    Observable<SectionModel> getSections(@QueryMap Map<String, String> options);

    @FormUrlEncoded
    @POST("/api/section/playData")
    Observable<SendPlayDataModel> sendPlayData(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("/api/section/sendReward")
    Observable<RewardModel> sendReward(@FieldMap Map<String, String> options);

    @GET("/api/market/info")
    Observable<MarketModel> getMarketInfo(@QueryMap Map<String, String> options);

    @FormUrlEncoded
    @POST("/api/osmo/photo")
    Observable<OsmoPhotoModel> uploadPhoto(@FieldMap Map<String, String> options);
}
