/*
 * A dialog with its own layout and two buttons, wired in onCreate, plus one optional listener for
 * the confirm button.
 */
package com.calnelor.education.video.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.calnelor.education.R;

/**
 * The advert shown when a charged section has no purchase poster: "go and see" reports onConfirm
 * (the owner opens the mini program) and closes; the close button only closes.
 */
public class AdvertDialog extends Dialog {
    private AdvertListener listener;

    public AdvertDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
    }

    /**
     * The listener is read at click time, so it can be set before or after show().
     */
    public void setListener(AdvertListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_advert);
        findViewById(R.id.advert_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is already closed when onConfirm runs, so
                // whatever the owner opens is not covered by it. With no listener, confirm just
                // closes.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        findViewById(R.id.advert_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface AdvertListener {
        void onConfirm();
    }
}
