package com.calnelor.education.osmo.model;

// 图片融合
public class OsmoPhotoModel {
    /**
     * There is no constructor or setter, so res stays null until assigned.
     */
    public String res; //  送回游戏图片的地址，取值全路径url

}
