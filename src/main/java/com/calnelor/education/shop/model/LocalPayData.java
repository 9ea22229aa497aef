/*
 * Bean for one local pay choice: a chosen flag, a string resource id for its name and a drawable
 * resource id.
 */
package com.calnelor.education.shop.model;

public class LocalPayData {
    public boolean choose;
    public int nameRes;
    public int drawableRes;
}
