/*
 * Lets a presenter hand a screen either the parsed server answer or the failure.
 */
package com.calnelor.baselib.view;

import com.calnelor.baselib.model.BaseModel;

/**
 * Receives the results of the requests a presenter sends for its screen.
 */
public interface ApiView {

    void onSuccess(BaseModel model);

    void onFailure(Throwable t);
}
