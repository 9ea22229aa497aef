/*
 * Wraps a section-list response. Its data holds the module the sections belong to and the list of
 * SectionData that the section adapters bind.
 */
package com.calnelor.education.video.model;

import com.calnelor.baselib.model.BaseModel;
import com.calnelor.education.study.model.ModuleData;

import java.util.List;

public class SectionModel extends BaseModel {

    public SectionModelData data;

    public static class SectionModelData {
        public ModuleData module;
        public List<SectionData> list;
    }
}
