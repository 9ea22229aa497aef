/*
 * Gson-mapped list of curricula, each with its id, cover, title, label, paid flag and age range;
 * the beans are Serializable so one can be put into a Bundle, as MainFragment does.
 */
package com.calnelor.education.main.model;

import com.google.gson.annotations.SerializedName;
import com.calnelor.baselib.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class CurriculumListModel extends BaseModel {
    public List<CurriculumBean> data;
    public static class CurriculumBean implements Serializable {
       @SerializedName("id") public String curriculumID;
       @SerializedName("cover_img") public String coverImage;
       @SerializedName("title") public String title;
       @SerializedName("label") public String label;
       @SerializedName("is_pay") public boolean isPay;
       @SerializedName("min_age") public int minAge;
       @SerializedName("max_age") public int maxAge;
    }

}
