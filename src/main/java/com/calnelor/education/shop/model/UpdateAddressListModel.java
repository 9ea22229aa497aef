/*
 * BaseModel subclass whose data field is the AddressData list itself, not a wrapper object.
 */
package com.calnelor.education.shop.model;

import com.google.gson.annotations.SerializedName;
import com.calnelor.baselib.model.BaseModel;

import java.util.List;

public class UpdateAddressListModel extends BaseModel {
    @SerializedName("data")
    public List<AddressData> data;
}
