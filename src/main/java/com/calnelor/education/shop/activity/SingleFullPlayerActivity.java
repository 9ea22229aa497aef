/*
 * Plays one video full screen, starting from the VideoBean and start time passed in the intent
 * extras, and hands playback state back when it closes. A PlayerHelper drives playback and a
 * FullShopVodPlayerView shows it. Seek-bar, state-button and drag callbacks from the view all go
 * through the helper. Back, the screen-mode button and the helper's onFinish all lead to
 * finishWithResult. That method posts a VideoPlayEvent with the status and time reached, then
 * releases the helper and sets it to null, so callbacks that arrive later do nothing.
 */
package com.calnelor.education.shop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.calnelor.baselib.activity.BaseActivity;
import com.calnelor.education.R;
import com.calnelor.education.shop.view.FullShopVodPlayerView;
import com.calnelor.education.shop.view.PlayerHelper;
import com.calnelor.education.shop.view.VodPlayerInterface;
import com.calnelor.education.video.model.VideoBean;
import com.calnelor.education.video.model.VideoPlayEvent;
import com.calnelor.education.video.view.TouchTxCloudVideoView;

import org.greenrobot.eventbus.EventBus;

public class SingleFullPlayerActivity extends BaseActivity implements PlayerHelper.PlayerCallback {

    private VideoBean videoBean;

    private ImageView backButton;
    private FullShopVodPlayerView playerView;

    private PlayerHelper playHelper;
    /**
     * Taken from the bean's time. When that is 0, the first drag-seek fills it in from the helper.
     */
    private int duration;
    private int playTime;

    /**
     * Must run before initData, because initPlayer uses playerView.
     */
    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        playerView = findViewById(R.id.player_view);
    }

    /**
     * Without a video_bean extra this returns after creating the helper, so nothing plays. Back
     * still closes the screen and posts an event with a null bean.
     */
    private void initData() {
        playHelper = new PlayerHelper();
        playHelper.setCallback(this);
        videoBean = getIntent().getParcelableExtra("video_bean");
        if (videoBean == null) {
            return;
        }
        duration = (int) videoBean.time;
        playTime = getIntent().getIntExtra("play_time", 0);
        initPlayer();
        playHelper.setStartTime(playTime);
        // Playback goes on from where the inline player was.
        playHelper.play();
    }

    /**
     * Binds the view to the bean and gives the helper the view, the stream URL and the cover. Then
     * it wires the view's control and touch callbacks to the helper.
     */
    private void initPlayer() {
        playerView.setData(videoBean, 0);
        playHelper.init(playerView, videoBean.videoUrl, videoBean.cover);
        playerView.setVodPlayerInterface(new VodPlayerInterface() {
            @Override
            public void onVideoProgress(int progress) {

            }

            @Override
            public void onPlayerState(int state) {
                if (playHelper == null) {
                    return;
                }
                handlePlayerState(state);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (playHelper == null) {
                    return;
                }
                playHelper.setSeeking(true);
            }

            // The seeking flag stays set for the whole drag of the seek bar. The jump happens only
            // once, on release, to the bar's final progress.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (playHelper == null) {
                    return;
                }
                playHelper.setSeeking(false);
                playHelper.seekTo(seekBar.getProgress());
            }

            @Override
            public void onLockChanged(boolean locked) {

            }

            @Override
            public void onScreenClicked(int status) {
                // The screen-mode button leaves full screen, as back does.
                onBackPressed();
            }
        });
        playerView.setTxVideoListener(new TouchTxCloudVideoView.VideoTouchListener() {
            @Override
            public void onSingleTap() {
                playerView.onVideoClicked();
            }

            @Override
            public int getCurrentPosition() {
                return playerView.getCurProcess();
            }

            // A horizontal drag is turned into a target position. For example, progress 30, a 100
            // px drag on a 500 px bar and duration 200 give 30 + 100 / 500 * 200 = 70. The
            // division is done in float because distanceX is a float.
            @Override
            public void onSeek(int curProgress, float distanceX) {
                if (playHelper == null) {
                    return;
                }
                if(duration == 0) {
                    duration = playHelper.getDuration();
                }
                playHelper.setSeeking(true);
                // The horizontal drag distance is mapped to a time offset relative to the seek bar width
                int target = (int) (curProgress + distanceX / playerView.getSeekBarWidth() * duration);
                // A drag past either end is clamped to 0 or to duration.
                if (target < 0) {
                    target = 0;
                } else if (target >= duration) {
                    target = duration;
                }
                playHelper.seekTo(target);
                playerView.setProgress(target, duration);
                // The seeking flag is set and cleared inside this one call, around the jump and
                // the progress update.
                playHelper.setSeeking(false);
            }
        });
    }

    /**
     * Maps view state codes to helper actions: 0 and 5 play, 2 and 4 pause, 3 resumes. Any other
     * code is ignored.
     */
    private void handlePlayerState(int state) {
        switch (state) {
            case 0:
            case 5:
                playHelper.play();
                break;
            case 2:
            case 4:
                playHelper.pause();
                break;
            case 3:
                playHelper.resume();
                break;
        }
    }

    @Override
    public void onFinish() {
        finishWithResult();
    }

    /**
     * Does not call super. finishWithResult calls finish() itself after posting the event.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_full_player);
        getWindow().setStatusBarColor(getResources().getColor(R.color.c_151515));
        initViews();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playHelper != null) {
            playHelper.pause();
        }
    }

    /**
     * The status and current time must be read before release(), since the helper is discarded
     * right after.
     */
    public void finishWithResult() {
        // A second call (the helper's finish, then back) finds the helper released: nothing to post.
        if (playHelper == null) {
            return;
        }
        VideoPlayEvent event = new VideoPlayEvent();
        event.bean = videoBean;
        event.status = playHelper.getStatus();
        event.cur_time = playHelper.getCurrentTime();
        EventBus.getDefault().post(event);
        if (playHelper != null) {
            // Nulling the helper makes the null checks in the view callbacks and in onPause skip
            // any work after this point.
            playHelper.release();
            playHelper = null;
        }
        finish();
    }

}
