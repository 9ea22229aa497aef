/*
 * Builds a form map for one shop action and sends it through RequestHelper.requestWith, so the
 * caller's observer gets the result instead of the screen's ApiView.
 */
package com.calnelor.education.present.goods;

import com.trello.rxlifecycle3.components.support.RxFragmentActivity;
import com.calnelor.baselib.core.RequestParams;
import com.calnelor.baselib.present.RequestHelper;
import com.calnelor.baselib.view.ApiView;
import com.calnelor.education.shopping.presenter.ShopApi;
import com.calnelor.education.shopping.presenter.ShopApiManager;

import io.reactivex.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports what the user does in the shop: action 1 the
 * goods page opened, 2 buy tapped, 3 pay tapped. Fire and forget.
 */
public class GoodsPresenter extends RequestHelper {

    private final ShopApi api;

    public GoodsPresenter(RxFragmentActivity activity) {
        // The activity must also implement ApiView, or this cast throws ClassCastException when
        // the presenter is constructed.
        super(activity, (ApiView) activity);
        api = ShopApiManager.getInstance().getApi();
    }

    public void reportAction(int action, String curriculumId, Observer observer) {
        Map<String, String> params = new HashMap<>();
        // The action number is sent as its decimal string under "type".
        params.put("type", String.valueOf(action));
        // A null curriculum id is sent as an empty string, so the key is always present.
        params.put("curriculum_id", curriculumId == null ? "" : curriculumId);
        requestWith(api.reportAction(RequestParams.wrap(params)), observer);
    }
}
