/*
 * Inflates a fixed title layout into itself and exposes setters for its parts: the title text, a
 * clickable left area, and a right area whose click target is separate from its text.
 */
package com.calnelor.baselib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.baselib.R;

/**
 * A page's top bar: a back area on the left, the title in the middle and an optional text
 * action on the right.
 */
public class TitleBar extends RelativeLayout {

    private final View leftLayout;
    private final View rightLayout;
    private final TextView titleView;
    private final TextView rightTextView;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The ids below must exist in view_title_bar, since findViewById returns null otherwise
        // and the setters would then throw.
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        leftLayout = findViewById(R.id.title_left_layout);
        rightLayout = findViewById(R.id.title_right_layout);
        titleView = findViewById(R.id.title_text);
        rightTextView = findViewById(R.id.title_right_text);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Takes a string resource id, not a number to show.
     */
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setLeftLayoutClickListener(OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    public void setLeftLayoutVisibility(int visibility) {
        leftLayout.setVisibility(visibility);
    }

    public void setRightLayoutClickListener(OnClickListener listener) {
        rightLayout.setOnClickListener(listener);
    }

    public void setRightText(String text) {
        rightTextView.setText(text);
    }

    public void setRightTextColor(int color) {
        rightTextView.setTextColor(color);
    }

    /**
     * Hides only the text; the right area and its click listener stay as they are.
     */
    public void setRightTextViewVisibility(int visibility) {
        rightTextView.setVisibility(visibility);
    }

    /**
     * Returned so callers can change the right area beyond these setters.
     */
    public View getRightLayout() {
        return rightLayout;
    }
}
