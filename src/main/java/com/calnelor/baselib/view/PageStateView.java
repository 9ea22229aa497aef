/*
 * Adds an error callback to LoadingView's show and hide methods.
 */
package com.calnelor.baselib.view;

/**
 * A page that shows a loading state while it requests and an error state when that fails.
 */
public interface PageStateView extends LoadingView {

    void onError(Throwable t);
}
