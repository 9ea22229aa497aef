/*
 * Portrait screen that wraps subclass content in a pull-to-refresh layout with a title bar and
 * optional bottom bar, and manages refresh and load-more state around paged loading. onCreate runs
 * the portrait base first, then sets the shared shell, fills the content and bottom containers,
 * and finds the title bar, refresh layout and header. setRefreshListener attaches the listener
 * after onCreate and keeps it as the footer when it also loads more. Each load ends through
 * finishLoading or onError. These set load-more from page and totalPages or the footer, then stop
 * the refresh on page 1 or the load-more otherwise.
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
import com.calnelor.baselib.view.PageStateView;
import com.calnelor.baselib.view.TitleBar;

public abstract class PortraitBaseRefreshActivity extends PortraitBaseFragmentActivity implements PageStateView {
    private RefreshLayout refreshLayout;
    private ClassicsHeader refreshHeader;
    private OnRefreshLoadMoreListener footer;
    private RelativeLayout containerLayout;
    public RelativeLayout bottomLayout;
    public TitleBar titleBar;
    public int page = 1;
    /**
     * -1 marks an unknown page count. Once it is set, page reaching totalPages disables load-more,
     * for example page 5 of 5.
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
        // findViewById returns null here if the shell layout has no titlebar id.
        titleBar = findViewById(R.id.titlebar);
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
        // On page 1 only the pull-down refresh is ended. Later pages end the load-more instead.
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
        // The portrait base runs before setContentView, so isPortrait is already true when the
        // shell is inflated.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.base_refresh_activity);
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
        // Safe to reach even if initViews never ran, since the helpers skip a null refreshLayout.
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
     * Call this only after onCreate, because refreshLayout is used here without a null check. A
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
     * 0 means there is no bottom view, and onCreate then hides rl_bottom.
     */
    public int getBottomLayoutId() {

        return 0;
    }
}
