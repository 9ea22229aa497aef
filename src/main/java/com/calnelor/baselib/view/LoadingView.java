/*
 * Shows and hides a screen's busy indicator around a request.
 */
package com.calnelor.baselib.view;

public interface LoadingView {

    void showLoading();

    void hideLoading();
}
