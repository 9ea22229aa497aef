/*
 * Abstract dialog base that turns the back key and a touch-down outside the window into one
 * onCancelRequested call, each gated by its own public flag. It never dismisses on those events
 * itself; subclasses decide, and close() is a short way to dismiss. contentView is a shared slot
 * the subclasses fill when they inflate their layout.
 */
package com.calnelor.baselib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

public abstract class OutsideCancelDialog extends Dialog {

    public boolean backPressCancelable = true;
    public boolean outsideTouchCancelable = true;
    public View contentView;

    public OutsideCancelDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 点击返回键或点外面关闭的时候触发
     */
    public abstract void onCancelRequested();

    /**
     * 判断是不是点外区域
     */
    private boolean isOutsideTouch(Context context, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Touches within the scaled window slop of an edge count as inside. With slop 8 and width
        // 300, x = -5 is inside, while x = -9 or x = 309 is outside.
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View view = getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (view.getWidth() + slop)) || (y > (view.getHeight() + slop));
    }

    /**
     * 关闭
     */
    public void close() {
        dismiss();
    }

    /**
     * 处理点击返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressCancelable) {
            onCancelRequested();
        }

        return false;
    }

    /**
     * 处理点击外面关闭
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN && isOutsideTouch(getContext(), event) && outsideTouchCancelable) {
            onCancelRequested();
        }

        return false;
    }


}
