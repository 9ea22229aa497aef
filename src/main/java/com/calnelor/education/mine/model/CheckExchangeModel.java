/*
 * A response model that adds no fields beyond those BaseModel defines.
 */
package com.calnelor.education.mine.model;

import com.calnelor.baselib.model.BaseModel;

public class CheckExchangeModel extends BaseModel {
}
