/*
 * Shows the suggestion text given at construction, which onCreate puts into its view. The two
 * buttons and the dialog's cancel event are routed to one optional listener, which decides whether
 * to close the dialog.
 */
package com.calnelor.education.video.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calnelor.education.R;

/**
 * A section's study suggestion with cancel and watch. The buttons only report to the listener;
 * the owner dismisses. A back press reports onCancel too.
 */
public class SuggestDialog extends Dialog {
    /**
     * suggest is final, so the text cannot change after construction.
     */
    private final String suggest;
    private SuggestListener listener;

    public SuggestDialog(@NonNull Context context, String suggest) {
        super(context, R.style.Dialog);
        this.suggest = suggest;
    }

    public void setListener(SuggestListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_suggest);
        ((TextView) findViewById(R.id.suggest_text)).setText(suggest);
        findViewById(R.id.suggest_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        findViewById(R.id.suggest_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        // Dialog calls this on a back press and whenever cancel() is used, but not on dismiss().
        // Closing from a callback with dismiss() therefore reports nothing more.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * onCancel is reached from both the cancel button and the dialog's own cancel, so the owner
     * cannot tell the two apart.
     */
    public interface SuggestListener {
        void onCancel();

        void onConfirm();
    }
}
