/*
 * Has no fields; its only member is an empty public constructor.
 */
package com.calnelor.education.event;

public class WeiXinPayError {

    public WeiXinPayError() {
    }
}
