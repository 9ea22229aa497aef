/*
 * Has no fields, so the instance itself is the whole message.
 */
package com.calnelor.education.event;

public class RefreshMineCardsModel {

    /**
     * 刷新用户卡券
     */
    public RefreshMineCardsModel() {
    }
}
