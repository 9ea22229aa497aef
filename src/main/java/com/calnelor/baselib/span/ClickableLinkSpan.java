/*
 * Base span for touchable links. The touch handling sets pressed and StyledLinkSpan reads it when
 * drawing. Both click handlers clear LinkTouchMovementMethod.guardActive 500 ms later through a
 * Handler on the calling thread's looper.
 */
package com.calnelor.baselib.span;

import android.os.Handler;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

public class ClickableLinkSpan extends ClickableSpan {
    public boolean pressed = false;

    public void onLongClick(View widget) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinkTouchMovementMethod.guardActive = false;
            }
        }, 500);
    }

    @Override
    public void onClick(@NonNull View widget) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinkTouchMovementMethod.guardActive = false;
            }
        }, 500);
    }
}
