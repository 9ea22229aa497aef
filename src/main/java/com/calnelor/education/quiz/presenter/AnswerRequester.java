/*
 * Sends the quiz requests over one AnswerApi that all instances share, building each call's
 * parameters and passing them through RequestParams.wrap. request() delivers a response to the
 * screen's ApiView, and requestWith() delivers it to the caller's observer.
 */
package com.calnelor.education.quiz.presenter;

import com.calnelor.baselib.core.RequestParams;
import com.calnelor.baselib.present.NetworkFactory;
import com.calnelor.baselib.present.RequestHelper;
import com.calnelor.baselib.view.ApiView;
import com.trello.rxlifecycle3.components.support.RxFragmentActivity;

import io.reactivex.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * The boss quiz's requests. The boss list and the questions answer through the screen's ApiView
 * (onResponse); the answers and the activities list go to the given observer.
 */
public class AnswerRequester extends RequestHelper {

    /**
     * Static and created lazily by the first constructor, so every requester reuses the same
     * Retrofit client.
     */
    private static AnswerApi api;

    public AnswerRequester(RxFragmentActivity context) {
        // The activity must also implement ApiView, as the base activities do.
        super(context, (ApiView) context);
        // The class lock makes sure that two requesters created at once still build only one
        // client.
        synchronized (AnswerRequester.class) {
            if (api == null) {
                NetworkFactory factory = new NetworkFactory();
                api = factory.createRetrofit(factory.buildHttpClient().build()).create(AnswerApi.class);
            }
        }
    }

    public void requestBossList(String curriculumId) {
        Map<String, String> params = new HashMap<>();
        // Unlike the shop presenters, a null id is put into the map as is.
        params.put("curriculum_id", curriculumId);
        request(api.getBossList(RequestParams.wrap(params)));
    }

    public void requestBossQuestions(String bossId) {
        Map<String, String> params = new HashMap<>();
        params.put("boss_id", bossId);
        request(api.getBossQuestions(RequestParams.wrap(params)));
    }

    /** ids and answers are comma lists in the same order, e.g. "12,15," and "2,0,". */
    public void submitAnswer(String ids, String answers, Observer callback) {
        Map<String, String> params = new HashMap<>();
        params.put("ids", ids);
        params.put("answers", answers);
        // The response goes to callback, not to the screen's onResponse.
        requestWith(api.submitAnswer(RequestParams.wrap(params)), callback);
    }

    public void getActives(Observer callback) {
        // There are no parameters, but the empty map still goes through RequestParams.wrap like
        // every other request here.
        requestWith(api.getActives(RequestParams.wrap(new HashMap<>())), callback);
    }
}
