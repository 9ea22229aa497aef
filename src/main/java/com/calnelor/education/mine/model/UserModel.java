/*
 * Wraps a response whose data holds a token with its type and expiry as strings, plus the UserData
 * it belongs to.
 */
package com.calnelor.education.mine.model;

import com.google.gson.annotations.JsonAdapter;
import com.calnelor.baselib.model.BaseModel;
import com.calnelor.baselib.model.UserData;
import com.calnelor.baselib.present.GsonHelper;

public class UserModel extends BaseModel {

    /**
     * Gson parses data through GsonHelper.DefaultAdapter rather than by its own reflection.
     */
    @JsonAdapter(GsonHelper.DefaultAdapter.class)
    public UserInfo data;
    public static class UserInfo {
        public String token_type;
        public String expires_in;
        public String token;
        public UserData user;
    }

}
