/*
 * Sends the common API requests for a fragment or activity. Each constructor passes the host to
 * RequestHelper as lifecycle owner and again, cast, as its ApiView, then takes the shared
 * CommonApi proxy. Each fetch method wraps its parameters with RequestParams.wrap and passes the
 * Observable and the caller's observer to requestWith.
 */
package com.calnelor.education.api;

import com.trello.rxlifecycle3.components.support.RxFragment;
import com.trello.rxlifecycle3.components.support.RxFragmentActivity;
import com.calnelor.baselib.core.RequestParams;
import com.calnelor.baselib.present.RequestHelper;
import com.calnelor.baselib.view.ApiView;

import io.reactivex.Observer;

import java.util.HashMap;
import java.util.Map;

public class CommonPresenter extends RequestHelper {

    private CommonApi api;

    public CommonPresenter(RxFragment fragment) {
        // The cast throws ClassCastException unless the fragment implements ApiView.
        super(fragment, (ApiView) fragment);
        api = CommonApiManager.getInstance().getApi();
    }

    public CommonPresenter(RxFragmentActivity fragmentActivity) {
        super(fragmentActivity, (ApiView) fragmentActivity);
        api = CommonApiManager.getInstance().getApi();
    }

    public void fetchVersion(Observer observer) {
        // No parameters of its own; wrap gets null.
        requestWith(api.getVersionInfo(RequestParams.wrap(null)), observer);
    }

    public void fetchCurriculum(String user_id, Observer observer) {
        Map<String, String> options = new HashMap<>();
        // The id is put unchanged under the key named in the CommonApi doc.
        options.put("user_id", user_id);
        requestWith(api.getCurriculumList(RequestParams.wrap(options)), observer);
    }

}
