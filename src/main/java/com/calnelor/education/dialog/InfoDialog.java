package com.calnelor.education.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.calnelor.education.R;

/**
 * Both the contact and close images only dismiss; contact starts nothing.
 */
public class InfoDialog extends Dialog {

    public InfoDialog(@NonNull Context context) {
        // Uses the same R.style.Dialog theme as ContactTeacherDialog.
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_dialog);
        ImageView contact = findViewById(R.id.info_contact);
        ImageView close = findViewById(R.id.cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
