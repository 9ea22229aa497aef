/*
 * Gives every screen the same lifecycle duties and result routing. onCreate fixes the orientation,
 * adds the screen to ActivityStack and registers it with EventBus. onDestroy first closes the
 * loading dialog, then undoes these in reverse order. Request results arrive through ApiView and
 * pass down a chain of overridable hooks, so a subclass can step in at whichever level it needs.
 */
package com.calnelor.baselib.activity;

import android.animation.Animator;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;

import com.calnelor.baselib.core.ActivityStack;
import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.ClickSound;
import com.calnelor.baselib.core.EventBusHelper;
import com.calnelor.baselib.dialog.LoadingDialog;
import com.calnelor.baselib.model.BaseModel;
import com.calnelor.baselib.view.ApiView;
import com.calnelor.baselib.view.LoadingView;
import com.calnelor.baselib.view.PageStateView;
import com.trello.rxlifecycle3.components.support.RxFragmentActivity;

/**
 * Base of the FragmentActivity screens: landscape unless isPortrait is set before onCreate, kept
 * on the ActivityStack, registered with EventBus when it subscribes, and the ApiView of its
 * presenters (answers go to onModelResult/onResponse, failures to onRequestError/onError).
 */
public abstract class BaseFragmentActivity extends RxFragmentActivity implements ApiView, LoadingView, PageStateView {

    /**
     * Read once in onCreate, so a subclass must set it in its constructor or a field initializer,
     * since those run before onCreate.
     */
    protected boolean isPortrait;
    /** The buttons' click sound. */
    protected final ClickSound clickSound = new ClickSound(this);
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Requested before super.onCreate so the window starts in the chosen orientation.
        setRequestedOrientation(isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addToStack(this);
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed first because a dialog still showing when its activity is destroyed
        // leaks that activity's window.
        hideLoading();
        EventBusHelper.unregister(this);
        ActivityStack.getInstance().removeFromStack(this);
        super.onDestroy();
    }

    @Override
    public void onSuccess(BaseModel model) {
        // Success goes onSuccess, then onModelResult, then onResponse. Failure goes onFailure,
        // then onRequestError, then onError. Each chain ends in an empty method unless a subclass
        // overrides it.
        onModelResult(model);
    }

    @Override
    public void onFailure(Throwable t) {
        onRequestError(t);
    }

    public void onModelResult(BaseModel model) {
        onResponse(model);
    }

    public void onResponse(BaseModel model) {
    }

    public void onRequestError(Throwable t) {
        onError(t);
    }

    @Override
    public void onError(Throwable t) {
    }

    @Override
    public void showLoading() {
        // Created on first use and reused afterwards, so repeated calls show the same dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showLoading(false);
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void dismissLoading() {
        hideLoading();
    }

    /** Hides the status and navigation bars. */
    public void setFullScreen() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void setStatusBarColor(int colorRes) {
        // Takes a colour resource id, not a colour value, and resolves it through the resources.
        getWindow().setStatusBarColor(getResources().getColor(colorRes));
    }

    /** Records this screen's size in AppGlobals, by which the layouts are scaled. */
    public void adaptScreen() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Pixels in the current orientation: a landscape screen of 1920 by 1080 stores width 1920
        // and height 1080.
        AppGlobals.screenWidth = metrics.widthPixels;
        AppGlobals.screenHeight = metrics.heightPixels;
    }

    public void cancelAnimator(Animator animator) {
        if (animator != null) {
            // Listeners are removed first because cancel would otherwise call their
            // onAnimationCancel and onAnimationEnd.
            animator.removeAllListeners();
            animator.cancel();
        }
    }
}
