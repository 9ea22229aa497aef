/*
 * Small dialog with an animated loading image. showLoading builds the view and starts the
 * animation but leaves show() to the caller, and dismiss cancels the animation.
 */
package com.calnelor.baselib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.calnelor.baselib.R;
import com.calnelor.baselib.core.CommonUtils;

public class LoadingDialog extends Dialog {

    private Context context;
    private Animation animation;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.baseDialog);
        this.context = context;
    }

    /**
     * Does nothing when no animation is held.
     */
    private void stopAnimation() {
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }

    public void showLoading(boolean cancelAble) {

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);

        ImageView loadView = contentView.findViewById(R.id.img);

        setContentView(contentView);
        // When cancelAble is false, neither the back key nor an outside tap can cancel the dialog.
        setCancelable(cancelAble);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = CommonUtils.dp2px(100.0F);
        params.height = CommonUtils.dp2px(100.0F);

        getWindow().setAttributes(params);

        //开始动画
        stopAnimation();
        // Any animation from an earlier showLoading call is cancelled first, so only one stays
        // referenced.
        animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        loadView.startAnimation(animation);

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the animation field so a later showLoading starts fresh.
        stopAnimation();
    }
}
