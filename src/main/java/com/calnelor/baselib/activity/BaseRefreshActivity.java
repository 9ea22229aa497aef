/*
 * Builds a screen whose subclass content sits inside a pull-to-refresh layout, with an optional
 * bottom bar, and uses paging to decide whether pulling up may load more. onCreate sets the shared
 * shell, inflates the subclass content and bottom views into it, then finds the refresh layout and
 * its header. Each load is ended through finishLoading or onError. These first set load-more from
 * page and totalPages, then end the refresh if page is 1 or the load-more otherwise.
 */
package com.calnelor.baselib.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.calnelor.baselib.R;
import com.calnelor.baselib.view.PageStateView;

public abstract class BaseRefreshActivity extends BaseFragmentActivity implements PageStateView {
    private RefreshLayout refreshLayout;
    private ClassicsHeader refreshHeader;
    private OnRefreshLoadMoreListener footer;
    private RelativeLayout containerLayout;
    public RelativeLayout bottomLayout;
    /**
     * The first page is 1. finishLoading treats page 1 as a pull-down refresh and any other value
     * as a load-more.
     */
    public int page = 1;
    /**
     * -1 means the page count is unknown, so load-more falls back to whether a footer listener is
     * held.
     */
    public int totalPages = -1;

    /**
     * 更新加载更多状态
     * 有totalPage则根据totalPage显示
     * 没有则根据footer判断
     */
    private void updateLoadState() {
        if (totalPages == -1) {
            updateLoadStateByFooter();
            return;
        }
        // For example, page 3 with totalPages 3 disables load-more, while page 2 with totalPages 5
        // keeps it enabled.
        if (page >= totalPages) {
            finishLoadMore(false);
        } else {
            finishLoadMore(true);
        }
    }

    private void updateLoadStateByFooter() {
        if (footer == null) {
            finishLoadMore(false);
        } else {
            finishLoadMore(true);
        }
    }

    private void initViews() {
        containerLayout = findViewById(R.id.rl_container);
        refreshLayout = findViewById(R.id.refreshLayout);
        // The cast throws ClassCastException if the layout's refresh header is not a
        // ClassicsHeader.
        refreshHeader = (ClassicsHeader) refreshLayout.getRefreshHeader();
        refreshHeader.setSpinnerStyle(SpinnerStyle.Translate);
    }

    /**
     * 结束加载
     */
    public void finishLoading() {
        updateLoadState();
        if (page == 1) {
            finishRefresh();
        } else {
            completeLoadMore();
        }
    }

    public void finishRefresh() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void onError(Throwable t) {
        super.onError(t);
        finishLoading();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.base_refresh_activity);
        containerLayout = findViewById(R.id.rl_container);
        // Inflating with attachToRoot false still applies the container's layout params, and the
        // addView below then attaches the view.
        View contentView = LayoutInflater.from(this).inflate(getContentLayoutId(), containerLayout, false);
        containerLayout.addView(contentView);

        bottomLayout = findViewById(R.id.rl_bottom);
        if (getBottomLayoutId() != 0) {
            View bottomView = LayoutInflater.from(this).inflate(getBottomLayoutId(), bottomLayout, false);
            bottomLayout.addView(bottomView);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finishLoading();
    }

    /**
     * Only toggles whether pulling up can load more. Ending a load-more that is in progress is
     * done by completeLoadMore.
     */
    public void finishLoadMore(boolean hasMore) {
        if (refreshLayout != null) {
            refreshLayout.setEnableLoadMore(hasMore);
        }
    }

    public void completeLoadMore(){
        if (refreshLayout != null) {
            refreshLayout.finishLoadMore();
        }
    }

    public abstract int getContentLayoutId();

    /**
     * Returning 0 means there is no bottom view, and onCreate then hides rl_bottom with GONE.
     */
    public int getBottomLayoutId() {

        return 0;
    }
}
