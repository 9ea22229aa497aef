/*
 * Retrofit interface for these calls. The GET calls carry their map as query parameters,
 * submitAnswer posts its map as a form body, and each call returns an Observable of the parsed
 * model.
 */
package com.calnelor.education.quiz.presenter;

import com.calnelor.education.answer.model.AnswerQuestionModel;
import com.calnelor.education.answer.model.BossModel;
import com.calnelor.education.answer.model.BossQuestionModel;
import com.calnelor.education.main.model.ActivesModel;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * The boss quiz calls (and the activities list, which shares their requester).
 */
public interface AnswerApi {

    @GET("/api/boss/list")
    Observable<BossModel> getBossList(@QueryMap Map<String, String> options);

    @GET("/api/boss/questions")
    Observable<BossQuestionModel> getBossQuestions(@QueryMap Map<String, String> options);

    @FormUrlEncoded
    @POST("/api/boss/answer")
    Observable<AnswerQuestionModel> submitAnswer(@FieldMap Map<String, String> options);

    @GET("/api/activity/list")
    Observable<ActivesModel> getActives(@QueryMap Map<String, String> options);
}
