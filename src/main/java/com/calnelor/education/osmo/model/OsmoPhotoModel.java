/*
 * Extends BaseModel with a single res field for an image URL.
 */
package com.calnelor.education.osmo.model;

import com.calnelor.baselib.model.BaseModel;

// 图片融合
public class OsmoPhotoModel extends BaseModel {
    public String res; //  送回游戏图片的地址，取值全路径url

}
