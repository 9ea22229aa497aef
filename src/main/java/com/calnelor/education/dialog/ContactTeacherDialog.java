/*
 * A styled dialog with two image buttons: one opens the configured mini program at the home URL
 * with a title query, and the other reports a close to an optional listener. The close button does
 * not dismiss the dialog itself, so the listener decides what happens. A cancel, such as a back
 * press, goes to the same onClose callback, so callers handle both exits in one place.
 */
package com.calnelor.education.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.calnelor.education.R;
import com.calnelor.education.util.AppConstants;
import com.calnelor.education.util.Navigator;

/*联系老师对话框*/
public class ContactTeacherDialog extends Dialog {
    /**
     * Optional. While it is null, both close-button taps and cancels are ignored.
     */
    private OnCloseListener callback;

    public ContactTeacherDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
    }

    public void setCallback(OnCloseListener callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_teacher_dialog);
        ImageView close = findViewById(R.id.cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the listener is told here. Any dismissal is left to the listener.
                if (callback != null) {
                    callback.onClose();
                }
            }
        });
        ImageView contact = findViewById(R.id.contact_teacher);
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.openMiniProgram(getContext(), AppConstants.wxMiniProgramId,
                        AppConstants.homeUrl + "?title=联系老师购买");
            }
        });
        // Cancel bypasses the close button, so it is forwarded to the same callback. Without this,
        // backing out would go unreported.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onClose();
                }
            }
        });
    }

    public interface OnCloseListener {
        void onClose();
    }
}
