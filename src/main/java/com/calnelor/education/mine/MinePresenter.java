/*
 * Builds request parameters for the mine module and sends them through the shared MineApi proxy.
 * Each method fills a map of string fields, lets RequestParams.wrap add the shared ones, and
 * passes the Observable to requestWith, subscribe or request. Each constructor also casts its host
 * to ApiView for RequestHelper, so the host must implement ApiView.
 */
package com.calnelor.education.mine;

import android.text.TextUtils;

import com.trello.rxlifecycle3.components.RxActivity;
import com.trello.rxlifecycle3.components.support.RxFragment;
import com.trello.rxlifecycle3.components.support.RxFragmentActivity;
import com.calnelor.baselib.core.RequestParams;
import com.calnelor.baselib.present.RequestHelper;
import com.calnelor.baselib.present.BaseObserver;
import com.calnelor.baselib.view.ApiView;

import io.reactivex.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * requestWith and subscribe report to the observer or callback passed in; request takes neither.
 */
public class MinePresenter extends RequestHelper {

    private MineApi api;

    public MinePresenter(RxFragment fragment) {
        // The cast throws ClassCastException if the fragment is not an ApiView. The same applies
        // to both activity constructors.
        super(fragment, (ApiView) fragment);
        api = MineApiManager.getInstance().getApi();
    }

    public MinePresenter(RxFragmentActivity fragmentActivity) {
        super(fragmentActivity, (ApiView) fragmentActivity);
        api = MineApiManager.getInstance().getApi();
    }

    public MinePresenter(RxActivity fragmentActivity) {
        super(fragmentActivity, (ApiView) fragmentActivity);
        api = MineApiManager.getInstance().getApi();
    }

    public void login(Observer observer) {
        // No parameters of its own, so only the wrapped fields are posted.
        requestWith(api.login(RequestParams.wrap(null)), observer);
    }

    /**
     * POST /api/logout. The caller clears the local user whatever the answer.
     */
    public void logout(Observer observer) {
        requestWith(api.logout(RequestParams.wrap(null)), observer);
    }

    /**
     * nickname and class_level are always sent. For example, gender 0, classLevel 3 and an empty
     * avatar post only nickname and class_level="3".
     */
    public void updateUser(String parentName, int classLevel, String avatar, int gender, BaseObserver callback) {
        Map<String, String> options = new HashMap<>();
        options.put("nickname", parentName);
        // Zero means "not chosen", and the gender field is then left out. Any other value is sent
        // as its decimal text.
        if (gender != 0) options.put("gender", String.valueOf(gender));
        options.put("class_level", String.valueOf(classLevel));
        // A null or empty avatar is skipped, so an update without a new upload sends no avatar
        // field.
        if (!TextUtils.isEmpty(avatar)) options.put("avatar", avatar);
        subscribe(api.updateUser(RequestParams.wrap(options)), callback);
    }

    public void fetchOssSign(String type, Observer observer) {
        Map<String, String> options = new HashMap<>();
        // The type is passed unchanged to the /api/getSign query.
        options.put("type", type);
        requestWith(api.getSign(RequestParams.wrap(options)), observer);
    }

    public void fetchExchangeLog() {
        // This uses request, so no observer or callback gets this result.
        request(api.getExchangeLog(RequestParams.wrap(null)));
    }

    public void submitExchange(String exchangeId, BaseObserver callback) {
        Map<String, String> options = new HashMap<>();
        // The exchange id is sent as given under exchange_id.
        options.put("exchange_id", exchangeId);
        subscribe(api.submitExchange(RequestParams.wrap(options)), callback);
    }

    public void fetchActiveExchanges() {
        // Like the exchange log, this sends no parameters of its own and takes no observer.
        request(api.getExchangeList(RequestParams.wrap(null)));
    }

    public void rewardCoin(BaseObserver callback) {
        // No fields of its own; only the callback receives the outcome.
        subscribe(api.rewardCoin(RequestParams.wrap(null)), callback);
    }

    public void fetchClassList(BaseObserver callback) {
        // No fields of its own.
        subscribe(api.getClassList(RequestParams.wrap(null)), callback);
    }

    public void fetchReportDates(BaseObserver callback) {
        // No fields of its own.
        subscribe(api.getReportDateList(RequestParams.wrap(null)), callback);
    }

    public void fetchCardsGroup(String courseID) {
        Map<String, String> options = new HashMap<>();
        // The courseID value is sent under the curriculum_id key.
        options.put("curriculum_id", courseID);
        request(api.getCardsGroup(RequestParams.wrap(options)));
    }

    /**
     * type goes out as text and sort as given; for example, type 2 sends type "2".
     */
    public void fetchMyGroupCards(String courseId, int type, String sort) {
        Map<String, String> options = new HashMap<>();
        options.put("curriculum_id", courseId);
        options.put("type", String.valueOf(type));
        options.put("sort", sort);
        request(api.getMyGroupCards(RequestParams.wrap(options)));
    }

    /**
     * 抓取用户信息
     *
     * */
    public void fetchUserInfo(Observer observer) {
        requestWith(api.getUserInfo(RequestParams.wrap(null)), observer);
    }

    /**
     * Sends the phone number and the code the user entered; sendCode should have sent that code to
     * the same phone first.
     */
    public void loginWithCode(String phone, String code, Observer observer) {
        Map<String, String> options = new HashMap<>();
        options.put("phone", phone);
        options.put("code", code);
        requestWith(api.loginUser(RequestParams.wrap(options)), observer);
    }

    public void autoLogin(String token, BaseObserver callback) {
        Map<String, String> options = new HashMap<>();
        // The token is sent as given, with no empty check.
        options.put("token", token);
        subscribe(api.autoLogin(RequestParams.wrap(options)), callback);
    }

    /**
     * 抽取卡片
     *
     * @param courseId 课程ID
     * @param num 抽取卡片数量
     * */
    public void drawCards(int num, String courseId, Observer observer) {
        // Note the order: count first, then course. For example, drawCards(3, "12", o) posts
        // curriculum_id "12" and num "3".
        Map<String, String> options = new HashMap<>();
        options.put("curriculum_id", courseId);
        options.put("num", String.valueOf(num));
        requestWith(api.drawCards(RequestParams.wrap(options)), observer);
    }

    /**
     * 获取周报
     *
     * @params date 日期
     * */
    public void fetchWeekReport(String date) {
        // The date goes unchanged into start_at, so its format is the caller's responsibility.
        Map<String, String> options = new HashMap<>();
        options.put("start_at", date);
        request(api.getWeekReport(RequestParams.wrap(options)));
    }

    public void sendCode(String phone, Observer observer) {
        Map<String, String> options = new HashMap<>();
        // The phone is sent as given, with no format check here.
        options.put("phone", phone);
        requestWith(api.sendCode(RequestParams.wrap(options)), observer);
    }
}
