/*
 * Card that turns over to reveal backImage. flip rotates cardLayout to edge-on and hides it, then
 * rotates backImage in from edge-on and notifies CardAniListener. On low-performance devices it
 * swaps visibility at once and notifies immediately. Animators live in fields, so reset, a new
 * flip or detaching cancels them with their listeners removed first.
 */
package com.calnelor.education.answer.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.baselib.core.CacheFiles;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.core.DeviceUtils;
import com.calnelor.education.R;

public class CardAniView extends RelativeLayout {

    private ImageView backImage;
    private ImageView frontImage;
    private TextView titleView;
    private ConstraintLayout cardLayout;

    private ObjectAnimator flipOutAnimator;
    private ObjectAnimator flipInAnimator;

    /**
     * Public and also set through setCardAniListener; reset and detach set it to null, so it must
     * be set again after the view is reattached.
     */
    public CardAniListener listener;


    public CardAniView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CardAniView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void cancelAnimator(ObjectAnimator objectAnimator) {
        if (objectAnimator != null) {
            // Listeners go first: cancel also calls onAnimationEnd, which would start the second
            // half or call the listener.
            objectAnimator.removeAllListeners();
            objectAnimator.cancel();
        }
    }

    /**
     * Ends with showBack, so a freshly built card shows cardLayout and hides backImage.
     */
    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_answer_card, this, true);
        backImage = view.findViewById(R.id.back_image);
        frontImage = view.findViewById(R.id.boss_image);
        titleView = view.findViewById(R.id.title);
        cardLayout = view.findViewById(R.id.card_layout);
        showBack();
    }

    /**
     * Cancels both halves without their end callbacks, so neither the second half nor the listener
     * runs, then drops the listener.
     */
    public void reset(){
        cancelAnimator(flipOutAnimator);
        cancelAnimator(flipInAnimator);
        listener = null;
    }

    /**
     * Rotations are restored only when animations are used, because the low-performance path never
     * rotates.
     */
    public void showBack() {
        cardLayout.setVisibility(VISIBLE);
        backImage.setVisibility(GONE);

        if (!DeviceUtils.isLowPerformance()) {
            cardLayout.setRotationY(0f);
            backImage.setRotationY(90f);
        }
    }

    /**
     * Same loading as BossView.bindBoss but with an 88dp request width; an empty imageUrl keeps
     * the previous image.
     */
    public void bindCard(String title, String imageUrl) {
        titleView.setText(title);
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        if (CacheFiles.isCached(imageUrl)) {
            ImageLoader.loadLocalRound(getContext(), CacheFiles.getCacheFile(imageUrl), frontImage, CommonUtils.dp2px(6f));
        } else {
            String url = imageUrl + "?x-oss-process=image/resize,w_" + CommonUtils.dp2px(88f);
            ImageLoader.loadRounded(getContext(), url, frontImage, CommonUtils.dp2px(6f));
        }
    }

    public void flip() {
        cardLayout.setVisibility(VISIBLE);
        backImage.setVisibility(GONE);
        // skip the flip animation and show the result directly
        if (DeviceUtils.isLowPerformance()) {
            cardLayout.setVisibility(GONE);
            backImage.setVisibility(VISIBLE);
            if (listener != null) {
                listener.onAnimationEnd();
            }
            return;
        }

        // Resets both rotations so every flip starts from the same pose, even after an interrupted
        // one.
        cardLayout.setRotationY(0f);
        backImage.setRotationY(90f);
        // Cancelling the previous pair first keeps their listeners from starting a stale second
        // half or calling the listener twice.
        cancelAnimator(flipOutAnimator);
        cancelAnimator(flipInAnimator);

        flipOutAnimator = ObjectAnimator.ofFloat(cardLayout, "rotationY", 0, -90f);
        // 500 / 3 is integer division, so each half lasts 166 ms and a full flip about 332 ms.
        flipOutAnimator.setDuration(500 / 3);
        flipOutAnimator.setInterpolator(new AccelerateInterpolator());

        flipInAnimator = ObjectAnimator.ofFloat(backImage, "rotationY", 90f, 0f);
        flipInAnimator.setDuration(500 / 3);
        flipInAnimator.setInterpolator(new DecelerateInterpolator());

        // The card hides and the incoming half starts only when the outgoing half ends; backImage
        // then sits at 90 degrees, edge-on, so making it visible shows nothing until it rotates
        // in.
        flipOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cardLayout.setVisibility(GONE);
                flipInAnimator.start();
                backImage.setVisibility(VISIBLE);
            }
        });

        // The listener fires after the second half, once per completed flip; cancelled flips never
        // reach it because cancelAnimator removes listeners before cancelling.
        flipInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        flipOutAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
    }

    public void setCardAniListener(CardAniListener listener) {
        this.listener = listener;
    }


    /**
     * Called once when a flip finishes, and synchronously inside flip on low-performance devices.
     */
    public interface CardAniListener {
        void onAnimationEnd();
    }
}
