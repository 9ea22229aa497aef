/*
 * BaseModel subclass that adds no fields or behaviour.
 */
package com.calnelor.education.shop.model;

import com.calnelor.baselib.model.BaseModel;

public class DeleteAddressModel extends BaseModel {
}
