/*
 * Reply type for login and logout that adds nothing to BaseModel.
 */
package com.calnelor.education.model;

import com.calnelor.baselib.model.BaseModel;

public class AppModel extends BaseModel {

}
