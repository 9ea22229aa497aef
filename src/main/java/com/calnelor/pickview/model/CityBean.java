/*
 * Plain mutable bean holding a code and a name; the no-argument constructor leaves both null until
 * the setters fill them.
 */
package com.calnelor.pickview.model;

/**
 * A region picked in the city picker: its code and name.
 */
public class CityBean {
    private String code;
    private String name;

    public CityBean() {
    }

    public CityBean(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
