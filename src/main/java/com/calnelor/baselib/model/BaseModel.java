/*
 * Two public fields filled from a server answer and passed to ApiView.onSuccess.
 */
package com.calnelor.baselib.model;

/**
 * The envelope every server answer shares: code 0 means success, msg says why otherwise.
 */
public class BaseModel {
    public int code;
    public String msg;
}
