/*
 * Shows one card passed in the intent as a Parcelable under "card_data": a cover sized from the
 * screen height, the name, type and rarity names, the explanation, and a play button when the card
 * has audio. onCreate must run initViews before loadCardData, which writes into those views and
 * finishes the screen when no card is given. A play tap prepares the audio asynchronously; once it
 * is ready, playback starts along with a looping imageLevel animation on the play button, and
 * completion stops both. onDestroy releases the player and resets the button.
 */
package com.calnelor.education.mine.activity;

import android.animation.ObjectAnimator;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.baselib.activity.BaseActivity;
import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.core.Logger;
import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.education.R;
import com.calnelor.education.mine.model.CardsData;
import com.calnelor.education.util.CardResources;

import java.io.IOException;

public class CardsDetalActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private ImageView coverImage;
    private ImageView playButton;
    private TextView nameView;
    private TextView typeView;
    private TextView explainView;
    private TextView rareView;
    private CardsData cardData;
    private MediaPlayer mediaPlayer;
    private ObjectAnimator rotateAnimator;
    /**
     * True from the start of preparation until completion or a failed setDataSource, so taps while
     * the audio is loading or playing are ignored.
     */
    private boolean isPlaying = false;
    private void initViews() {
        backButton = findViewById(R.id.back_button);
        coverImage = findViewById(R.id.cover_image);
        nameView = findViewById(R.id.name_view);
        typeView = findViewById(R.id.type_view);
        rareView = findViewById(R.id.rare_view);
        playButton = findViewById(R.id.play_button);
        explainView = findViewById(R.id.explain_view);
        backButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
    }
    private void loadCardData() {
        cardData = getIntent().getParcelableExtra("card_data");
        if(cardData == null) {
            finish();
            // mediaPlayer stays null on this path; releasePlayer checks for that.
            return;
        }
        if (TextUtils.isEmpty(cardData.audio_path)) {
            playButton.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.VISIBLE);
        }
        mediaPlayer = new MediaPlayer();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) coverImage.getLayoutParams();
        // The card image keeps a 192:269 aspect ratio
        layoutParams.height = AppGlobals.screenHeight - CommonUtils.dp2px(106);
        // The product is taken before dividing so integer division drops only the final fraction:
        // a 1076 px height gives 1076 * 192 / 269 = 768 px width.
        layoutParams.width = layoutParams.height * 192/269;
        coverImage.setLayoutParams(layoutParams);
        // The query parameter asks the image host for a copy resized to the displayed width;
        // card_default is shown if loading fails.
        ImageLoader.loadRoundedWithError(this, cardData.img_path + "?x-oss-process=image/resize,w_" + layoutParams.width, coverImage, CommonUtils.dp2px(30), R.mipmap.card_default);
        nameView.setText(cardData.name);
        String type = CardResources.getCardTypeName(cardData.type);
        typeView.setText(type);
        String rare = CardResources.getRankName(cardData.rare);
        rareView.setText(rare);
        explainView.setText(cardData.explain);
    }
    private void playAudio(String audioPath) {
        if (TextUtils.isEmpty(audioPath)) {
           return;
        }
        if (isPlaying) {
            return;
        }
        try {
            isPlaying = true;
            // reset returns the player to its idle state so the same instance can take a new data
            // source on every play.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    Logger.log("yunli", "onPrepared");
                    mediaPlayer.start();
                    startRotateAnimation();
                }
            });
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    Logger.log("yunli", "onCompletion");
                    cancelAnimator(rotateAnimator);
                    playButton.setImageResource(R.mipmap.start);
                    // Clearing the flag here is what lets the next tap play again.
                    isPlaying = false;
                }
            });
        } catch (IOException e) {
            // A failed data source clears the flag so a later tap can retry.
            isPlaying = false;
            e.printStackTrace();
        }
    }
    private void startRotateAnimation() {
        playButton.setImageResource(R.drawable.stop);
        // imageLevel runs from 1 to 28 every 1176 ms, which is 42 ms per level, and repeats until
        // cancelled.
        rotateAnimator = ObjectAnimator.ofInt(playButton, "imageLevel",1, 28);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(1176);
        rotateAnimator.start();
    }
    private void releasePlayer() {
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.play_button:
                if (cardData != null) {
                    playAudio(cardData.audio_path);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_detail);
        initViews();
        loadCardData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends playback, the button animation and the playing flag together when the screen goes
        // away.
        releasePlayer();
        cancelAnimator(rotateAnimator);
        playButton.setImageResource(R.mipmap.start);
        isPlaying = false;
    }
}
