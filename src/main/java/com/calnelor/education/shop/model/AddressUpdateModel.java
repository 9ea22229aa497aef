/*
 * Empty type with no fields or behaviour of its own.
 */
package com.calnelor.education.shop.model;

public class AddressUpdateModel {
}
