/*
 * Carries one int type, and no values for it are defined here.
 */
package com.calnelor.education.event;

public class RefreshOrderModel {

    public int type;
}
