/*
 * Wraps a response list of class levels, each an int level with its name.
 */
package com.calnelor.education.mine.model;

import com.calnelor.baselib.model.BaseModel;

import java.util.List;

public class ClassLevelModel extends BaseModel {

    public List<ClassLevelData> data;

    public static class ClassLevelData {
        public int level;
        public String name;
    }

}
