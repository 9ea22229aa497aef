/*
 * Dialog with the TrsDialog style showing the exit layout. Both the close icon and the enter text
 * only dismiss it, and the caller gets no callback from either.
 */
package com.calnelor.education.dialog.close;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calnelor.education.R;

public class ExitDialog extends Dialog {

    public ExitDialog(@NonNull Context context) {
        super(context, R.style.TrsDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set first, because findViewById searches the view that
        // setContentView has just installed.
        setContentView(R.layout.dialog_exit_layout);
        ImageView close = findViewById(R.id.close);
        close.setOnClickListener(view -> dismiss());
        TextView enter = findViewById(R.id.enter);
        enter.setOnClickListener(view -> dismiss());
    }
}
