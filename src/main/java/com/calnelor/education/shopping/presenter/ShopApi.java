/*
 * Declares the shop's HTTP endpoints as a Retrofit interface. Retrofit builds the implementation,
 * and each method returns an Observable that parses the response body into its model. GET calls
 * send the caller's map as URL query parameters, and POST calls send it as a form-encoded body.
 * The leading slash in each path makes it resolve against the host of the base URL, so any path
 * inside the base URL is not kept.
 */
package com.calnelor.education.shopping.presenter;

import com.calnelor.baselib.model.BaseModel;
import com.calnelor.education.shop.model.AddShippingModel;
import com.calnelor.education.shop.model.AliOrderPayModel;
import com.calnelor.education.shop.model.CancelSetDefAddressModel;
import com.calnelor.education.shop.model.DefaultOrNewAddressModel;
import com.calnelor.education.shop.model.DeleteAddressModel;
import com.calnelor.education.shop.model.ExchangeOrderPayModel;
import com.calnelor.education.shop.model.GoodsDetailModel;
import com.calnelor.education.shop.model.OrderStatusModel;
import com.calnelor.education.shop.model.ScanCodePayModel;
import com.calnelor.education.shop.model.SetDefAddressModel;
import com.calnelor.education.shop.model.UpdateAddressListModel;
import com.calnelor.education.shop.model.UpdateShippingModel;
import com.calnelor.education.shop.model.WechatOrderPayModel;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * The shop's calls: goods, the user-action report, orders and payment, addresses.
 */
public interface ShopApi {
    /**
     * Both goods calls take all their keys from the caller's map and parse into the same
     * GoodsDetailModel; only the path differs.
     */
    @GET("/api/goods/detail")
    Observable<GoodsDetailModel> goodsDetail(@QueryMap Map<String, String> params);

    @GET("/api/goods/exchangeDetail")
    Observable<GoodsDetailModel> exchangeGoodsDetail(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/api/goods/action")
    Observable<BaseModel> reportAction(@FieldMap Map<String, String> params);

    /**
     * The four order calls differ only in path and in the model the reply is parsed into; the
     * interface puts no rule on which keys the map holds.
     */
    @FormUrlEncoded
    @POST("/api/order/wechat")
    Observable<WechatOrderPayModel> wechatOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/api/order/alipay")
    Observable<AliOrderPayModel> aliOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/api/order/scanCode")
    Observable<ScanCodePayModel> scanCodeOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/api/order/exchange")
    Observable<ExchangeOrderPayModel> exchangeOrder(@FieldMap Map<String, String> params);

    /**
     * Order status is a GET, so its parameters travel in the URL rather than in a body.
     */
    @GET("/api/order/status")
    Observable<OrderStatusModel> orderStatus(@QueryMap Map<String, String> params);

    @GET("/api/address/default")
    Observable<DefaultOrNewAddressModel> defaultAddress(@QueryMap Map<String, String> params);

    @GET("/api/address/list")
    Observable<UpdateAddressListModel> addressList(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/api/address/add")
    Observable<AddShippingModel> addAddress(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/api/address/update")
    Observable<UpdateShippingModel> updateAddress(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/api/address/setDefault")
    Observable<SetDefAddressModel> setDefaultAddress(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/api/address/cancelDefault")
    Observable<CancelSetDefAddressModel> cancelDefaultAddress(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/api/address/delete")
    Observable<DeleteAddressModel> deleteAddress(@FieldMap Map<String, String> params);
}
