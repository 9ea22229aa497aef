/*
 * Collects a free-text report. The back control hides the soft keyboard and goes back. Submit
 * checks only that the text box is not empty, then shows the feedback toast and closes the screen.
 */
package com.calnelor.education.mine.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnelor.baselib.activity.BaseFragmentActivity;
import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.education.R;

public class ReportActivity extends BaseFragmentActivity {
    private EditText contentEdit;
    private LinearLayout backLayout;
    private ImageView submitView;

    /**
     * Uses the window token of whichever view holds focus. If no view is focused or the service is
     * unavailable, there is no token to close against, so nothing happens.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        backLayout = findViewById(R.id.report_back_layout);
        submitView = findViewById(R.id.report_submit);
        contentEdit = findViewById(R.id.report_content);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before going back so it does not stay up after this
                // screen leaves.
                hideKeyboard();
                onBackPressed();
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty checks length only, so text made only of spaces counts as
                // filled and passes. An empty box shows the hint toast and keeps the screen open.
                if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                    ToastUtils.show(R.string.report_hint);
                } else {
                    ToastUtils.show(R.string.feedback_toast);
                    finish();
                }
            }
        });
    }
}
