/*
 * A Gson-filled node; the same type nests for every level through the city list.
 */
package com.calnelor.education.shop.model;

import java.util.ArrayList;

/**
 * One region of the city data file: a province, a city or a district, with its subregions in city.
 */
public class CityModel {
    public String code;
    public String name;
    public ArrayList<CityModel> city;
}
