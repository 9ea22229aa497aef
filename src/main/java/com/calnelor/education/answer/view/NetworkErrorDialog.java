/*
 * Shows a non-cancellable dialog offering retry or cancel and forwards each press to the
 * RetryCallback; it never dismisses itself.
 */
package com.calnelor.education.answer.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.calnelor.baselib.callback.RetryCallback;
import com.calnelor.education.R;

/**
 * The answers could not be sent: retry or leave.
 */
public class NetworkErrorDialog extends Dialog {

    private RetryCallback retryCallback;

    public NetworkErrorDialog(Context context) {
        super(context, R.style.AnswerDialog);
    }

    /**
     * Read at click time, so it may be set after show.
     */
    public void setRetryCallback(RetryCallback retryCallback) {
        this.retryCallback = retryCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_network_error);
        // Back presses and outside touches are ignored; with no callback set, neither button does
        // anything.
        setCancelable(false);
        findViewById(R.id.btn_net_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryCallback != null) retryCallback.onRetry();
            }
        });
        findViewById(R.id.btn_net_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryCallback != null) retryCallback.onCancel();
            }
        });
    }
}
