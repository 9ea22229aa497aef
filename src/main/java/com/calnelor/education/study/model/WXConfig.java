/*
 * Plain holder of an app_id plus page and active_page strings.
 */
package com.calnelor.education.study.model;

public class WXConfig {

    public String app_id;
    public String page;

    public String active_page;

}
