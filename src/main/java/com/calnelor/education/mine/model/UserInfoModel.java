/*
 * Wraps a response whose data is a single UserData object.
 */
package com.calnelor.education.mine.model;

import com.calnelor.baselib.model.BaseModel;
import com.calnelor.baselib.model.UserData;

public class UserInfoModel extends BaseModel {

    public UserData data;

}
