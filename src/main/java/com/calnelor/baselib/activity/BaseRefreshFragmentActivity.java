/*
 * Hosts subclass content inside a pull-to-refresh layout with an optional bottom bar, and decides
 * from page and totalPages whether pulling up may load more. onCreate picks one of two shell
 * layouts by fitsSystemWindows, fills the content and bottom containers, then finds the refresh
 * layout and its header. Loads end through finishLoading or onError. These update the load-more
 * switch first, then stop the refresh when page is 1 or the load-more otherwise.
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

public abstract class BaseRefreshFragmentActivity extends BaseFragmentActivity implements PageStateView {
    private RefreshLayout refreshLayout;
    private ClassicsHeader refreshHeader;
    private OnRefreshLoadMoreListener footer;
    private RelativeLayout containerLayout;
    public RelativeLayout bottomLayout;
    public int page = 1;
    /**
     * -1 marks an unknown page count. In that case load-more depends only on whether footer is
     * set.
     */
    public int totalPages = -1;
    /**
     * Read once in onCreate to choose the shell layout, so a subclass must set it before
     * super.onCreate runs here. false selects base_refresh_no_fitsystem_activity.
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
        // For example, page 4 of 4 disables load-more and page 1 of 4 enables it.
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
        refreshHeader = (ClassicsHeader) refreshLayout.getRefreshHeader();
        refreshHeader.setSpinnerStyle(SpinnerStyle.Translate);
    }

    /**
     * 结束加载
     */
    public void finishLoading() {
        // Runs before the spinner is stopped, so the load-more switch already matches the new page
        // when the refresh or load-more ends.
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
        // Still runs if onCreate stopped before initViews, because every helper reached from
        // finishLoading checks refreshLayout for null.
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

    public abstract int getContentLayoutId();

    /**
     * Returning 0 means there is no bottom view, and onCreate then hides rl_bottom with GONE.
     */
    public int getBottomLayoutId() {

        return 0;
    }
}
