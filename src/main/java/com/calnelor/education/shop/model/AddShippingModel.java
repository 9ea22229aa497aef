/*
 * Response wrapper whose data field holds one AddressData.
 */
package com.calnelor.education.shop.model;

import com.calnelor.baselib.model.BaseModel;

public class AddShippingModel extends BaseModel {

    public AddressData data;

}
