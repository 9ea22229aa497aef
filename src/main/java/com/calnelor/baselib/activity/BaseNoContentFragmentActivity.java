/*
 * Builds the screen inside a fixed frame. After the base set-up, onCreate sets the shared frame
 * layout, finds its two background layers, the content holder and the NoContentView, and inflates
 * the subclass layout into the holder. The show methods then switch between that content and the
 * NoContentView. The NoContentView shows either the empty text or the load-error text, with the
 * same picture in both cases.
 */
package com.calnelor.baselib.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.calnelor.baselib.R;
import com.calnelor.baselib.view.NoContentView;

/**
 * A screen whose layout (getLayoutId) sits over two background layers, with an empty/error view
 * that can take its place.
 */
public abstract class BaseNoContentFragmentActivity extends BaseFragmentActivity {

    private View rootLayout;
    private View secondLayout;
    private FrameLayout contentLayout;
    private NoContentView noContentView;

    public abstract int getLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_no_content_activity);
        rootLayout = findViewById(R.id.root_layout);
        secondLayout = findViewById(R.id.second_layout);
        contentLayout = findViewById(R.id.content_layout);
        noContentView = findViewById(R.id.ncv);
        // Attached straight into the holder, so the subclass layout's root becomes its child and
        // its views can be found right after this.
        LayoutInflater.from(this).inflate(getLayoutId(), contentLayout, true);
    }

    /**
     * These work only after onCreate, once the views have been looked up.
     */
    public void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        noContentView.setVisibility(View.GONE);
    }

    public void showNoContent() {
        noContentView.setContent(getString(R.string.no_content), R.mipmap.ic_no_content);
        contentLayout.setVisibility(View.GONE);
        noContentView.setVisibility(View.VISIBLE);
    }

    public void showError() {
        noContentView.setContent(getString(R.string.load_error), R.mipmap.ic_no_content);
        contentLayout.setVisibility(View.GONE);
        noContentView.setVisibility(View.VISIBLE);
    }

    public void setRootBackground(int drawableRes) {
        rootLayout.setBackgroundResource(drawableRes);
    }

    public void setSecondBackground(int drawableRes) {
        secondLayout.setBackgroundResource(drawableRes);
    }
}
