/*
 * Small value object carrying one boss id in the public field boos_id.
 */
package com.calnelor.education.answer.model;

public class RefreshAnswerData {
    public String boos_id;

    public RefreshAnswerData(String boos_id) {
        this.boos_id = boos_id;
    }
}
