/*
 * Retrofit interface for app-wide GET endpoints: version info and the curriculum list. Each call
 * takes its query as a map and returns an Observable that CommonPresenter hands to RequestHelper.
 */
package com.calnelor.education.api;

import com.calnelor.education.main.model.CurriculumListModel;
import com.calnelor.education.main.model.NewVersionModel;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * @desc: 通用Api
 */
public interface CommonApi {

    /**
     * These paths have no leading slash, so Retrofit resolves them against the base URL's path.
     */
    @GET("api/version/info")
    Observable<NewVersionModel> getVersionInfo(@QueryMap Map<String, String> options);


    /**
     * 课程列表
     *
     * @params user_id
     * */
    @GET("api/curriculum/list")
    Observable<CurriculumListModel> getCurriculumList(@QueryMap Map<String, String> options);

}
