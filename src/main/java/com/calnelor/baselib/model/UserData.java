/*
 * Public user profile fields; UserPrefs.saveUser stores all of them except phone and user_no.
 */
package com.calnelor.baselib.model;

public class UserData {
    public String avatar;
    public int class_level;
    public int coin;
    public int gender;
    public String id;
    public String nickname;
    public String phone;
    public String sync_token;
    public String user_no;
}
