/*
 * Accepts a phone number only if it is 8, 10 or 11 characters long and every character is an ASCII
 * digit.
 */
package com.calnelor.education.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneValidator {

    public static boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        } else if (phone.length() == 11 || phone.length() == 10 || phone.length() == 8) {
            Pattern pattern = Pattern.compile("[0-9]*");//设置规则，必须是数字
            Matcher isNum = pattern.matcher(phone);//进行匹配
            if (!isNum.matches()) {//不是数字
                return false;
            }
        } else {//长度不是11、10、8
            return false;
        }
        return true;
    }
}
