/*
 * Shows the end-of-video reward card: a coin animation, a "+amount" label, a coin balance that
 * counts up, and three choices (portrait, landscape, no) plus a close button, all reported to a
 * PlayerEventListener. showReward sets the amount and reveals the labels after 140 ms, which
 * starts a 5-second countdown whose end dismisses the card. Meanwhile a shared Handler drives a
 * ticker that raises the shown balance one coin per 100 ms and, for a positive amount, saves the
 * new total to UserPrefs. playRewardEntrance separately fades in the mask and banner and plays
 * fireworks. Detaching cancels the countdown and every pending Handler post.
 */
package com.calnelor.education.video.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.calnelor.baselib.prefs.UserPrefs;
import com.calnelor.education.R;
import com.calnelor.education.event.CoinUpdateModel;
import com.calnelor.education.listener.AnimationEndListener;
import com.calnelor.education.callback.video.PlayerEventListener;

import org.greenrobot.eventbus.EventBus;

/**
 * video End 页面奖励卡片
 */
public class VideoRewardCardView extends LinearLayout implements View.OnClickListener {


    private LottieAnimationView mainAnimation;
    private TextView rewardTextView;
    private TextView countdownText;
    private LinearLayout topRewardLayout;
    private LinearLayout rightRewardLayout;
    private LinearLayout leftRewardLayout;
    private View closeView;

    /**
     * Set by startCountdown and cleared by cancelCountdown, so a repeated cancel finds nothing to
     * stop.
     */
    private CountDownTimer countDownTimer;
    /**
     * Receives the three choices and the timeout; each call to it is null-checked, so a card with
     * no listener ignores them.
     */
    private PlayerEventListener endListener;
    public RewardCardsFrontView frontCardLeft;
    public RewardCardsFrontView frontCardCenter;
    public RewardCardsFrontView frontCardRight;
    public LottieAnimationView glowAnimation;
    public LottieAnimationView lightAnimation;
    public LottieAnimationView smallCoinAnimation;
    public LottieAnimationView coinAnimation;
    public TextView coinCountText;
    public TextView bonusTextView;
    public LottieAnimationView fireworksAnimation;
    private View maskView;
    public TextView rewardBanner;
    private LinearLayout bottomLayout;
    /**
     * Amount from the latest showReward; the ticker reads it both for its target and for the
     * amount it saves.
     */
    private int rewardAmount;
    /**
     * Balance currently shown; seeded from UserPrefs in initViews and raised by one on each tick.
     */
    private int displayedCoins;
    /**
     * Created with the view, so it posts to the looper of the thread that constructs it;
     * onDetachedFromWindow sets it to null and revealRewardViews recreates it.
     */
    private Handler handler = new Handler();

    // Counts the displayed coins up to the new total, then stores the reward
    private Runnable coinTicker = new Runnable() {
        @Override
        public void run() {
            displayedCoins++;
            // The target is re-read from UserPrefs on each tick and holds steady, because the
            // stored balance changes only in the else branch. Example: stored 50, reward 3: the
            // ticks show 51 and 52 and repost, and the third shows 53 and ends.
            if (displayedCoins < UserPrefs.getCoins() + rewardAmount) {
                handler.postDelayed(this, 100);
            } else {
                // Drops any other queued copy of this ticker so the count ends here.
                handler.removeCallbacks(coinTicker);
                // Only a positive amount is saved, and only once, when the count reaches the
                // target.
                if (rewardAmount>0){
                    UserPrefs.setCoins(UserPrefs.getCoins()+rewardAmount);
                    EventBus.c().l(new CoinUpdateModel());
                }

            }
            // Runs on every tick, the last one included, so the final total is what stays on
            // screen.
            coinCountText.setText(String.valueOf(displayedCoins));
        }
    };

    /**
     * Called before each new animation asset is assigned, and on detach for the main view; a null
     * view is skipped.
     */
    private void resetAnimation(LottieAnimationView animationView) {
        if (animationView != null) {
            animationView.u();
            animationView.f();
        }
    }

