/*
 * Wraps a horizontal RecyclerView with a PagerSnapHelper so it pages like a pager, and turns its
 * scroll callbacks into page events for one listener. While it scrolls, it reports the first
 * visible page and how far that page has slid out. When scrolling stops, the fully visible page is
 * selected. The field current is shared by setAdapter, setCurrentItem and the idle callback, and
 * onPageSelected fires only when current changes.
 */
package com.calnelor.baselib.view.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal picture banner: one page per adapter item, snapped page by page; the page listener
 * hears scrolls and the page that settles.
 */
public class ThreeViewBanner extends FrameLayout {
    private final RecyclerView pager;
    private final LinearLayoutManager layoutManager;
    private OnPageChangeListener pageChangeListener;
    /**
     * -1 until setAdapter or a settled page sets it.
     */
    private int current = -1;

    public ThreeViewBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(pager);
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int first = layoutManager.findFirstVisibleItemPosition();
                View firstView = layoutManager.findViewByPosition(first);
                // A page of zero width, not yet laid out, is skipped, so the fraction is never
                // divided by zero.
                if (pageChangeListener != null && firstView != null && firstView.getWidth() > 0) {
                    // Example: pages 1000 px wide with the first visible page's left at -250 give
                    // offset 250 and positionOffset 0.25.
                    int offset = -firstView.getLeft();
                    pageChangeListener.onPageScrolled(first, offset / (float) firstView.getWidth(), offset);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Returns -1 when no page is fully visible, and select ignores that.
                    select(layoutManager.findFirstCompletelyVisibleItemPosition());
                }
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter, int startPos) {
        pager.setAdapter(adapter);
        // Set without notifying, so settling on the start page later fires no onPageSelected.
        current = startPos;
        pager.scrollToPosition(startPos);
    }

    /** Shows the page, as a swipe that settles there does. */
    public void setCurrentItem(int position) {
        pager.scrollToPosition(position);
        // scrollToPosition jumps without animation, so select reports the page at once instead of
        // waiting for an idle state.
        select(position);
    }

    public int getCurrentItem() {
        return current;
    }

    public RecyclerView getRecyclerView() {
        return pager;
    }

    private void select(int position) {
        // Negative positions and repeats of the current page are dropped.
        if (position >= 0 && position != current) {
            current = position;
            if (pageChangeListener != null) pageChangeListener.onPageSelected(position);
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);
    }
}
