/*
 * A spinner dialog in the app's Dialog style that the user cannot dismiss.
 */
package com.calnelor.education.shop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.calnelor.education.R;

/**
 * Shown while a finished free exchange closes its screens: a spinner and "exchanged".
 * Not cancelable.
 */
public class PayLoadingDialog extends Dialog {

    public PayLoadingDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_loading);
        // With cancelable off, neither the back key nor a touch outside closes the dialog, so the
        // code that shows it must dismiss it.
        setCancelable(false);
    }
}
