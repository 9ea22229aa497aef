/*
 * Carries no data at all, so an instance means something only through its type.
 */
package com.calnelor.education.event;

public class CoinUpdateModel {

    public CoinUpdateModel() {
    }
}
