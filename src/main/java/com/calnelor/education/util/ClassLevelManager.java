/*
 * Keeps a process-wide list of class levels set by callers and looks up a level's name in it.
 */
package com.calnelor.education.util;

import com.calnelor.education.mine.model.ClassLevelModel;

import java.util.ArrayList;
import java.util.List;

public class ClassLevelManager {

    private static List<ClassLevelModel.ClassLevelData> classLevels = new ArrayList<>();

    public static List<ClassLevelModel.ClassLevelData> getClassLevels() {
        return classLevels;
    }

    public static void setClassLevels(List<ClassLevelModel.ClassLevelData> classLevels) {
        ClassLevelManager.classLevels = classLevels;
    }

    public static String getLevelName(int level) {
        // Linear scan returning the name of the first entry whose level matches; an unknown level
        // or an empty list yields an empty string.
        for (int i = 0; i < classLevels.size(); i++) {
            if (level == classLevels.get(i).level) {
                return classLevels.get(i).name;
            }
        }
        return "";
    }
}
