/*
 * Wraps the response to an exchange submission, whose data holds a single page string.
 */
package com.calnelor.education.mine.model;

import com.calnelor.baselib.model.BaseModel;

public class SubmitExchangeModel extends BaseModel {

    public SubmitExchangeData data;

    public static class SubmitExchangeData {

        public String page;

    }
}
