/*
 * Adds no fields, so it carries only what BaseModel defines.
 */
package com.calnelor.education.study.model;

import com.calnelor.baselib.model.BaseModel;

public class SendPlayDataModel extends BaseModel {
}
