/*
 * Plain notification payload in which type decides which of the other fields matter; unlike the
 * other models here, it does not extend BaseModel.
 */
package com.calnelor.education.main.model;

public class NotifyModel {
    public String content;//通知内容

    public int type;//1.跳转网页,2.跳转正在学习模块,3.更新升级包

    public String title;//当type为1的时候会有的标题

    /**
     * 当type为1  跳转网页的时候，表示网页链接     当为3，更新包地址
     */
    public String url;


    /**
     * page 表示跳转的页面
     * //首页:bottom_tab_0
     * //行情:bottom_tab_1
     * //问答:bottom_tab_2
     * //我的:bottom_tab_3
     */
    public String page;

    /**
     * No type value documented here refers to curriculum_id or goods_id.
     */
    public String curriculum_id;

    public String goods_id;
}
