/*
 * Maps a region-data city name to the text to show, blanking the placeholder levels.
 */
package com.calnelor.education.shopping.utils;

/**
 * How an address's city is shown: the placeholder levels of the region data ("市辖区" under a
 * municipality, "省直辖县级行政区划" for counties under a province) show as nothing.
 */
public class AddressFormatter {

    public static String formatCity(String cityName) {
        // A null name also gives "", so callers can concatenate the result without a null check.
        if (cityName == null || cityName.equals("市辖区") || cityName.equals("省直辖县级行政区划")) {
            return "";
        }
        return cityName;
    }
}
