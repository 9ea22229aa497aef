/*
 * Portrait screen that wraps subclass content in a pull-to-refresh layout with a title bar, an
 * empty-state view and an optional bottom bar, and keeps the load-more switch in step with paging.
 * onCreate chooses one of two shells by fitsSystemWindows, fills the content and bottom
 * containers, then finds the title bar, empty-state view, refresh layout and header. Callers then
 * attach a listener with setRefreshListener and switch between content and empty state with the
 * show and hide methods. All of these dereference views found in onCreate, so they must come after
 * it. Loads end through finishLoading or onError, which update load-more before stopping the
 * refresh or load-more.
 */
package com.calnelor.baselib.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.calnelor.baselib.R;
import com.calnelor.baselib.view.NoContentView;
import com.calnelor.baselib.view.PageStateView;
import com.calnelor.baselib.view.TitleBar;

public abstract class PortraitBaseRefreshFragmentActivity extends PortraitBaseFragmentActivity implements PageStateView {
    private RefreshLayout refreshLayout;
    private ClassicsHeader refreshHeader;
    private OnRefreshLoadMoreListener footer;
    private RelativeLayout containerLayout;
    public RelativeLayout bottomLayout;
    public TitleBar titleBar;
    private NoContentView noContentView;
    public int page = 1;
    /**
     * -1 means the page count is unknown, and load-more then follows whether footer is set.
     */
    public int totalPages = -1;
    /**
     * Read once in onCreate to choose between the two shell layouts, so a subclass has to change
     * it before super.onCreate runs here.
     */
    public boolean fitsSystemWindows = true;
    /**
     * 更新加载更多状态
     * 有totalPage则根据totalPage显示
     * 没有则根据footer判断
     */
    public void updateLoadState() {
        if (totalPages == -1) {
            updateLoadStateByFooter();
            return;
        }
        // For example, page 2 with totalPages 3 keeps load-more on, while page 3 turns it off.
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
        titleBar = findViewById(R.id.titlebar);
        noContentView = findViewById(R.id.ncv);
        containerLayout = findViewById(R.id.rl_container);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshHeader = (ClassicsHeader) refreshLayout.getRefreshHeader();
        refreshHeader.setSpinnerStyle(SpinnerStyle.Translate);
    }

    /**
     * 结束加载
     */
    public void finishLoading() {
        updateLoadState();
        // page 1 ends the pull-down refresh. Any later page ends the load-more instead.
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

    public void hideContent() {
        // INVISIBLE keeps the container's space in the layout and leaves noContentView as it was.
        containerLayout.setVisibility(View.INVISIBLE);
    }

    public void showContent() {
        containerLayout.setVisibility(View.VISIBLE);
        noContentView.setVisibility(View.GONE);
    }

    public void showNoContent() {
        // GONE frees the container's space for the empty-state view. showContent reverses both
        // visibilities.
        containerLayout.setVisibility(View.GONE);
        noContentView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fitsSystemWindows) {
            setContentView(R.layout.base_refresh_activity);
        } else {
            setContentView(R.layout.base_refresh_no_fitsystem_activity);
        }
        containerLayout = findViewById(R.id.rl_container);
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
        // Still runs if onCreate ended before initViews, because the helpers it reaches check
        // refreshLayout for null.
        finishLoading();
    }

    public void finishLoadMore(boolean hasMore) {
        if (refreshLayout != null) {
            refreshLayout.setEnableLoadMore(hasMore);
        }
    }

    public void completeLoadMore() {
        if (refreshLayout != null) {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Call this after onCreate, because refreshLayout is dereferenced here without a null check. A
     * null listener leaves both listeners unset and load-more off.
     */
    public void setRefreshListener(OnRefreshListener refreshListener) {
        // A listener that also loads more is the footer, which keeps load-more on while the page
        // count is unknown; any other listener turns load-more off.
        footer = refreshListener instanceof OnRefreshLoadMoreListener ? (OnRefreshLoadMoreListener) refreshListener : null;
        refreshLayout.setEnableLoadMore(footer != null);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setOnLoadMoreListener(footer);
    }

    public abstract int getContentLayoutId();

    /**
     * 0 means there is no bottom view, and onCreate then hides rl_bottom with GONE.
     */
    public int getBottomLayoutId() {

        return 0;
    }
}
