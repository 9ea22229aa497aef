package com.calnelor.education.request;

import com.calnelor.education.study.model.ModuleModel;
import com.calnelor.education.study.model.SendPlayDataModel;
import com.calnelor.education.video.model.RewardModel;
import com.calnelor.education.video.model.SectionModel;

import io.reactivex.Observable;

import java.util.Map;

import o.a0.d;
import o.a0.e;
import o.a0.f;
import o.a0.o_2;
import o.a0.u;

public interface EducationApi {

    @f("/api/curriculum/module")
    Observable<ModuleModel> getModules(@u Map<String, String> options);

    @f("/api/curriculum/section")
    Observable<SectionModel> getSections(@u Map<String, String> options);

    @e
    @o_2("/api/section/playData")
    Observable<SendPlayDataModel> sendPlayData(@d Map<String, String> options);

    @e
    @o_2("/api/section/sendReward")
    Observable<RewardModel> sendReward(@d Map<String, String> options);
}
