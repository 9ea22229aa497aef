/*
 * Inflates the answer card layout into this RelativeLayout and looks up its back image, boss
 * image, title and card layout as local variables only. On detach it cancels its two flip animator
 * fields through cancelAnimator.
 */
package com.calnelor.education.answer.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calnelor.education.R;

public class BossCardView extends RelativeLayout {

    private ObjectAnimator flipOutAnimator;
    private ObjectAnimator flipInAnimator;

    public BossCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BossCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Unlike CardAniView, cancel runs before removeAllListeners here, so any attached listeners
     * still receive their cancel and end callbacks.
     */
    private void cancelAnimator(ObjectAnimator objectAnimator) {
        if (objectAnimator != null) {
            objectAnimator.cancel();
            objectAnimator.removeAllListeners();
        }
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_answer_card, this, true);
        ImageView backImage = view.findViewById(R.id.back_image);
        ImageView frontImage = view.findViewById(R.id.boss_image);
        TextView titleView = view.findViewById(R.id.title);
        ConstraintLayout cardLayout = view.findViewById(R.id.card_layout);
    }


    /**
     * Detach cancels both animators; null fields are skipped.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimator(flipOutAnimator);
        cancelAnimator(flipInAnimator);
    }
}
