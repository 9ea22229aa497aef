/*
 * Builds each request's parameters with the params helper and sends them over the shared ShopApi.
 * request() delivers the response to the owning screen's onResponse, and requestWith() delivers it
 * to the given observer. The three order calls share one parameter set and differ only in the
 * endpoint. addAddress and updateAddress share addressParams, and only an update carries an id.
 */
package com.calnelor.education.shopping.presenter;

import com.trello.rxlifecycle3.components.support.RxFragmentActivity;
import com.calnelor.baselib.core.RequestParams;
import com.calnelor.baselib.present.RequestHelper;
import com.calnelor.baselib.view.ApiView;

import io.reactivex.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * The shop's requests: goods details, orders and their status, addresses. Answers go to the
 * owning screen's onResponse, except checkOrderStatus, which answers its own observer.
 */
public class AddressPresenter extends RequestHelper {

    /**
     * The ShopApi comes from ShopApiManager's singleton, so it is shared with GoodsPresenter.
     */
    private final ShopApi api;

    /** The owner must implement ApiView (the base activities do). */
    public AddressPresenter(RxFragmentActivity activity) {
        super(activity, (ApiView) activity);
        api = ShopApiManager.getInstance().getApi();
    }

    /**
     * Takes alternating keys and values, and a null value becomes "". For example, params("id",
     * "5", "name", null) gives {id=5, name=""}, and params() wraps an empty map. An odd count
     * throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
        }
        return RequestParams.wrap(params);
    }

    public void requestGoodsDetail(String goodsId, ApiView view) {
        request(api.goodsDetail(params("goods_id", goodsId)));
    }

    public void requestExchangeGoodsDetail(String exchangeId, ApiView view) {
        request(api.exchangeGoodsDetail(params("exchange_id", exchangeId)));
    }

    // ---- orders ----

    public void createWechatOrder(String goodsId, int orderType, int addressId) {
        request(api.wechatOrder(orderParams(goodsId, orderType, addressId)));
    }

    public void createAliOrder(String goodsId, int orderType, int addressId) {
        request(api.aliOrder(orderParams(goodsId, orderType, addressId)));
    }

    public void createScanCodeOrder(String goodsId, int orderType, int addressId) {
        request(api.scanCodeOrder(orderParams(goodsId, orderType, addressId)));
    }

    private static Map<String, String> orderParams(String goodsId, int orderType, int addressId) {
        // The int arguments are sent as decimal strings.
        return params("goods_id", goodsId, "order_type", String.valueOf(orderType), "address_id", String.valueOf(addressId));
    }

    /** payType is the 1-based index of the chosen pay method. */
    public void exchangeOrder(String exchangeId, String goodsId, int addressId, int payType) {
        // payType is sent as given; it is not checked against the number of pay methods.
        request(api.exchangeOrder(params("exchange_id", exchangeId, "goods_id", goodsId,
                "address_id", String.valueOf(addressId), "pay_type", String.valueOf(payType))));
    }

    public void queryOrderStatus(String orderNo) {
        request(api.orderStatus(params("order_no", orderNo)));
    }

    public void checkOrderStatus(String orderNo, Observer observer) {
        // Calls the same endpoint as queryOrderStatus, but its response goes to observer instead
        // of onResponse.
        requestWith(api.orderStatus(params("order_no", orderNo)), observer);
    }

    // ---- addresses ----

    public void loadDefaultAddress() {
        request(api.defaultAddress(params()));
    }

    public void loadAddressList() {
        request(api.addressList(params()));
    }

    public void addAddress(String name, String phone, String provinceId, String provinceName, String cityId, String cityName,
                           String districtId, String districtName, String addressInfo, int isDefault) {
        // A null id means addressParams adds no "id" key, so an add never sends one.
        request(api.addAddress(addressParams(null, name, phone, provinceId, provinceName, cityId, cityName,
                districtId, districtName, addressInfo, isDefault)));
    }

    public void updateAddress(int id, String name, String phone, String provinceId, String provinceName, String cityId,
                              String cityName, String districtId, String districtName, String addressInfo, int isDefault) {
        request(api.updateAddress(addressParams(String.valueOf(id), name, phone, provinceId, provinceName, cityId, cityName,
                districtId, districtName, addressInfo, isDefault)));
    }

    private static Map<String, String> addressParams(String id, String name, String phone, String provinceId, String provinceName,
                                                     String cityId, String cityName, String districtId, String districtName,
                                                     String addressInfo, int isDefault) {
        Map<String, String> p = params("name", name, "phone", phone, "province_id", provinceId, "province_name", provinceName,
                "city_id", cityId, "city_name", cityName, "district_id", districtId, "district_name", districtName,
                "address_info", addressInfo, "default", String.valueOf(isDefault));
        // The id is put into the map that params returned, after RequestParams.wrap has already
        // run on it.
        if (id != null) p.put("id", id);
        return p;
    }

    public void setDefaultAddress(int id) {
        // Setting, cancelling and deleting a default address send only the address id, and each
        // response goes to onResponse.
        request(api.setDefaultAddress(params("id", String.valueOf(id))));
    }

    public void cancelDefaultAddress(int id) {
        request(api.cancelDefaultAddress(params("id", String.valueOf(id))));
    }

    public void deleteAddress(int id) {
        request(api.deleteAddress(params("id", String.valueOf(id))));
    }
}
