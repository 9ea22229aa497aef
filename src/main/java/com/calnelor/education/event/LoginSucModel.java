/*
 * Holds one public string, activity, which callers set directly after creating it.
 */
package com.calnelor.education.event;

public class LoginSucModel {
    public String activity;
}
