/*
 * Drives remote playback on a cast receiver through the Lelink source SDK, for one section chosen
 * from a list. It starts media at a given section and offset, toggles pause and resume, seeks and
 * stops, and shows the status, device name and a time bar. SDK callbacks store state in fields and
 * post messages to PlayerHandler, which updates the views and forwards events to
 * ScreenControlListener on the thread that built the view. Callers must call setData and
 * setIProjectScreenControlListener before startPlay or any click. The player listener is
 * registered only while the view is attached.
 */
package com.calnelor.education.video.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hpplay.sdk.source.api.INewPlayerListener;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.bean.CastBean;
import com.hpplay.sdk.source.bean.MediaAssetBean;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.calnelor.baselib.util.LogUtils;
import com.calnelor.education.R;
import com.calnelor.education.projection.manager.ProjectionManager;
import com.calnelor.education.video.model.SectionData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProjectScreenControlView extends LinearLayout implements View.OnClickListener {
    private TextView statusText;
    private TextView deviceText;
    private TextView stopButton;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView nextButton;
    private SeekBar seekBar;
    private ImageView playPauseButton;
    private ScreenControlListener listener;
    /**
     * Index into sections of the item being cast. It is reported back through the listener on
     * stop, next and completion.
     */
    private int sectionIndex = 0;
    /**
     * Created during construction, so this Handler binds to the Looper of the thread building the
     * view. All view updates go through it.
     */
    private PlayerHandler handler = new PlayerHandler();
    private List<SectionData> sections = new ArrayList<>();
    /**
     * Playback offset, written by setData, setPlayPosition, the seek bar and SDK position updates.
     * It is used as the start offset for startPlay and shown as mm:ss.
     */
    private int position;
    private int duration;
    private LelinkServiceInfo serviceInfo;
    // set by playerListener: 0 loading, 2 playing, 3 paused, 5 stopped, 7 completed
    private int playState;
    /**
     * True from the start of a drag until a delayed message clears it. While it is true, SDK
     * position updates are ignored.
     */
    private boolean seeking = false;

    public ProjectScreenControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProjectScreenControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View root = LayoutInflater.from(getContext()).inflate(2131493069, this, true);
        bindViews(root);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so a view attached again listens again.
        ProjectionManager.getInstance().addPlayerListener(playerListener);
    }


    private void bindViews(View root) {
        statusText = root.findViewById(R.id.tv_playing_status);
        deviceText = root.findViewById(R.id.tv_device);
        stopButton = root.findViewById(R.id.tv_stop);
        currentTimeText = root.findViewById(R.id.tv_time_now);
        totalTimeText = root.findViewById(R.id.tv_time_total);
        nextButton = root.findViewById(R.id.tv_next_video);
        seekBar = root.findViewById(R.id.seekbar);
        playPauseButton = root.findViewById(R.id.iv_play_pause);

        stopButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        deviceText.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override


            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This also fires when updateProgress sets progress from code, so position is
                // copied from the bar in both cases and the label follows the thumb while
                // dragging.
                position = progress;
                updateTimeText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek is sent on release, but seeking stays true for another 500 ms. Position
                // updates sent before the receiver applies the seek therefore do not pull the
                // thumb back.
                position = seekBar.getProgress();
                LelinkSourceSDK.getInstance().seekTo(position);
                Message message = handler.obtainMessage();
                message.what = 4;
                handler.sendMessageDelayed(message, 500);
            }
        });
    }


    private void togglePlay() {
        // Loading, stopped and completed all restart from the current section and position rather
        // than resuming. The playing states pause, paused resumes, and any other state does
        // nothing.
        if (playState == 0 || playState == 5 || playState == 7) {
            startPlay();
        } else if (playState == 2 || playState == 4) {
            LelinkSourceSDK.getInstance().pause();
        } else if (playState == 3) {
            LelinkSourceSDK.getInstance().resume();
        }
    }


    private void updatePlayButton() {
        // Only the playing state shows the first icon. Every other state, loading included, shows
        // the second.
        if (playState == 2) {
            playPauseButton.setImageResource(2131558675);
        } else {
            playPauseButton.setImageResource(2131558676);
        }
    }

    private void updateProgress() {
        // Max is set before progress so the new progress is not clamped against an older, smaller
        // duration.
        seekBar.setMax(duration);
        seekBar.setProgress(position);
    }

    @Override
    public void onClick(View v) {
        // listener is dereferenced without a check here, so it must be set before any of these
        // views can be clicked.
        switch (v.getId()) {
            case R.id.tv_device:
                listener.onDeviceClick();
                break;
            case R.id.iv_play_pause:
                togglePlay();
                break;
            case R.id.tv_stop:
                // After stopping, the caller receives the section index and the last known
                // position.
                LelinkSourceSDK.getInstance().stopPlay();
                listener.onStopPlay(sectionIndex, position);
                break;
            case R.id.tv_next_video:
                listener.onNextClick(sectionIndex);
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The player listener is unregistered first, then pending messages are dropped so none
        // reach the views after detach. The handler is kept for a later attach and seek release.
        ProjectionManager.getInstance().removePlayerListener(playerListener);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Stores the list reference along with the index, target device and start offset. Nothing is
     * sent to the receiver until startPlay.
     */
    public void setData(List<SectionData> list, int index, LelinkServiceInfo serviceInfo, int position) {
        this.sections = list;
        this.sectionIndex = index;
        this.serviceInfo = serviceInfo;
        this.position = position;
    }

    public void setIProjectScreenControlListener(ScreenControlListener listener) {
        this.listener = listener;
    }


    /**
     * Builds the play request from the current section's video_path, the stored start offset and
     * the target device, then hands it to the SDK. Results come back asynchronously through
     * playerListener. sectionIndex must be a valid index into sections.
     */
    public void startPlay() {
        LelinkPlayerInfo info = new LelinkPlayerInfo();
        info.setUrl(sections.get(sectionIndex).video_path);

        info.setType(102);

        MediaAssetBean mediaAssetBean = new MediaAssetBean();
        info.setMediaAsset(mediaAssetBean);
        info.setStartPosition(position);

        info.setLelinkServiceInfo(serviceInfo);
        LelinkSourceSDK.getInstance().startPlayMedia(info);
        LogUtils.d("devtag", "startPlay startPlayMedia end:");
    }

    /**
     * Only records the next section and offset, which a following startPlay uses.
     */
    public void setPlayPosition(int index, int position) {
        this.sectionIndex = index;
        this.position = position;
    }

    public void updateTimeText() {
        if (currentTimeText != null) {
            // The value is read as seconds and hours are dropped: 3725 gives 3725 % 3600 = 125,
            // shown as 02:05. The fixed locale keeps the output independent of the device locale.
            currentTimeText.setText(String.format(Locale.CHINA, "%02d:%02d", (position % 3600) / 60, (position % 3600) % 60));
        }
        if (totalTimeText != null) {
            // The total uses the same minutes:seconds rule with a leading slash, so 5400 gives
            // 5400 % 3600 = 1800, shown as /30:00.
            totalTimeText.setText(String.format(Locale.CHINA, "/%02d:%02d", (duration % 3600) / 60, (duration % 3600) % 60));
        }
    }

    class PlayerHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // what 1 carries a play state in arg1, 2 asks for a progress refresh from the fields,
            // 3 reports a cast error, and 4 ends the hold after a seek.
            if (msg.what == 1) {
                // The state this message was sent for, not a later one the SDK thread has set.
                playState = msg.arg1;
                if (playState == 0) {
                    statusText.setText(2131755318);
                } else if (playState == 2) {
                    // Replaces the text pm in the string resource with the receiver's name.
                    // serviceInfo must already have been set by setData.
                    statusText.setText(getContext().getString(2131755317).replace("pm", serviceInfo.getName()));
                    updatePlayButton();
                    listener.onStart();
                } else if (playState == 3) {
                    updatePlayButton();
                    listener.onPause();
                } else if (playState == 7) {
                    // Completion is reported with the full duration as the position, before the
                    // icon is reset.
                    listener.onPlayCompleted(sectionIndex, duration);
                    updatePlayButton();

                } else if (playState == 5) {
                    updatePlayButton();
                    listener.onStop();
                }
            } else if (msg.what == 2) {
                updateProgress();
                updateTimeText();
            } else if (msg.what == 3) {
                listener.onCastError();
            } else if (msg.what == 4) {
                seeking = false;
            }
        }
    }

    /**
     * Each state callback writes playState and also passes it in arg1, so the handler applies
     * states in the order they were posted.
     */
    private final INewPlayerListener playerListener = new INewPlayerListener() {
        @Override
        public void onStart(CastBean castBean) {
            playState = 2;
            Message message = handler.obtainMessage();
            message.what = 1;
            message.arg1 = playState;
            handler.sendMessage(message);
        }

        @Override
        public void onLoading(CastBean castBean) {
            playState = 0;
            Message message = handler.obtainMessage();
            message.what = 1;
            message.arg1 = playState;
            handler.sendMessage(message);
        }

        @Override
        public void onPause(CastBean castBean) {
            playState = 3;
            Message message = handler.obtainMessage();
            message.what = 1;
            message.arg1 = playState;
            handler.sendMessage(message);
        }

        @Override
        public void onCompletion(CastBean castBean, int i) {
            playState = 7;
            Message message = handler.obtainMessage();
            message.what = 1;
            message.arg1 = playState;
            handler.sendMessage(message);
        }

        @Override
        public void onError(CastBean castBean, int i, int i1) {
            // Only this single error code is forwarded; every other error is ignored here.
            if (i1 == 211055) {
                Message message = handler.obtainMessage();
                message.what = 3;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onInfo(CastBean castBean, int i, int i1) {

        }

        @Override
        public void onInfo(CastBean castBean, int i, String s) {

        }


        @Override
        public void onStop(CastBean castBean) {
            playState = 5;
            Message message = handler.obtainMessage();
            message.what = 1;
            message.arg1 = playState;
            handler.sendMessage(message);
        }

        @Override
        public void onSeekComplete(CastBean castBean, int i) {

        }

        @Override
        public void onVolumeChanged(CastBean castBean, float v) {

        }


        @Override
        public void onPositionUpdate(CastBean castBean, long totalDuration, long currentPosition) {
            // Updates are dropped while the user drags and during the hold after release.
            if (seeking) {
                return;
            }

            // These fields are written on the SDK's thread and read by the handler on the view's
            // thread. The message only signals that new values exist. Both long values are
            // narrowed to int.
            duration = (int) totalDuration;
            position = (int) currentPosition;
            Message message = handler.obtainMessage();
            message.what = 2;
            handler.sendMessage(message);
        }
    };


    /**
     * Every method here is called either from a click or from PlayerHandler, never directly from
     * an SDK callback.
     */
    public interface ScreenControlListener {
        void onDeviceClick();

        void onNextClick(int index);

        void onStopPlay(int index, int position);

        void onCastError();

        void onPlayCompleted(int index, int duration);

        void onStart();

        void onPause();

        void onStop();

    }
}
