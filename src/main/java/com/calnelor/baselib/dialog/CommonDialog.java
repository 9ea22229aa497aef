/*
 * Two-button message dialog whose confirm, cancel, back-key and outside-touch events all go to one
 * ActionListener. showMessage must run before setListener, because it inflates the layout and
 * assigns the views that setListener shows or hides. A NegativeListener gets a visible cancel
 * button and onNegative; any other listener has the cancel button hidden and gets onAction even
 * for back or outside taps. Nothing here dismisses the dialog, so the listener must close it.
 */
package com.calnelor.baselib.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calnelor.baselib.R;
import com.calnelor.baselib.core.CommonUtils;

/**
 * 通用弹出框
 */
public class CommonDialog extends OutsideCancelDialog {

    private Context context;

    private TextView contentText;
    private TextView cancelButton;
    private TextView confirmButton;
    private View centerLine;

    private ActionListener listener;

    public CommonDialog(@NonNull Context context) {
        super(context, R.style.baseDialog);
        this.context = context;
    }

    /**
     * Reached from the back key or an outside tap via OutsideCancelDialog; with no listener set
     * nothing happens and the dialog stays open.
     */
    @Override
    public void onCancelRequested() {
        if (listener != null) {

            if (listener instanceof NegativeListener) {
                ((NegativeListener) listener).onNegative();
            } else {
                listener.onAction();
            }

        }
    }

    public void showMessage(String message, String negative, String positive) {

        // Stored in the inherited contentView field, replacing any earlier layout on a repeated
        // call.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
        contentText = contentView.findViewById(R.id.tv_desc);
        cancelButton = contentView.findViewById(R.id.tv_cancel);
        confirmButton = contentView.findViewById(R.id.tv_sure);
        centerLine = contentView.findViewById(R.id.center_line);

        // INVISIBLE keeps the message's space in the layout, unlike GONE.
        if (TextUtils.isEmpty(message)) {
            contentText.setVisibility(View.INVISIBLE);
        } else {
            contentText.setText(message);
        }


        // With no negative text the button keeps its layout text and gets no click handler;
        // whether it shows is decided later in setListener.
        if (!TextUtils.isEmpty(negative)) {
            cancelButton.setText(negative);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (listener instanceof NegativeListener) {
                            ((NegativeListener) listener).onNegative();
                        }
                    }
                }
            });
        }

        if (!TextUtils.isEmpty(positive)) {
            confirmButton.setText(positive);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAction();
                    }
                }
            });
        }

        setContentView(contentView);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Fixed 280 × 170 dp window, applied after setContentView.
        params.width = CommonUtils.dp2px(280.0F);
        params.height = CommonUtils.dp2px(170.0F);
        getWindow().setAttributes(params);

    }

    public void setListener(ActionListener listener) {
        this.listener = listener;

        if (listener instanceof NegativeListener) {
            cancelButton.setVisibility(View.VISIBLE);
            centerLine.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
            centerLine.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
