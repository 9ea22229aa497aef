/*
 * Fills a non-cancellable result dialog from the boss and the answer data, and hands every button
 * press and the coin reward to one callback. The dialog never dismisses itself: the callback
 * decides whether to close, move on or retry. The callback field is read at click time, so
 * setCallback may be called before or after show.
 */
package com.calnelor.education.answer.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.education.R;
import com.calnelor.education.answer.model.AnswerQuestionModel;
import com.calnelor.education.answer.model.BossData;

/**
 * The won fight: the boss, the coins added, the answers given, the curriculum's progress and the
 * time taken; next boss, retry and close go to the callback. Once shown, coins above zero are
 * announced to the callback (its coin sound).
 */
public class AnswerResultDialog extends Dialog {

    private final BossData boss;
    private final AnswerQuestionModel.AnswerQuestionData data;
    private final long seconds;
    /**
     * May stay null. Every use checks for it, and with no callback the buttons do nothing.
     */
    private AnswerResultCallback callback;

    public AnswerResultDialog(Context context, BossData boss, AnswerQuestionModel.AnswerQuestionData data, long seconds) {
        super(context, R.style.AnswerDialog);
        this.boss = boss;
        this.data = data;
        this.seconds = seconds;
    }

    public void setCallback(AnswerResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_answer_result);
        // Back presses and outside touches are ignored, so the three buttons are the only way out.
        setCancelable(false);
        ImageLoader.loadRounded(getContext(), boss.image, (ImageView) findViewById(R.id.iv_result_boss), CommonUtils.dp2px(6f));
        ((TextView) findViewById(R.id.tv_result_msg)).setText(data.msg);
        final TextView coinText = findViewById(R.id.tv_result_coin);
        // The format strings receive data.cron, data.total_count, data.rate and the elapsed
        // seconds as their arguments.
        coinText.setText(getContext().getString(R.string.answer_result_coin, data.cron));
        ((TextView) findViewById(R.id.tv_result_count)).setText(getContext().getString(R.string.answer_result_count, data.total_count));
        ((TextView) findViewById(R.id.tv_result_rate)).setText(getContext().getString(R.string.answer_result_rate, data.rate));
        ((TextView) findViewById(R.id.tv_result_time)).setText(getContext().getString(R.string.answer_result_time, seconds));
        findViewById(R.id.btn_result_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onClose();
            }
        });
        findViewById(R.id.btn_result_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onNextBoss();
            }
        });
        findViewById(R.id.btn_result_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onRetry();
            }
        });
        if (data.cron > 0) {
            // The 300 ms delay runs on the coin text's message queue. The isShowing check skips
            // the reward if the dialog was dismissed in the meantime, and a zero or negative coin
            // count never schedules it.
            coinText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (callback != null && isShowing()) callback.onCoinReward();
                }
            }, 300);
        }
    }

    public interface AnswerResultCallback {
        void onClose();

        void onNextBoss();

        void onRetry();

        void onCoinReward();
    }
}
