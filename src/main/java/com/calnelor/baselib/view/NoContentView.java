/*
 * Inflates its own picture-and-text layout into itself and lets a page set both at once; showHint
 * is another name for setContent.
 */
package com.calnelor.baselib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnelor.baselib.R;

/**
 * The empty state of a list page: a picture above a line of text.
 */
public class NoContentView extends LinearLayout {

    private final ImageView imageView;
    private final TextView textView;

    public NoContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's views become children of this LinearLayout and can
        // be found right after.
        LayoutInflater.from(context).inflate(R.layout.view_no_content, this, true);
        imageView = findViewById(R.id.no_content_image);
        textView = findViewById(R.id.no_content_text);
    }

    /**
     * imageRes is a drawable resource id, and both parts are replaced on every call.
     */
    public void setContent(String text, int imageRes) {
        textView.setText(text);
        imageView.setImageResource(imageRes);
    }

    public void showHint(String text, int imageRes) {
        setContent(text, imageRes);
    }
}