    public VideoRewardCardView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {

        // Inflates into this view itself, so view.findViewById and findViewById search the same
        // tree. The shown count and displayedCoins both start from the stored balance, so the
        // ticker counts up from it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.video_heart_list_item, this);
        closeView = view.findViewById(R.id.close_iv);
        mainAnimation = view.findViewById(R.id.video_ok_view);
        rewardTextView = view.findViewById(R.id.reward_tv);
        countdownText = view.findViewById(R.id.counter_size_tv);
        topRewardLayout = view.findViewById(R.id.ok_portrait_layout);
        rightRewardLayout = view.findViewById(R.id.ok_land_layout);
        leftRewardLayout = view.findViewById(R.id.ok_no_layout);

        frontCardLeft = findViewById(R.id.left_bottom_item);
        frontCardCenter = findViewById(R.id.center_bottom_item);
        frontCardRight = findViewById(R.id.right_bottom_item);
        glowAnimation = findViewById(R.id.bottom_mask_view);
        lightAnimation = findViewById(R.id.big_light_view);
        coinCountText = findViewById(R.id.coint_view);
        smallCoinAnimation = findViewById(R.id.small_coint_view);
        coinAnimation = findViewById(R.id.coint_view_anim);
        bonusTextView = findViewById(R.id.bonous_count_view);
        fireworksAnimation = findViewById(R.id.confetti_view);
        maskView = findViewById(R.id.view2);
        rewardBanner = findViewById(R.id.congue_view);
        bottomLayout = findViewById(R.id.bottom_group_layout);
        coinCountText.setText(String.valueOf(UserPrefs.getCoins()));
        displayedCoins = UserPrefs.getCoins();

        // All four clickable views route to onClick, which tells them apart by ID.
        topRewardLayout.setOnClickListener(this);
        rightRewardLayout.setOnClickListener(this);
        leftRewardLayout.setOnClickListener(this);
        closeView.setOnClickListener(this);

    }

