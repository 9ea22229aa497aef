/*
 * Shows a non-cancellable dialog after a lost fight and passes each of its three buttons to the
 * callback, which must dismiss the dialog itself.
 */
package com.calnelor.education.answer.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.calnelor.education.R;

/**
 * The lost fight: close, back to the curricula, or study the curriculum again.
 */
public class BossLoseDialog extends Dialog {

    /**
     * Read at click time, so it can be set after the dialog is shown.
     */
    private BossLoseCallback callback;

    public BossLoseDialog(Context context) {
        super(context, R.style.AnswerDialog);
    }

    public void setCallback(BossLoseCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_boss_lose);
        // Back presses and outside touches are ignored, so a button press is the only way out;
        // with no callback set, the buttons do nothing.
        setCancelable(false);
        findViewById(R.id.btn_lose_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onClose();
            }
        });
        findViewById(R.id.btn_lose_curriculum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onCurriculum();
            }
        });
        findViewById(R.id.btn_lose_study).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onStudy();
            }
        });
    }

    public interface BossLoseCallback {
        void onClose();

        void onCurriculum();

        void onStudy();
    }
}
