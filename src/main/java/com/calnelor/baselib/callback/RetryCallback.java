/*
 * Reports one of two choices: try the failed step again, or stop.
 */
package com.calnelor.baselib.callback;

public interface RetryCallback {

    void onRetry();

    void onCancel();
}
