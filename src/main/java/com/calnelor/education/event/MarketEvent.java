/*
 * Carries one public int whose accepted values are given by the field's own comment.
 */
package com.calnelor.education.event;

public class MarketEvent {
    public int type;//0表示去掉购物车标记  1表示添加购物车标记
}
