/*
 * Retrofit interface for the mine-module endpoints: login and logout, profile update, upload
 * signature, exchange shop and log, coin reward, class list, report dates, week report, card
 * packs, card draws, user info and verification codes. GET methods take a QueryMap. POST and PUT
 * methods are form-encoded and take a FieldMap. Every path starts with a slash, so Retrofit
 * resolves it from the host root rather than the base URL's path. Each call returns an Observable
 * that MinePresenter passes to RequestHelper.
 */
package com.calnelor.education.mine;

import com.calnelor.education.model.AppModel;
import com.calnelor.education.mine.model.ActiveExchangeModel;
import com.calnelor.education.mine.model.CardsGroupModel;
import com.calnelor.education.mine.model.ClassLevelModel;
import com.calnelor.education.mine.model.DrawCardsModel;
import com.calnelor.education.mine.model.ExchangeLogModel;
import com.calnelor.education.mine.model.MyGroupCardsModel;
import com.calnelor.education.mine.model.ReportDateListModel;
import com.calnelor.education.mine.model.RewardCoinModel;
import com.calnelor.education.mine.model.SendCodeModel;
import com.calnelor.education.mine.model.SubmitExchangeModel;
import com.calnelor.education.mine.model.UpdateUserModel;
import com.calnelor.education.mine.model.UserInfoModel;
import com.calnelor.education.mine.model.UserModel;
import com.calnelor.education.mine.model.WeekReportModel;
import com.calnelor.education.oss.OssSignModel;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;

/**
 * @desc: Mine模块Api
 */
public interface MineApi {

    /**
     * This is the same endpoint as loginUser, but the reply is parsed as AppModel.
     * MinePresenter.login sends only the wrapped fields.
     */
    @FormUrlEncoded
    @POST("/api/login")
    Observable<AppModel> login(@FieldMap Map<String, String> options);

    /**
     * Ends the session of the token in the Authorization header; posts only what
     * RequestParams.wrap adds.
     */
    @FormUrlEncoded
    @POST("/api/logout")
    Observable<AppModel> logout(@FieldMap Map<String, String> options);

    /**
     * 更新用户
     *
     * @params nickname
     * @params class_level
     * @params gender
     * @params avatar
     * */
    @PUT("/api/user/save")
    @FormUrlEncoded
    Observable<UpdateUserModel> updateUser(@FieldMap Map<String, String> options);

    /**
     * Oss元数据
     *
     * @params type 类型
     * */
    @GET("/api/getSign")
    Observable<OssSignModel> getSign(@QueryMap Map<String, String> options);

    /** 兑换记录*/
    @GET("/api/exchange/log")
    Observable<ExchangeLogModel> getExchangeLog(@QueryMap Map<String, String> options);

    /**
     * 提交兑换
     *
     * @params exchange_id 礼包id
     * */
    @FormUrlEncoded
    @POST("/api/exchange/submit")
    Observable<SubmitExchangeModel> submitExchange(@FieldMap Map<String, String> options);

    /** 兑换商城*/
    @GET("/api/exchange/list")
    Observable<ActiveExchangeModel> getExchangeList(@QueryMap Map<String, String> options);

    /**
     * MinePresenter.rewardCoin sends no fields of its own, only what wrap adds.
     */
    @FormUrlEncoded
    @POST("/api/user/rewardCoin")
    Observable<RewardCoinModel> rewardCoin(@FieldMap Map<String, String> options);

    /**
     * The class list takes no parameters from MinePresenter.
     */
    @GET("/api/user/classList")
    Observable<ClassLevelModel> getClassList(@QueryMap Map<String, String> options);

    /**
     * Report dates take no parameters from MinePresenter.
     */
    @GET("/api/user/reportDateList")
    Observable<ReportDateListModel> getReportDateList(@QueryMap Map<String, String> options);

    /**
     * MinePresenter.fetchCardsGroup sends curriculum_id here.
     */
    @GET("/api/cards/group")
    Observable<CardsGroupModel> getCardsGroup(@QueryMap Map<String, String> options);

    /**
     * This posts the phone and code from loginWithCode, and the reply is parsed as UserModel.
     */
    @FormUrlEncoded
    @POST("/api/login")
    Observable<UserModel> loginUser(@FieldMap Map<String, String> options);

    /**
     * This posts a token under the key "token", and the reply is parsed as UserModel, the same as
     * the code login.
     */
    @FormUrlEncoded
    @POST("/api/autoLogin")
    Observable<UserModel> autoLogin(@FieldMap Map<String, String> options);

    /**
     * 抽取卡片
     *
     * @params curriculum_id 课程ID
     * @params num 抽取数量
     * */
    @FormUrlEncoded
    @POST("/api/cards/draw")
    Observable<DrawCardsModel> drawCards(@FieldMap Map<String ,String> options);

    /**
     * 我的卡包列表
     *
     * @params curriculum_id 课程ID
     * @params type
     * @params sort
     * */
    @GET("/api/cards/list")
    Observable<MyGroupCardsModel> getMyGroupCards(@QueryMap Map<String ,String> options);

    /** 用户信息*/
    @GET("/api/user/info")
    Observable<UserInfoModel> getUserInfo(@QueryMap Map<String, String> options);

    /**
     * 周报
     *
     * @params start_at 开始日期
     * */
    @GET("/api/user/weekReport")
    Observable<WeekReportModel> getWeekReport(@QueryMap Map<String, String> options);

    /** 发送验证码*/
    @FormUrlEncoded
    @POST("/api/sendCode")
    Observable<SendCodeModel> sendCode(@FieldMap Map<String, String> options);

}
