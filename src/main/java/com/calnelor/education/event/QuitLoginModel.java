/*
 * Extends BaseModel with an empty constructor and adds no fields of its own.
 */
package com.calnelor.education.event;

import com.calnelor.baselib.model.BaseModel;

public class QuitLoginModel extends BaseModel {
    public QuitLoginModel(){}
}
