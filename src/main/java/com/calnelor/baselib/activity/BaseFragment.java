/*
 * Gives each fragment one start-up order for its view and ties two things to that view's life: its
 * EventBus registration and a loading dialog. onCreateView inflates, registers, then runs the
 * subclass's bindViews and initData. onDestroyView closes the dialog and unregisters before the
 * view goes. The ApiView callbacks are empty, so a fragment sees request results only by
 * overriding them.
 */
package com.calnelor.baselib.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calnelor.baselib.core.EventBusHelper;
import com.calnelor.baselib.dialog.LoadingDialog;
import com.calnelor.baselib.model.BaseModel;
import com.calnelor.baselib.view.ApiView;
import com.trello.rxlifecycle3.components.support.RxFragment;

/**
 * Base of the fragments: inflates getLayoutId, then bindViews, then initData; registered with
 * EventBus while its view lives when it subscribes.
 */
public abstract class BaseFragment extends RxFragment implements ApiView {

    private LoadingDialog loadingDialog;

    protected abstract int getLayoutId();

    protected abstract void bindViews(View view);

    public abstract void initData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        EventBusHelper.register(this);
        bindViews(view);
        initData();
        return view;
    }

    @Override
    public void onDestroyView() {
        dismissLoading();
        EventBusHelper.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onSuccess(BaseModel model) {
    }

    @Override
    public void onFailure(Throwable t) {
    }

    public void showLoading() {
        if (loadingDialog == null) {
            // Built once from the attached context and kept across view recreations;
            // requireContext throws if the fragment is not attached.
            loadingDialog = new LoadingDialog(requireContext());
        }
        loadingDialog.showLoading(false);
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
