/*
 * BaseModel subclass whose data field carries a single AddressData.
 */
package com.calnelor.education.shop.model;

import com.calnelor.baselib.model.BaseModel;

public class DefaultOrNewAddressModel extends BaseModel {
    public AddressData data;
}
