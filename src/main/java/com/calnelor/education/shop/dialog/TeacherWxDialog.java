/*
 * Shows the id passed in. The copy action puts the id on the clipboard, shows a toast and closes
 * the dialog, and the close icon only closes it.
 */
package com.calnelor.education.shop.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.education.R;

/**
 * The teacher's WeChat id, for users without WeChat's mini program: "copy" puts the id on the
 * clipboard, the close button dismisses.
 */
public class TeacherWxDialog extends Dialog {
    /**
     * The same value is displayed and copied.
     */
    private final String wxId;

    public TeacherWxDialog(@NonNull Context context, String wxId) {
        super(context, R.style.Dialog);
        this.wxId = wxId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_teacher_wx);
        ((TextView) findViewById(R.id.tv_teacher_wx)).setText(wxId);
        findViewById(R.id.tv_copy_wx).setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // "wx" is only the clip's label; the copied text is wxId.
            clipboard.setPrimaryClip(ClipData.newPlainText("wx", wxId));
            ToastUtils.show(R.string.shop_wx_copied);
            // The dialog closes right after the copy, so one tap does both.
            dismiss();
        });
        findViewById(R.id.iv_close_wx).setOnClickListener(v -> dismiss());
    }
}
