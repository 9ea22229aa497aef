package com.calnelor.education.quiz.presenter;

import com.calnelor.baselib.core.RequestParams;
import com.calnelor.baselib.present.RequestHelper;
import com.calnelor.baselib.view.ApiView;
import com.calnelor.education.main.model.ActivesModel;
import com.calnelor.education.request.ApiManager;
import com.trello.rxlifecycle3.components.support.RxFragmentActivity;

import io.reactivex.Observer;

public class AnswerRequester extends RequestHelper {

    public AnswerRequester(RxFragmentActivity context) {
        super(context, (ApiView) context);
    }

    /** The activities list (ActivesActivity). */
    public void getActives(Observer<ActivesModel> callback) {
        requestWith(ApiManager.getInstance().getApi().getActives(RequestParams.wrap(null)), callback);
    }
}
