/*
 * One answer option row with a text, an icon and a mark image, switched between unselected,
 * selected and result looks. showResult swaps in the right or wrong images, then fades in and
 * pulses the mark with an AnimatorSet. That set is cancelled when the view leaves the window.
 */
package com.calnelor.education.answer.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calnelor.education.R;

public class AnswerItemView extends FrameLayout {

    private TextView titleView;
    private ImageView iconView;
    private ImageView markView;
    private AnimatorSet animatorSet;

    public AnswerItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AnswerItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Does nothing until showResult has created a set.
     */
    private void cancelAnimation() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet.removeAllListeners();
        }
    }

    private void initViews() {
        // With attachToRoot true, the inflated children become direct children of this
        // FrameLayout, and view is this same view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_answer_item, this, true);
        titleView = view.findViewById(R.id.text);
        iconView = view.findViewById(R.id.icon);
        markView = view.findViewById(R.id.mark);
    }

    public void setData(String text) {
        titleView.setText(text);
    }

    public void showUnselected() {
        iconView.setVisibility(GONE);
        titleView.setTextColor(getResources().getColor(R.color.section_name_normal));
        markView.setImageResource(R.mipmap.answer_mark_none);
    }

    /**
     * The mark starts fully transparent so the fade-in begins from nothing; success picks the
     * right or wrong icon and mark.
     */
    public void showResult(boolean success) {
        iconView.setVisibility(VISIBLE);
        titleView.setTextColor(getResources().getColor(R.color.answer_item_text_result));
        markView.setAlpha(0f);
        if (success) {
            iconView.setImageResource(R.mipmap.answer_icon_right);
            markView.setImageResource(R.mipmap.answer_mark_right);
        } else {
            iconView.setImageResource(R.mipmap.answer_icon_wrong);
            markView.setImageResource(R.mipmap.answer_mark_wrong);
        }

        // 执行动画
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(markView, "Alpha", 0f, 1f);
        alphaAnimator.setDuration(125);
        ObjectAnimator scaleAniX1 = ObjectAnimator.ofFloat(markView, "ScaleX", 1.f, 1.05f);
        scaleAniX1.setDuration(125);
        ObjectAnimator scaleAniY1 = ObjectAnimator.ofFloat(markView, "ScaleY", 1.f, 1.05f);
        scaleAniY1.setDuration(125);
        ObjectAnimator scaleAniX2 = ObjectAnimator.ofFloat(markView, "ScaleX", 1.05f, 1.f);
        scaleAniX2.setDuration(125);
        ObjectAnimator scaleAniY2 = ObjectAnimator.ofFloat(markView, "ScaleY", 1.05f, 1.f);
        scaleAniY2.setDuration(125);

        // play/with ties both first scale animators to the alpha fade, and before makes the two
        // shrink-back animators start when the fade ends, giving a grow-then-settle pulse.
        animatorSet = new AnimatorSet();

        animatorSet.play(alphaAnimator).
                with(scaleAniX1).
                with(scaleAniY1).
                before(scaleAniX2).
                before(scaleAniY2);

        // Setting the duration on the set overrides every child's 125 ms, so each step lasts 250
        // ms and the whole run 500 ms.
        animatorSet.setDuration(250);

        // 播放动画
        animatorSet.start();
    }

    /**
     * The selected look reuses the correct-answer icon and mark without animating.
     */
    public void showSelected() {
        iconView.setVisibility(VISIBLE);
        iconView.setImageResource(R.mipmap.answer_icon_right);
        titleView.setTextColor(getResources().getColor(R.color.answer_item_text_result));
        markView.setImageResource(R.mipmap.answer_mark_right);
    }

    /**
     * Stops the mark animation so it does not keep running on a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
    }
}
