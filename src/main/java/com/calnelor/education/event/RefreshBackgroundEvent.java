/*
 * Holds no state, so creating an instance is its entire content.
 */
package com.calnelor.education.event;

public class RefreshBackgroundEvent {


    /**
     * 刷新底部栏背景
     */
    public RefreshBackgroundEvent() {
    }
}
