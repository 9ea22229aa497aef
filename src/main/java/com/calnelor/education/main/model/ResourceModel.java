/*
 * Response model whose data pairs a directory name with a list of strings. ResourceData is a
 * static nested class, so unlike the inner classes of the other models it can be created without
 * an outer ResourceModel instance.
 */
package com.calnelor.education.main.model;

import com.calnelor.baselib.model.BaseModel;

import java.util.List;

public class ResourceModel extends BaseModel {

    public ResourceData data;

    public static class ResourceData {
        public String dir_name;
        public List<String> list;
    }

}
