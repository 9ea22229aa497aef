/*
 * Reward overlay shown after a video. showReward fills a coin line and a horizontal row of reward
 * cards from RewardModel.RewardData, then starts a 5 s countdown. The timeout and all four buttons
 * report to PlayerEventListener with the fixed type 3 rather than a stored type. Each button
 * cancels the timer before reporting, and detaching from the window also cancels it, so the
 * timeout never fires after a click or removal.
 */
package com.calnelor.education.video.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnelor.education.R;
import com.calnelor.education.mine.model.CardsData;
import com.calnelor.education.player.PlayerEventListener;
import com.calnelor.education.video.adapter.VideoRewardAdapter;
import com.calnelor.education.video.model.RewardModel;

import java.util.ArrayList;
import java.util.List;

public class VideoRewardView extends LinearLayout implements View.OnClickListener {
    private TextView coinText;
    private TextView countdownText;
    private RecyclerView cardsRecycler;
    private LinearLayout coinLayout;

    private LinearLayout exitLayout;
    private LinearLayout shareLayout;
    private LinearLayout playNextLayout;
    private View closeView;

    /**
     * Null when no countdown is running. It is cleared by cancelCountdown.
     */
    private CountDownTimer countDownTimer;
    private PlayerEventListener endListener;
    private VideoRewardAdapter adapter;

    /**
     * Starts empty. showReward replaces it with the response's own list before the adapter is
     * created or updated.
     */
    private List<CardsData> cards = new ArrayList<>();

    public VideoRewardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoRewardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_reward, this);
        coinText = view.findViewById(R.id.text_coin);
        coinLayout = view.findViewById(R.id.layout_coin);
        cardsRecycler = view.findViewById(R.id.recycler_card);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Horizontal orientation lays the cards out as one sideways-scrolling row.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        cardsRecycler.setLayoutManager(layoutManager);

        countdownText = view.findViewById(R.id.text_countdown);
        playNextLayout = view.findViewById(R.id.layout_next);
        exitLayout = view.findViewById(R.id.layout_exit);
        shareLayout = view.findViewById(R.id.layout_share);

        closeView = view.findViewById(R.id.image_close);

        playNextLayout.setOnClickListener(this);
        exitLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);

        closeView.setOnClickListener(this);
    }

    private void startCountdown() {
        // Cancelling first means a second showReward restarts at 5 s instead of leaving two timers
        // that would each report onPlayNext(3).
        cancelCountdown();
        countDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds by integer division, e.g. 2600 ms left shows "2s".
                countdownText.setText(String.format("%ds", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // The timeout reports onPlayNext(3), the same callback as the next button.
                if (endListener != null) {
                    endListener.onPlayNext(3);
                }
            }
        };
        countDownTimer.start();
    }

    private void updateCards() {
        // The adapter is created on the first call and reused afterwards. A later showReward swaps
        // the items instead of attaching a new adapter to the RecyclerView.
        if (adapter == null) {
            adapter = new VideoRewardAdapter(cards);
            cardsRecycler.setAdapter(adapter);
        } else {
            adapter.setItems(cards);
        }
    }

    public void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Nulling the field makes a second cancel do nothing.
            countDownTimer = null;
        }
    }

    public void showReward(RewardModel.RewardData data) {
        // data must be non-null. Its cards are read even when coinText is null, which skips only
        // the coin part.
        if (coinText != null) {
            // A coin count of 0 hides the whole coin row rather than showing zero coins.
            if (data.coin == 0) {
                coinLayout.setVisibility(GONE);
            } else {
                coinLayout.setVisibility(VISIBLE);
                // Uses a literal replace instead of String.format, so only the exact %s token is
                // filled, e.g. 20 coins puts "20" in place of %s.
                coinText.setText(getContext().getString(R.string.coin_n).replace("%s", data.coin + ""));
            }
        }
        this.cards = data.cards;
        updateCards();
        // The countdown starts only after the coins and cards are filled, so the 5 s begin with
        // the content already shown.
        startCountdown();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_next:
                // Each button cancels before reporting, so the timeout cannot follow with a second
                // onPlayNext.
                cancelCountdown();
                if (endListener != null) {
                    endListener.onPlayNext(3);
                }
                break;
            case R.id.layout_exit:
                cancelCountdown();
                if (endListener != null) {
                    endListener.onExit(3);
                }
                break;
            case R.id.layout_share:
                cancelCountdown();
                if (endListener != null) {
                    endListener.onReplay(3);
                }
                break;
            case R.id.image_close:
                cancelCountdown();
                if (endListener != null) {
                    endListener.onClose(3);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a pending timeout from reporting onPlayNext(3) after the overlay has left the
        // window.
        cancelCountdown();
    }

    /**
     * May be null. The timeout and clicks then only cancel the timer.
     */
    public void setVideoEndListener(PlayerEventListener endListener) {
        this.endListener = endListener;
    }
}
