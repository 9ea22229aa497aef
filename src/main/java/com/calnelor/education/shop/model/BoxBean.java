/*
 * Plain bean for a box: its id, name and the SKU strings that BoxView lists.
 */
package com.calnelor.education.shop.model;

import java.util.List;

public class BoxBean {
    public int id;
    public String box_name;
    public List<String> sku_data;
}
