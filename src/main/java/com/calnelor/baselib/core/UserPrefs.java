/*
 * Reads and writes the signed-in user's profile, login token and a few app settings as key-value
 * preferences through SpUtils. Every SpUtils call uses AppGlobals.appContext, which must be set
 * first. saveLogin stores a whole login by calling saveUser and then writing the token and its
 * type; isLoggedIn and the network interceptor read the token back. String getters fall back to ""
 * and number getters to 0, except the voice state.
 */
package com.calnelor.baselib.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.calnelor.baselib.R;
import com.calnelor.baselib.model.UserData;

/**
 * 用户信息
 */
public class UserPrefs {

    /**
     * Key of the login token; a non-empty value here is what isLoggedIn treats as signed in.
     */
    public static String tokenKey = "user_token";


    public static String nickNameKey = "nike_name";
    public static String coinKey = "user_coin";
    public static String avatarKey = "avatar";
    public static String classLevelKey = "classlevel";
    public static String genderKey = "gender";
    public static String userIdKey = "user_id";
    public static String syncTokenKey = "sync_token";
    public static String tokenTypeKey = "user_token_type";

    public static void clearUser() {
        SpUtils.clear(AppGlobals.appContext);
    }

    public static String getAvatar() {
        return SpUtils.getString(AppGlobals.appContext, avatarKey, "");
    }

    public static int getClassLevel() {
        return SpUtils.getInt(AppGlobals.appContext, classLevelKey, 0);
    }

    public static int getCoin() {
        return SpUtils.getInt(AppGlobals.appContext, coinKey, 0);
    }

    public static int getGender() {
        return SpUtils.getInt(AppGlobals.appContext, genderKey, 0);
    }

    public static String getNickName() {
        return SpUtils.getString(AppGlobals.appContext, nickNameKey, "");
    }

    public static String getSyncToken() {
        return SpUtils.getString(AppGlobals.appContext, syncTokenKey, "");
    }

    public static String getToken() {
        return SpUtils.getString(AppGlobals.appContext, tokenKey, "");
    }

    public static String getTokenType() {
        return SpUtils.getString(AppGlobals.appContext, tokenTypeKey, "");
    }

    public static String getUserId() {
        return SpUtils.getString(AppGlobals.appContext, userIdKey, "");
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * Ignores the stored avatar url: it always decodes the bundled default image and shows it
     * after BitmapUtils.applyRotatedMask.
     */
    public static void loadAvatar(Context context, ImageView imgGuestIcon) {
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_img_default);
        Bitmap roundBitmap = BitmapUtils.applyRotatedMask(bmp);
        imgGuestIcon.setImageBitmap(roundBitmap);
    }

    public static void setAvatar(String avatar) {
        // Empty or null values are skipped, so a response without an avatar keeps the one saved
        // earlier.
        if (!TextUtils.isEmpty(avatar)) {
            SpUtils.putString(AppGlobals.appContext, avatarKey, avatar);
        }
    }

    public static void setCoin(int coin) {
        SpUtils.putInt(AppGlobals.appContext, coinKey, coin);
    }

    public static void setNickName(String nickName) {
        // Same rule as setAvatar, though saveUser also writes the name directly.
        if (!TextUtils.isEmpty(nickName)) {
            SpUtils.putString(AppGlobals.appContext, nickNameKey, nickName);
        }
    }

    public static String getMainPagePermissions() {
        return SpUtils.getString(AppGlobals.appContext, "is_show_main_page_permissions", "");
    }

    public static void saveUser(UserData userData) {
        // The sync token is only replaced when the response carries one; otherwise the old value
        // stays.
        if (!TextUtils.isEmpty(userData.sync_token)) {
            SpUtils.putString(AppGlobals.appContext, syncTokenKey, userData.sync_token);
        }
        UserPrefs.setNickName(userData.nickname);
        // This unguarded write follows setNickName, so the stored nickname becomes
        // userData.nickname even when it is empty, which the setter alone would skip.
        SpUtils.putString(AppGlobals.appContext, nickNameKey, userData.nickname);
        UserPrefs.setCoin(userData.coin);
        // The id is written as given; phone and user_no are not stored.
        SpUtils.putString(AppGlobals.appContext, userIdKey, userData.id);
        UserPrefs.setAvatar(userData.avatar);
        UserPrefs.setClassLevel(userData.class_level);
        UserPrefs.setGender(userData.gender);
    }

    public static void saveLogin(UserData userData, String token, String tokenType) {
        // Profile fields are written before the token, so once isLoggedIn sees a token the profile
        // is already saved.
        saveUser(userData);
        SpUtils.putString(AppGlobals.appContext, tokenKey, token);
        SpUtils.saveString(AppGlobals.appContext, tokenTypeKey, tokenType);
    }

    public static void setClassLevel(int classLevel) {
        SpUtils.saveInt(AppGlobals.appContext, classLevelKey, classLevel);
    }

    public static void setGender(int gender) {
        SpUtils.saveInt(AppGlobals.appContext, genderKey, gender);
    }

    /** Whether the osmo guide is shown before its section list; "skip" turns it off. */
    public static void setShowOsmoGuide(boolean show) {
        SpUtils.put(AppGlobals.appContext, "show_osmo_guide", show);
    }

    public static void setMainPagePermissions(String permissions) {
        // Empty values are ignored, so this setter cannot reset the flag to empty.
        if (!TextUtils.isEmpty(permissions)) {
            SpUtils.putString(AppGlobals.appContext, "is_show_main_page_permissions", permissions);
        }
    }

    /** The quiz's question voice: 1 = on (the default), 2 = off. */
    public static int getVoiceState() {
        return SpUtils.getInt(AppGlobals.appContext, "voice_state", 1);
    }

    public static void setVoiceState(int voiceState) {
        SpUtils.putInt(AppGlobals.appContext, "voice_state", voiceState);
    }
}
