/*
 * Wraps, under data, the ModuleData list and an app_config holding two WXConfig entries; all
 * fields are public and set directly.
 */
package com.calnelor.education.study.model;

import com.calnelor.baselib.model.BaseModel;

import java.util.List;

public class ModuleModel extends BaseModel {

    public ModuleInfoData data;

    public static class ModuleInfoData {
        public AppConfig app_config;
        public List<ModuleData> modules;
    }

    public static class AppConfig {
        public WXConfig tao_yuan_mp;
        public WXConfig wo_long_mp;
    }
}
