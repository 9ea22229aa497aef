/*
 * Base of the payment data beans here, giving each an is_buy flag.
 */
package com.calnelor.education.shop.model;

public class BaseOrderPayDataBean {
    public boolean is_buy;
}