    /**
     * Recreates the Handler if a detach has nulled it, then posts the reveal 140 ms ahead. When
     * the reveal runs, it fades the banner in over 140 ms, shows the reward label and the bottom
     * choices, and starts the countdown, so the 5 seconds are counted from the reveal and not from
     * showReward.
     */
    private void revealRewardViews() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator alpha = ObjectAnimator.ofFloat(rewardBanner, "Alpha", 0f, 1f);
                alpha.setDuration(140);
                alpha.start();
                rewardBanner.setVisibility(VISIBLE);
                rewardTextView.setVisibility(VISIBLE);
                bottomLayout.setVisibility(VISIBLE);
                startCountdown();
            }
        }, 140);
    }

    /**
     * Shared by both showReward modes, which each pass the view they make visible.
     */
    private void playCoinAnimation(LottieAnimationView lottieAnimationView) {
        resetAnimation(lottieAnimationView);
        lottieAnimationView.setAnimation("coin_anim.json");
        lottieAnimationView.t();
    }

    /**
     * Cancels any running timer first, so two timers never overlap. Ticks come about once a
     * second, and onTick prints whole seconds left by truncating, so 4990 ms shows "4s". When the
     * 5 s run out, it reports onDismiss(3), the same call that the no and close choices make.
     */
    private void startCountdown() {
        cancelCountdown();
        countDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onFinish() {
                if (endListener != null) {
                    endListener.onDismiss(3);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                countdownText.setText(String.format("%ds", millisUntilFinished / 1000));
            }
        };
        countDownTimer.start();
    }

    private void playFireworks() {
        resetAnimation(fireworksAnimation);
        fireworksAnimation.setAnimation("fireworks_anim.json");
        // The end listener hides the fireworks view once its animation finishes.
        fireworksAnimation.addAnimatorListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fireworksAnimation.setVisibility(View.GONE);
            }
        });
        fireworksAnimation.t();
    }

    private void playSmallCoin() {
        resetAnimation(smallCoinAnimation);
        smallCoinAnimation.setAnimation("small_coin_anim.json");
        smallCoinAnimation.t();
    }

    /**
     * Nulling the field makes a second call do nothing; onClick, startCountdown and
     * onDetachedFromWindow call it too.
     */
    public void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_portrait_layout:
                // Each choice cancels the countdown first, so its onFinish cannot also send
                // onDismiss. The close view dismisses the card as "no" does.
                cancelCountdown();
                if (endListener != null) {
                    endListener.onPlayPortrait(3);
                }
                break;
            case R.id.ok_land_layout:
                cancelCountdown();
                if (endListener != null) {
                    endListener.onPlayLandscape(3);
                }
                break;
            case R.id.close_iv:
            case R.id.ok_no_layout:
                cancelCountdown();
                if (endListener != null) {
                    endListener.onDismiss(3);
                }
                break;
        }
    }

    /**
     * Stops what the view scheduled: the main animation, the countdown, and every pending Handler
     * post, including the coin ticker, the reveal and the banner fade-out. If this happens before
     * the ticker finishes, this view does not save the reward.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        resetAnimation(mainAnimation);
        cancelCountdown();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.removeCallbacks(coinTicker);
            handler = null;
        }
    }

    /**
     * 展示奖励
     */
    public void showReward(int mode, int amount) {
        // Returns early if the inflated layout lacks either label.
        if (rewardTextView == null || bonusTextView == null) {
            return;
        }
        this.rewardAmount = amount;

        rewardTextView.setVisibility(View.GONE);
        if (mode == 0) {
            bonusTextView.setText("+" + amount);
            coinAnimation.setVisibility(View.VISIBLE);
            bonusTextView.setVisibility(View.GONE);
            mainAnimation.setVisibility(View.INVISIBLE);
            playCoinAnimation(coinAnimation);
        } else {
            rewardTextView.setText("+" + amount);
            mainAnimation.setVisibility(View.VISIBLE);
            coinAnimation.setVisibility(View.GONE);
            bonusTextView.setVisibility(View.GONE);
            playCoinAnimation(mainAnimation);
        }

        // Must come before the post below, because it recreates handler when a detach has nulled
        // it. Timeline: at 70 ms the balance gets its coin background and the small coin plays; at
        // 140 ms the labels appear and the countdown starts; the first tick lands at 170 ms.
        revealRewardViews();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                coinCountText.setBackgroundResource(R.mipmap.ui_card_bg_coins);
                playSmallCoin();
                handler.postDelayed(coinTicker, 100);
            }
        }, 70);


    }

    public VideoRewardCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoRewardCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The listener is read only when a choice is made or the countdown ends, so it may be set
     * after showReward.
     */
    public void setVideoEndListener(PlayerEventListener endListener) {
        this.endListener = endListener;
    }

    /**
     * View 进入
     */
    public void playRewardEntrance() {
        // Fades the mask to 0.8 alpha over 190 ms while the banner shrinks from double size and
        // fades in. When that set ends, fireworks play, and 1 s later the banner fades out over
        // 590 ms; revealRewardViews fades it in again.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(maskView, "Alpha", 0f, 0.8f);
        alpha.setDuration(190);
        alpha.start();
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator rewardAlpha = ObjectAnimator.ofFloat(rewardBanner, "Alpha", 0f, 1f);
        ObjectAnimator rewardY = ObjectAnimator.ofFloat(rewardBanner, "scaleY", 2f, 1f);
        ObjectAnimator rewardX = ObjectAnimator.ofFloat(rewardBanner, "scaleX", 2f, 1f);
        animatorSet.setDuration(190);
        animatorSet.playTogether(rewardAlpha, rewardY, rewardX);
        animatorSet.addListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                playFireworks();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ObjectAnimator rewardAlphaIn2 = ObjectAnimator.ofFloat(rewardBanner, "Alpha", 1f, 0f);
                        rewardAlphaIn2.setDuration(590);
                        rewardAlphaIn2.start();
                    }
                }, 1000);

            }
        });
        animatorSet.start();

    }
}
