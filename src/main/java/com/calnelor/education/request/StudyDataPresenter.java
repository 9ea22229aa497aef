/*
 * Builds the parameter maps for the education requests and wraps each through RequestParams. It
 * then calls the matching EducationApi method and hands the Observable, with the caller's
 * observer, to the inherited requestWith. Both constructors take the hosting activity, which also
 * serves as the ApiView, and fetch the shared api from ApiManager once.
 */
package com.calnelor.education.request;

import android.text.TextUtils;

import com.trello.rxlifecycle3.components.RxActivity;
import com.trello.rxlifecycle3.components.support.RxFragmentActivity;
import com.calnelor.baselib.core.RequestParams;
import com.calnelor.baselib.present.BaseObserver;
import com.calnelor.baselib.present.RequestHelper;
import com.calnelor.baselib.view.ApiView;
import com.calnelor.education.osmo.model.OsmoPhotoModel;
import com.calnelor.education.study.model.MarketModel;
import com.calnelor.education.study.model.ModuleModel;
import com.calnelor.education.study.model.SendPlayDataModel;
import com.calnelor.education.video.model.RewardModel;
import com.calnelor.education.video.model.SectionModel;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.HashMap;
import java.util.Map;

public class StudyDataPresenter extends RequestHelper {

    private EducationApi api;

    /**
     * The activity must implement ApiView, or the cast throws ClassCastException before the object
     * exists.
     */
    public StudyDataPresenter(RxActivity context) {
        super(context, (ApiView) context);
        this.api = ApiManager.getInstance().getApi();
    }

    public StudyDataPresenter(RxFragmentActivity context) {
        super(context, (ApiView) context);
        this.api = ApiManager.getInstance().getApi();
    }

    /**
     * The load calls take a raw Observer. The upload and reward calls take a typed BaseObserver
     * instead.
     */
    public void loadSections(String curriculumId, String moduleId, String userId ,Observer callback) {
        Map<String, String> params = new HashMap<>();
        params.put("curriculum_id", curriculumId);
        params.put("module_id", moduleId);
        // userId is sent only when non-empty; a null or empty id leaves user_id out of the query
        // rather than sending a blank value.
        if (!TextUtils.isEmpty(userId)){
            params.put("user_id", userId);
        }
        // Every request map goes through RequestParams.wrap before being handed to the api.
        // requestWith then ties the observable to the callback.
        Observable<SectionModel> observable = api.getSections(RequestParams.wrap(params));
        requestWith(observable, callback);
    }

    /**
     * Same as loadSections without module_id: it fetches the curriculum's modules, with user_id
     * again optional.
     */
    public void loadModules(String curriculumId, String userId,  Observer callback) {
        Map<String, String> params = new HashMap<>();
        params.put("curriculum_id", curriculumId);
        if (!TextUtils.isEmpty(userId)){
            params.put("user_id", userId);
        }
        Observable<ModuleModel> observable = api.getModules(RequestParams.wrap(params));
        requestWith(observable, callback);
    }

    /**
     * Reports a played span of a section: startSeconds goes under the key seconds and endSeconds
     * under e_second, both as decimal strings, so 30 and 95 become "30" and "95".
     */
    public void uploadPlayData(String curriculumId, String moduleId, String sectionId, int startSeconds, int endSeconds, BaseObserver<SendPlayDataModel> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("curriculum_id", curriculumId);
        params.put("module_id", moduleId);
        params.put("section_id", sectionId);
        params.put("seconds", String.valueOf(startSeconds));
        params.put("e_second", String.valueOf(endSeconds));
        Observable<SendPlayDataModel> observable = api.sendPlayData(RequestParams.wrap(params));
        requestWith(observable, callback);
    }


    /**
     * Asks the server for the reward of one section; only section_id is sent.
     */
    public void claimReward(String section_id, BaseObserver<RewardModel> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("section_id", section_id);
        Observable<RewardModel> observable = api.sendReward(RequestParams.wrap(params));
        requestWith(observable, callback);
    }

    /** The curriculum's purchase poster; type is the caller's page type. */
    public void getMarketInfo(String curriculumId, int type, Observer callback) {
        Map<String, String> params = new HashMap<>();
        params.put("curriculum_id", curriculumId);
        // type is sent as its decimal string, so 2 becomes "2".
        params.put("type", String.valueOf(type));
        Observable<MarketModel> observable = api.getMarketInfo(RequestParams.wrap(params));
        requestWith(observable, callback);
    }

    /** Sends the photo (PNG in base64); the answer holds the picture to put into the drawing. */
    public void uploadPhoto(String base64, Observer<OsmoPhotoModel> callback) {
        Map<String, String> params = new HashMap<>();
        // The whole base64 text rides in the form body under the image key, so a large photo makes
        // a large POST.
        params.put("image", base64);
        Observable<OsmoPhotoModel> observable = api.uploadPhoto(RequestParams.wrap(params));
        requestWith(observable, callback);
    }
}
