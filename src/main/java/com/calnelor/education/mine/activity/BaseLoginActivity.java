/*
 * Frame for login-style screens: it sets a shared layout with a back control and a content area,
 * and a subclass fills that area by returning a layout id from getContentLayoutId. A nonzero id
 * clears whatever the frame put in the area and inflates the subclass layout there, while 0 keeps
 * the frame's own content. Back finishes the activity.
 */
package com.calnelor.education.mine.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calnelor.baselib.activity.BaseActivity;
import com.calnelor.education.R;

public abstract class BaseLoginActivity extends BaseActivity {
    public LinearLayout backView;
    private RelativeLayout contentContainer;
    public abstract int getContentLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_login);
        backView = findViewById(R.id.back_layout);
        contentContainer = findViewById(R.id.content_layout);
        if (getContentLayoutId() != 0) {
            contentContainer.removeAllViews();
            View customView = LayoutInflater.from(this).inflate(getContentLayoutId(), contentContainer, false);
            contentContainer.addView(customView);
        }
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
