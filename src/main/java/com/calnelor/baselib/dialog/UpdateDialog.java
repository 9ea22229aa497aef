/*
 * Update prompt whose texts are fixed at construction and whose views exist only after onCreate,
 * so setPositiveReady, setDownloading, setInstallReady and setProgress need the dialog shown
 * first. Through the state setters, the caller moves the positive button through ready,
 * downloading and install steps, while setProgress shows a percent. Back and outside taps cannot
 * cancel it, and neither button dismisses it; the listener decides what each tap does.
 */
package com.calnelor.baselib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calnelor.baselib.R;

public class UpdateDialog extends AlertDialog {

    private Context context;

    private TextView titleText;
    private TextView contentText;
    private TextView positiveButton;
    private TextView negativeButton;
    private TextView progressText;

    private String title;
    private String titleSuffix;
    private String content;
    private String positiveText;
    private String negativeText;
    private boolean showNegative;

    private ActionListener listener;

    /**
     * showNegative can hide the negative button even when negativeText is set.
     */
    public UpdateDialog(@NonNull Context context, String title, String titleSuffix, String content, String positiveText, String negativeText, boolean showNegative) {
        super(context, R.style.baseDialog);
        this.context = context;

        this.title = title;
        this.titleSuffix = titleSuffix;
        this.content = content;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.showNegative = showNegative;

        // With cancelling off, the OnCancelListener set in bindListeners fires only if code calls
        // cancel().
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }


    private void bindListeners() {
        // Cancel and the negative button reach only a NegativeListener; a plain ActionListener
        // hears the positive button alone.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener instanceof NegativeListener) {
                    ((NegativeListener) listener).onNegative();
                }
            }
        });

        // An empty title hides the title view; otherwise titleSuffix is appended, so "New" and "
        // release" show "New release".
        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title + titleSuffix);
        }

        if (TextUtils.isEmpty(content)) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(content);
        }

        // An empty positive text hides the button; otherwise the layout's visibility is kept.
        if (!TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
        } else {
            positiveButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(negativeText)) {
            negativeButton.setText(negativeText);
        } else {
            negativeButton.setVisibility(View.GONE);
        }

        // This check runs after the text rule, so it wins: the button stays hidden even when
        // negative text is set.
        if (!showNegative) {
            negativeButton.setVisibility(View.GONE);
        }

        // Taps reach the listener whatever its type; a NegativeListener forwards onAction to
        // onPositive.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAction();
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener instanceof NegativeListener) {
                    ((NegativeListener) listener).onNegative();
                }
            }
        });

    }


    private void bindViews() {
        // Views are looked up after setContentView in this dialog's own window, so they are null
        // before onCreate.
        setContentView(R.layout.dialog_update);

        titleText = findViewById(R.id.tv_title);
        contentText = findViewById(R.id.tv_content);
        positiveButton = findViewById(R.id.tv_positive);
        negativeButton = findViewById(R.id.tv_negative);
        progressText = findViewById(R.id.tv_progress);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setPositiveReady() {
        positiveButton.setText(context.getText(R.string.dialog_notify_positive));
        positiveButton.setClickable(true);
    }

    public void setDownloading() {
        positiveButton.setText(context.getText(R.string.is_downloading));
        // Making the button unclickable keeps taps from reaching onAction while a download runs;
        // setPositiveReady and setInstallReady turn clicks back on.
        positiveButton.setClickable(false);
    }

    public void setInstallReady() {
        positiveButton.setText(context.getText(R.string.click_install));
        positiveButton.setClickable(true);
    }

    public void setProgress(String percent) {
        // Appends the sign, so "42" shows "42%"; the caller passes the number only.
        progressText.setText(percent + "%");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must be bound before bindListeners reads them.
        bindViews();
        bindListeners();
    }
}
