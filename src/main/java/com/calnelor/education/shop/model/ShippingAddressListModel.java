/*
 * BaseModel subclass whose object under the JSON key "data" holds the AddressData list under the
 * key "address", one level deeper than in UpdateAddressListModel.
 */
package com.calnelor.education.shop.model;

import com.google.gson.annotations.SerializedName;
import com.calnelor.baselib.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class ShippingAddressListModel extends BaseModel {

    @SerializedName("data")
    public ShippingAddressListBean data;

    public static class ShippingAddressListBean implements Serializable {
        @SerializedName("address")
        public List<AddressData> address; // 地址列表
    }
}
