/*
 * Positions every card from one scroll offset. Card i's left edge is the centred left plus i
 * intervals minus offset, so scrolling, snapping and jumping only change offset and lay the row
 * out again. Card size is measured once, from item 0, and used for all cards. Drags move offset
 * through scrollHorizontallyBy. When scrolling goes idle, or on smoothScrollToPosition, a
 * ValueAnimator moves offset to a whole interval and the listener hears the position.
 */
package com.calnelor.education.view.coverflow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the cards out in one row, the selected one centred and full size, the others overlapping it
 * (intervalRatio of a card's width apart) and smaller the further they are. Scrolling moves the
 * row; when it stops, the nearest card is centred and reported as selected.
 */
public class CoverFlowLayoutManger extends RecyclerView.LayoutManager {

    private float intervalRatio = 0.5f;
    /** Scroll offset in px: card i is centred when offset == i * interval. */
    private int offset;
    /**
     * Zero means not measured yet. It is set once from item 0 and never measured again, so all
     * cards are laid out at that size.
     */
    private int itemWidth;
    private int itemHeight;
    private int selected = 0;
    /** A position asked for before the first layout. */
    private int pendingPosition = RecyclerView.NO_POSITION;
    private ValueAnimator animator;
    private OnItemSelectedListener listener;

    public void setIntervalRatio(float intervalRatio) {
        this.intervalRatio = intervalRatio;
        requestLayout();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selected;
    }

    private int interval() {
        // At least 1 px, so offset / interval and the scale division never divide by zero; e.g.
        // 200 px times 0.5 gives 100.
        return Math.max(1, Math.round(itemWidth * intervalRatio));
    }

    private int maxOffset() {
        // The offset that centres the last card: 5 items at 100 px give 400, while 0 or 1 item
        // give 0.
        return Math.max(0, (getItemCount() - 1) * interval());
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offset = 0;
            return;
        }
        if (itemWidth == 0) {
            // Measures item 0 and gives it back to the recycler; its size stands for every card.
            View first = recycler.getViewForPosition(0);
            measureChildWithMargins(first, 0, 0);
            itemWidth = getDecoratedMeasuredWidth(first);
            itemHeight = getDecoratedMeasuredHeight(first);
            recycler.recycleView(first);
        }
        if (pendingPosition != RecyclerView.NO_POSITION) {
            // Applied only now, because interval() depends on the measured width.
            offset = pendingPosition * interval();
            pendingPosition = RecyclerView.NO_POSITION;
        }
        // Clamping here keeps offset valid after the item count shrinks.
        offset = Math.max(0, Math.min(offset, maxOffset()));
        layoutItems(recycler);
    }

    private void layoutItems(RecyclerView.Recycler recycler) {
        // All views are scrapped and the visible ones re-added on every call, so each scroll step
        // redoes the whole row.
        detachAndScrapAttachedViews(recycler);
        if (itemWidth == 0) {
            return;
        }
        int interval = interval();
        // E.g. a 1080 px wide view with 600 px cards gives centreLeft 240; with interval 300 and
        // offset 300, card 1 sits at 240, centred.
        int centreLeft = (getWidth() - itemWidth) / 2;
        int top = (getHeight() - itemHeight) / 2;
        for (int i = 0; i < getItemCount(); i++) {
            int left = centreLeft + i * interval - offset;
            if (left + itemWidth < 0 || left > getWidth()) {
                continue;
            }
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            layoutDecorated(child, left, top, left + itemWidth, top + itemHeight);
            // Full size in the centre, down to 80 % one interval away and beyond.
            float distance = Math.min(1f, Math.abs(left - centreLeft) / (float) interval);
            // E.g. a card 150 px off centre with interval 300 gets distance 0.5, so scale 0.9.
            float scale = 1f - 0.2f * distance;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
        for (View scrap : recycler.getScrapList().toArray(new View[0])) {
            removeAndRecycleView(scrap, recycler);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A drag stops a running snap, and its listeners are removed first, so the cut-off snap
        // reports nothing.
        cancelAnimation();
        // Returns only the distance used. At offset 380 with maxOffset 400, dx 50 moves to 400 and
        // returns 20, which tells RecyclerView the edge was hit.
        int target = Math.max(0, Math.min(offset + dx, maxOffset()));
        int consumed = target - offset;
        offset = target;
        layoutItems(recycler);
        return consumed;
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            centerSelectedItem();
        }
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        cancelAnimation();
        if (itemWidth == 0) {
            // Before measuring, offset cannot be computed, so the position waits for
            // onLayoutChildren.
            pendingPosition = position;
        } else {
            offset = position * interval();
        }
        // selected is set without calling the listener, unlike a snap.
        selected = position;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (position >= 0 && position < getItemCount()) {
            animateTo(position);
        }
    }

    /** Centres the card nearest to the middle and reports it as selected. */
    public void centerSelectedItem() {
        if (getItemCount() == 0) {
            return;
        }
        if (itemWidth == 0) {
            // Not measured yet: nothing moves, but the listener still hears the pending or current
            // position.
            notifySelected(pendingPosition != RecyclerView.NO_POSITION ? pendingPosition : selected);
            return;
        }
        // The nearest card is found by rounding: offset 430 with interval 100 gives 4.3, so card
        // 4.
        animateTo(Math.max(0, Math.min(getItemCount() - 1, Math.round(offset / (float) interval()))));
    }

    private void animateTo(final int position) {
        cancelAnimation();
        int target = position * interval();
        // Unmeasured or already there: the position is reported at once without animating, and the
        // listener hears it even if nothing changed.
        if (itemWidth == 0 || target == offset) {
            if (itemWidth == 0) {
                pendingPosition = position;
                requestLayout();
            }
            notifySelected(position);
            return;
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame sets offset and requests a layout, and onLayoutChildren clamps the
                // value.
                offset = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                notifySelected(position);
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            // ValueAnimator.cancel() also calls onAnimationEnd, so listeners are removed first to
            // keep a cut-off animation from reporting its target.
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    private void notifySelected(int position) {
        selected = position;
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        cancelAnimation();
    }

    /** The child drawn last (on top): the one nearest to the centre. */
    int centreChildIndex() {
        // Returns a child index, not an adapter position. With no children it is 0, on a tie the
        // first child wins, and getLeft/getRight give the unscaled bounds.
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getLeft() + child.getRight()) / 2 - getWidth() / 2);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
