/*
 * Holds a list of CityModel entries in its single city field.
 */
package com.calnelor.education.shop.model;

import java.util.ArrayList;

public class CityListModel {
    public ArrayList<CityModel> city;//所有城市
}
