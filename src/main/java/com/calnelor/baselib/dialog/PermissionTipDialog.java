/*
 * Title-and-text tip pinned to the top of the screen; back and outside taps simply close it.
 */
package com.calnelor.baselib.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calnelor.baselib.R;

/**
 * 权限弹框提示
 */
public class PermissionTipDialog extends OutsideCancelDialog {

    private Context context;


    private TextView titleText;
    private TextView contentText;

    public PermissionTipDialog(@NonNull Context context) {
        super(context, R.style.baseDialog);
        this.context = context;
    }


    @Override
    public void onCancelRequested() {
        close();
    }

    /**
     * Builds the view only, so the caller still calls show(). Both strings are set as given, with
     * no handling for empty text.
     */
    public void showTip(String title, String content) {

        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_permission_top_tip, null);

        titleText = contentView.findViewById(R.id.tv_title);
        contentText = contentView.findViewById(R.id.tv_content);

        titleText.setText(title);
        contentText.setText(content);

        setContentView(contentView);

        Window window = getWindow();
        // Only the gravity is changed; width and height are left as the window has them.
        window.setGravity(Gravity.TOP);

    }
}
