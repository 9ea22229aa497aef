/*
 * Plays the video sections of one course module and records how far each was watched. initPlayer
 * reads the curriculum, module and chosen index from the Intent and asks the presenter for the
 * section list. setSections keeps only video sections and picks currentIndex; playSection or
 * playCurrentSection then loads that section into the player and starts it through delayed
 * PlayMessageHandler messages, or, for module type 1, first opens the course section dialog. While
 * a video plays, PlayProgressTimer counts watched seconds and stores the accumulated complete time
 * under a key built from curriculumId and the section id. Completion, back press and network loss
 * upload progress or save a resume position under the same key scheme; most methods index sections
 * with currentIndex, so the list must have loaded first.
 */
package com.calnelor.education.video.activity;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calnelor.baselib.activity.BaseFragmentActivity;
import com.calnelor.baselib.core.Logger;
import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.NetworkUtils;
import com.calnelor.baselib.core.SpUtils;
import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.baselib.present.BaseObserver;
import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.education.R;
import com.calnelor.education.dialog.ContactTeacherDialog;
import com.calnelor.education.dialog.CourseSectionDialog;
import com.calnelor.education.dialog.InfoDialog;
import com.calnelor.education.dialog.OnSectionSelectListener;
import com.calnelor.education.dialog.SectionListDialog;
import com.calnelor.education.event.CoinUpdateModel;
import com.calnelor.education.player.PlayerEventListener;
import com.calnelor.education.player.VodPlayerController;
import com.calnelor.education.player.VodPlayerListener;
import com.calnelor.education.request.StudyDataPresenter;
import com.calnelor.education.study.model.SendPlayDataModel;
import com.calnelor.education.video.model.RewardModel;
import com.calnelor.education.video.model.SectionData;
import com.calnelor.education.video.model.SectionModel;
import com.calnelor.education.video.model.VideoBean;
import com.calnelor.education.video.view.TouchTxCloudVideoView;
import com.calnelor.education.video.view.VideoEndTipView;
import com.calnelor.education.video.view.VideoErrorView;
import com.calnelor.education.video.view.VideoRewardView;
import com.calnelor.education.video.view.VodPlayerView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements PlayerEventListener so the end tip and reward views (wired in initViews) report
 * close, replay, next and exit back here through onClose, onReplay, onPlayNext and onExit.
 */
public class VideoPlayActivity extends BaseFragmentActivity implements PlayerEventListener {
    private VideoErrorView errorView;
    private VideoEndTipView endTipView;
    private VideoRewardView rewardView; // 满足条件显示奖励界面
    private VodPlayerView playerView;
    private ImageView backButton;
    private TextView sectionTitle;   //当前播放课程标题
    private CourseSectionDialog endDialog;
    private ContactTeacherDialog buyDialog;
    private SectionListDialog sectionDialog;
    private VodPlayerController player;
    /**
     * Created when the activity is constructed, so it runs on the thread that built the activity;
     * message codes 1 to 5 are handled in PlayMessageHandler, and onDestroy clears pending
     * messages and nulls it.
     */
    private Handler handler = new PlayMessageHandler(); // Handler消息处理类
    private StudyDataPresenter presenter;   //网络请求presenter
    /**
     * Taken from is_buy of the first element of the server list, both on load and on each onResume
     * while false.
     */
    private boolean isBought = false; // 当前视频是否购买
    /**
     * Local keys are curriculumId + section id + "current_time" (resume position) or +
     * "complete_time" (accumulated watched time).
     */
    private String curriculumId;  //课程ID，与section_id拼接作为本地存储的键
    private String moduleId; //模块ID
    /**
     * Treated as seconds: the progress timer runs totalDuration * 1000 ms with a tick per second.
     */
    private int totalDuration;  //当前播放视频总时长
    private PlayProgressTimer progressTimer; //每秒更新的计时器
    /**
     * completeTime plus watchedSeconds, capped at totalDuration; onPlayCompleted compares it with
     * totalDuration to decide whether a reward is claimed.
     */
    private int totalCompleteTime;   //已完成时间
    /**
     * Reset to 0 whenever a section is loaded or completes; reduced by 2 before being uploaded.
     */
    private int watchedSeconds;   //观看秒数
    /**
     * Loaded from local storage when a section is loaded, so the timer adds this session's seconds
     * on top of earlier sessions.
     */
    private int completeTime;    //这条视频完成时长（上次播放时长）
    /**
     * Set while a section request from loadSections is in flight, so retries do not start a second
     * request.
     */
    private volatile boolean loadingSections=false;
    private List<SectionData> sections = new ArrayList<>();
    /**
     * 1 opens the course section dialog instead of playing directly, 2 plays directly; any other
     * value does neither in playSection.
     */
    private int moduleType = 0;  //模块类型
    /**
     * Saved resume position of the current section; 0 means play from the start, anything else is
     * passed to startPlayAt.
     */
    private int currentPlayTime; //断点续播

    /**
     * Index into the filtered sections list, not the server's full list.
     */
    private int currentIndex = 0;  //当前播放的课程系列
    private VideoBroadcastReceiver networkReceiver; //网络变化接收器
    private InfoDialog wifiDialog;   //Wifi未连接提示dialog
    private String bookCover;  //课程系列封面
    /**
     * -1 means the caller chose nothing; setSections uses it once and then resets it.
     */
    private int chosenIndex = -1; // 调用方选中的课程（Navigator.openVideoPlay 的 index），首次加载时使用

    // 更新课程状态
    private void setSections(List<SectionData> list) {
        // Banners (type != 0) belong to the module page; the player lists video sections only.
        List<SectionData> videos = new ArrayList<>();
        // Only type 0 entries are kept, so currentIndex and chosenIndex below refer to positions
        // in this filtered list.
        for (SectionData section : list) {
            if (section.type == 0) {
                videos.add(section);
            }
        }
        list = videos;
        // 设定选中某课程
        for (int i = 0; i < list.size(); i++) {
            SectionData section = list.get(i);
            if (section.status == 1) {
                currentIndex = i;  //当前在播放的视频
                section.status=2;
            }
        }
        // The section the caller chose wins over the current one, on the first load only.
        if (chosenIndex >= 0 && chosenIndex < list.size()) {
            currentIndex = chosenIndex;
        }
        chosenIndex = -1;
        // Leaves exactly one section marked selected when the list is not empty.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).isSelected = i == currentIndex;
        }
        sections = list;
    }

    // 显示当前视频购买的提示dialog  ContactTeacherDialog
    private void showBuyDialog() {
        // The previous dialog is dismissed first so at most one buy dialog exists and buyDialog
        // always points at the visible one.
        dismissBuyDialog();
        buyDialog = new ContactTeacherDialog(this);
        buyDialog.show();

        //设置监听
        buyDialog.setCallback(new ContactTeacherDialog.OnCloseListener() {
            @Override
            public void onClose() {
                //关闭dialog 显示课程列表
                SectionData section = sections.get(currentIndex);
                // Reads sections.get(currentIndex), so the list must be non-empty; type 2 reopens
                // the section list, type 1 shows the course section dialog in its end state, other
                // types only close.
                if (moduleType == 2) {
                    showSectionDialog();
                } else if(moduleType==1) {
                    showNextSectionDialog(section, true);
                }
                dismissBuyDialog();
            }
        });
    }

    /**
     * Tip 1 means the section counts as completed, 2 that it ends short of that; the reward view
     * is hidden and its countdown cancelled so only one overlay is active.
     */
    private void showEndTip(boolean isCompleted) {
        endTipView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        rewardView.setVisibility(View.GONE);
        rewardView.cancelCountdown();

        if (isCompleted) {
            endTipView.showTip(1);
        } else {
            endTipView.showTip(2);
        }
    }

    /**
     * The dialog is rebuilt each time so it reflects the current isBought and section list.
     */
    private void showSectionDialog() {
        dismissSectionDialog();
        sectionDialog = new SectionListDialog(this, isBought);
        //播放列表填充数据
        sectionDialog.setSections(sections);
        sectionDialog.show();

        //设置课程选择监听
        sectionDialog.setOnSectionSelectListener(new OnSectionSelectListener() {
            @Override
            public void onSectionSelected(SectionData section, int position) {
                // Playback is stopped before the switch; type 1 then asks for confirmation through
                // the course section dialog (not in end state), type 2 plays the chosen section at
                // once.
                currentIndex = position;
                //停止其他的
                resetPlayerState();
                if (moduleType == 1) {
                    showNextSectionDialog(section, false);
                } else if (moduleType == 2) {
                    playCurrentSection();
                }
                dismissSectionDialog();
            }
        });
    }

    /**
     * Selecting a section in this dialog only moves currentIndex; the confirm button plays it, and
     * the close button behaves as a back press, which uploads progress and finishes.
     */
    private void showNextSectionDialog(SectionData currentSection, boolean isEnd) {
        if (playerView != null) {
            playerView.hideControls();
        }
        dismissEndDialog();

        // A new dialog replaces the one dismissed just above, built with the current purchase
        // state and the module cover.
        endDialog = new CourseSectionDialog(this, isBought);
        endDialog.setSections(sections, bookCover);
        endDialog.show(true, currentSection.suggest, isEnd);
        endDialog.setOnSectionSelectListener(new OnSectionSelectListener() {
            @Override
            public void onSectionSelected(SectionData section, int position) {
                currentIndex = position;
            }
        });
        endDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //播放下一课
                playCurrentSection();
            }
        });
        endDialog.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 显示奖励弹层
     */
    private void showRewardView(RewardModel.RewardData data) {
        // The end tip and its countdown are cleared so the reward view is the only overlay shown.
        endTipView.setVisibility(View.GONE);
        endTipView.cancelCountdown();
        errorView.setVisibility(View.GONE);
        rewardView.setVisibility(View.VISIBLE);
        rewardView.showReward(data);
        // The server has added the coins; the app's count follows.
        if (data.coin > 0) {
            // Adds only a positive coin amount to the stored count and posts CoinUpdateModel so
            // listeners can refresh.
            UserPrefs.setCoin(UserPrefs.getCoin() + data.coin);
            EventBus.getDefault().post(new CoinUpdateModel());
        }
    }

    // 错误界面的展示  错误类型：1:视频地址为空 2:网络或播放错误
    private void showErrorView(int errorType) {
        // Only errorView is null-checked; endTipView and rewardView are found alongside it in
        // initViews.
        if (errorView != null) {
            errorView.showError(errorType);
            errorView.setVisibility(View.VISIBLE);
            endTipView.setVisibility(View.GONE);
            endTipView.cancelCountdown();
            rewardView.setVisibility(View.GONE);
            rewardView.cancelCountdown();
        }
    }


    // 显示Wifi未连接提示弹窗
    private void showWifiDialog() {

        // Requires a non-empty sections list with a valid currentIndex.
        SectionData section = sections.get(currentIndex);

        // The flag is stored per section, so onWifiDisabled skips this dialog for the same section
        // from then on, including later sessions.
        SpUtils.putBoolean(AppGlobals.appContext, "video_wifi_error_" + section.id, true);

        dismissWifiDialog();
        wifiDialog = new InfoDialog(this);
        wifiDialog.show();
    }
//------------------------------------------player------------------------------------------

    // 启动播放进度定时器
    // 开始播放调用
    private void startProgressTimer() {
        // Any running timer is cancelled first so only one counts seconds; e.g. totalDuration 600
        // gives a 600000 ms timer ticking every 1000 ms, while totalDuration 0 gives a timer that
        // finishes at once without ticking.
        cancelProgressTimer();
        progressTimer = new PlayProgressTimer(totalDuration * 1000, 1000);
        progressTimer.start();
    }

    //根据断点位置开始播放
    private void resumePlayback() {
        if (player == null) {
            return;
        }
        // A player without a video URL shows the buy dialog instead of starting.
        if (TextUtils.isEmpty(player.getVideoUrl())) {
            showBuyDialog();
            return;
        }
        // Position 0 starts from the beginning; any saved position starts playback there through
        // startPlayAt.
        int playTime = currentPlayTime;
        if (playTime == 0) {
            startPlayer();
        } else {
            seekTo(playTime);
        }

    }

    /**
     * 播放事件变更处理
     */
    private void handlePlayerState(int playState) {
        // Nothing is done before a player exists and the section list has loaded.
        if (player == null || sections.size() == 0) {
            return;
        }
        SectionData section = sections.get(currentIndex);

        // Purchase and URL checks run before any state change, so even a pause request on an
        // unbought paid section shows the buy dialog.
        if (section.is_charge == 1 && !isBought) {
            showBuyDialog();
            return;
        }
        if (TextUtils.isEmpty(section.video_path)) {
            showErrorView(1);
            return;
        }
        // States 0 and 5 start playback, 2 and 4 pause, 3 resumes; other values are ignored.
        switch (playState) {
            case 0:
            case 5:
                // 根据当前的url播放
                if (player.getVideoUrl().equals(section.video_path)) {
                    startPlayer();//当前视频,开始播放
                } else {
                    playSection();//不是要播放的视频,播放section中的
                }
                break;

            case 2:
            case 4:
                pausePlayer();
                break;
            case 3:
                resumePlayer();
                break;
        }
    }


    //开始播放使用
    private void startPlayer() {
        if (null != player) {
            player.startPlay();
        }
    }

    // 恢复暂停
    private void resumePlayer() {
        if (null != player) {
            player.resume();
        }
    }

    //  视频跳转播放
    private void seekTo(int playTime) {
        if (player != null) {
            player.startPlayAt(playTime);
        }
    }

    // 暂停播放
    private void pausePlayer() {
        if (null != player) {
            player.pause();
            // The timer stops with the player, so paused time never counts as watched.
            cancelProgressTimer();
        }
    }

    /**
     * 停止播放并取消进度定时器
     */
    private void resetPlayerState() {
        // Cancels the timer before stopping so no tick runs against the section being left.
        cancelProgressTimer();
        if (player != null) {
            player.stopPlay(false);
        }
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            // The field is nulled so a second call does nothing.
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    /**
     * Unlike playSection, this always posts message 4 (start, show controls, hide them after five
     * seconds) whatever the module type, and registers no network receiver.
     */
    private void playCurrentSection() {

        SectionData section = sections.get(currentIndex);
        if (section.is_charge == 1 && !isBought) {
            showBuyDialog();
            return;
        }
        if (TextUtils.isEmpty(section.video_path)) {
            showErrorView(1);
            return;
        }
        //播放录播  获取当前播放时间
        currentPlayTime = SpUtils.getInt(AppGlobals.appContext, curriculumId + section.id + "current_time", 0);
        completeTime = SpUtils.getInt(AppGlobals.appContext, curriculumId + section.id + "complete_time", 0);
        // A new section counts its own seconds: nothing carries over from the previous one.
        watchedSeconds = 0;
        // The running total starts at the stored value, so a section watched for 120 s before
        // starts counting from 120.
        totalCompleteTime = completeTime;

        String videoPath = section.video_path;
        //播放器设置新的视频
        playerView.setDataBean(videoPath);

        // The player is pointed at the view, URL and section id before the delayed start message
        // runs.
        player.setVideoView(playerView, videoPath, section.id); // 设置播放器参数 （视图） 资源 名字
        section.status = 2;
        section.isSelected=true;
        sectionTitle.setText(section.section_name);
        // 发送延迟消息  开始播放并显示控制面板
        Message message = handler.obtainMessage();
        message.what = 4;
        // Message 4 reaches resumePlayback after 500 ms.
        handler.sendMessageDelayed(message, 500L); //延迟播放
    }


    // 定时器：回调
    public class PlayProgressTimer extends CountDownTimer {
        public PlayProgressTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Both values are capped at totalDuration; e.g. completeTime 280, totalDuration 300
            // and 30 ticks give watchedSeconds 30 and totalCompleteTime min(310, 300) = 300.
            watchedSeconds = watchedSeconds + 1;
            watchedSeconds = Math.min(watchedSeconds, totalDuration);
            totalCompleteTime = watchedSeconds + completeTime;
            totalCompleteTime = Math.min(totalCompleteTime, totalDuration);
            if (totalCompleteTime <= totalDuration) {
                // Written on each tick, so the accumulated time survives the activity being killed
                // mid-play.
                SpUtils.saveInt(AppGlobals.appContext, curriculumId + sections.get(currentIndex).id + "complete_time", totalCompleteTime);
            }
        }
    }

    private int getCurrentProgress() {
        // Feeds getCurrentPosition of the touch listener in initPlayer.
        return playerView.getCurProcess();
    }


    // 关闭当前视频购买提示Dialog--null
    private void dismissBuyDialog() {
        if (buyDialog != null) {
            // dismiss, not cancel: cancel would report onClose and open the section dialog again.
            buyDialog.dismiss();
            // Cleared so later checks of buyDialog != null in onResume see no open dialog.
            buyDialog = null;
        }
    }

    private void dismissSectionDialog() {
        if (sectionDialog != null) {
            sectionDialog.dismiss();
            sectionDialog = null;
        }
    }

    // 关闭课程结束框
    private void dismissEndDialog() {
        if (endDialog != null) {
            endDialog.dismiss();
            endDialog = null;
        }
    }


    private void dismissWifiDialog() {
        if (wifiDialog != null) {
            wifiDialog.dismiss();
            wifiDialog = null;
        }
    }

    /**
     * Nulling the field lets startProgressTimer and later cancels see that nothing is running.
     */
    private void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }


//---------------------------------------【活动】-------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//Activity保持常亮
        setContentView(R.layout.activity_video);
        // Views are found before initPlayer attaches listeners to playerView.
        initViews();
        initPlayer();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending delayed messages are removed so none of them touches the player or views after
        // destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (player != null) {
            // The player is stopped and dropped; the null checks in the player helpers then skip
            // it.
            player.stop();
            player = null;
        }
        // The receiver, if registered, is unregistered and every open dialog dismissed so none
        // outlives the activity.
        unregisterNetworkReceiver();
        dismissWifiDialog();
        dismissSectionDialog();
        dismissEndDialog();
        dismissBuyDialog();
    }


    //页面暂停 --》视频暂停
    @Override
    protected void onPause() {
        super.onPause();
        // Also cancels the progress timer, so background time is not counted.
        pausePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //加载当前课程系列数据
        if (!isBought) {
            presenter.loadSections(curriculumId, moduleId, UserPrefs.getUserId(), new BaseObserver<SectionModel>() {
                @Override
                public void onNext(SectionModel sectionModel) {
                    if (sectionModel.code == 0 && sectionModel.data != null && sectionModel.data.list != null && sectionModel.data.list.size() > 0) {
                        //是否购买
                        isBought = sectionModel.data.list.get(0).is_buy;
                        // Only acts when a buy dialog is open; the dialog is closed and the
                        // section it blocked is played.
                        if (isBought && buyDialog != null) {
                            dismissBuyDialog();
                            // Bought meanwhile: the section the buy dialog stopped now plays.
                            playCurrentSection();
                        }
                    }
                }
            });
        }
        //恢复播放
        if (player != null) {
            // Only a player in status 3 is resumed here.
            if (player.getPlayStatus() == 3) {
                resumePlayer();
            }
        }
    }


//--------------------------------------【View】--------------------------------------------------

    private void initViews() {
        playerView = findViewById(R.id.video_view);
        errorView = findViewById(R.id.video_error_view);
        endTipView = findViewById(R.id.video_end_view);
        rewardView = findViewById(R.id.video_reward_view);
        backButton = findViewById(R.id.back_btn);
        sectionTitle = findViewById(R.id.video_play_titile);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Retry does nothing without a network, leaving the error view shown; otherwise status 3
        // resumes and any other status reloads the section list.
        errorView.setVideoErrorListener(new VideoErrorView.ErrorListener() {
            @Override
            public void onRetry() {
                if (NetworkUtils.isNetworkAvailable()) {
                    errorView.setVisibility(View.GONE);
                    if (player.getPlayStatus() == 3) {
                        resumePlayer();//恢复
                    } else {
                        loadSections();//重新加载课程数据
                    }
                }
            }

            @Override
            public void onClose() {
                errorView.setVisibility(View.GONE);
            }
        });

        // This activity is the listener for both views' close, replay, next and exit buttons.
        endTipView.setVideoEndListener(this);
        rewardView.setVideoEndListener(this);
    }

    private void initPlayer() {
        //通过Intent传进来课程id
        curriculumId = getIntent().getStringExtra("curriculum_id");
        moduleId = getIntent().getStringExtra("module_id");
        // -1 when the caller passed no index.
        chosenIndex = getIntent().getIntExtra("index", -1);
        presenter = new StudyDataPresenter(this);
        // The list request starts before the player is built; playSection uses player once the
        // list is handled.
        loadSections();  //课程集数
        player = new VodPlayerController(); // 实例化播放器
        playerView.setVodPlayerInterface(new VodPlayerListener() {

            @Override
            public void onFullscreenClicked() {
                showSectionDialog();
            }

            //播放错误的回调
            @Override
            public void onError() {
                // Playback is paused (and the timer stopped) before the type 2 error view is
                // shown.
                pausePlayer();
                showErrorView(2);
            }

            // 播放完毕
            @Override
            public void onPlayCompleted() {

                // 如果播放索引 小于 section的个数
                if (currentIndex < sections.size()) {

                    int progress = player.getProgress();
                    SectionData section = sections.get(currentIndex);

                    Logger.log("player_debug", "cur_play_time = " + currentPlayTime);
                    //上报当前进度 progress
                    if (watchedSeconds > 2) {
                        watchedSeconds = watchedSeconds - 2;
                    }
                    presenter.uploadPlayData(curriculumId, moduleId, section.id, watchedSeconds, progress, new BaseObserver<>());
                    // The resume position is cleared so the next open of this section starts at
                    // the beginning.
                    SpUtils.putInt(AppGlobals.appContext, curriculumId + section.id + "current_time", 0);
                }

                currentPlayTime = 0; //当前播放视频进度清空
                watchedSeconds = 0; // 当前播放视频观看时间清空
                // Cancels the progress timer through the listener's own onPlayStopped.
                onPlayStopped(); //停止更新定时器进度

                //总时间
                if (totalDuration == 0) {
                    // Falls back to the player's duration if onPlayStarted never set one.
                    totalDuration = player.getDuration();
                }
                Logger.log("player_debug", "total_complete_time = " + totalCompleteTime);

                //获取当前视频累计完成 判断完成度
                // An end before any progress (duration still 0) counts as not done.
                boolean isDone = totalDuration > 0 && totalCompleteTime * 10 / totalDuration >= 8;
                if (!isDone) {
                    showEndTip(false);
                } else {

                    //请求奖励
                    presenter.claimReward(sections.get(currentIndex).id, new BaseObserver<RewardModel>() {
                        @Override
                        public void onNext(RewardModel model) {
                            if (model.code == 0 && model.data != null) {
                                showRewardView(model.data);
                            } else {
                                showEndTip(true);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            showEndTip(true);
                        }
                    });
                }
            }

            @Override
            public void onPlayStopped() {
                cancelProgressTimer();
            }

            //开始播放的回调
            @Override
            public void onPlayStarted() {
                // Duration comes from the view's maximum progress, falling back to the player's;
                // the timer restarts but watchedSeconds is not reset, so a resume keeps counting
                // from the earlier total.
                totalDuration = playerView.getMaxProcess();
                if (totalDuration == 0) {
                    totalDuration = player.getDuration();
                }
                startProgressTimer();  //开始计时 视频总时长
            }

            @Override
            public void onPlayStateChanged(int playState) {
                handlePlayerState(playState);
            }

            //视频进度条控件，开始滑动
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Logger.log("player_debug", "onStartTrackingTouch");
                if (player == null) return;
                // The seek flag stays set while the bar is dragged and is cleared before the seek
                // in onStopTrackingTouch.
                player.setStartSeek(true);
            }

            //进度条滑动停止，进行进度刷新
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Logger.log("player_debug", "onStopTrackingTouch");
                if (player == null) return;
                //停止滑动后，进行进度刷新
                player.setStartSeek(false);
                //视频跳转播放
                player.seekTo(seekBar.getProgress());
            }
        });

        //视频播放区域，触摸监听（手指滑动）
        playerView.setTxVideoListener(new TouchTxCloudVideoView.VideoTouchListener() {
            @Override
            public void onSingleTap() {
                playerView.toggleControls();
            }

            @Override
            public void onSeek(int down, float dis) {
                // Swiping the full width moves through the whole duration: width 1080,
                // totalDuration 600, down 100 and dis 270 give percent 0.25 and process 100 + 150
                // = 250.
                if (player == null) {
                    return;
                }
                if (totalDuration == 0) {
                    totalDuration = player.getDuration();
                }
                Log.d("player_debug", "dis = " + dis + ",down = " + down);
                player.setStartSeek(true);
                // The screen's width when it is known, else the video's (it fills the screen).
                int width = AppGlobals.screenWidth > 0 ? AppGlobals.screenWidth : playerView.getWidth();
                // With no width to scale by, the seek is abandoned and the seek flag cleared.
                if (width == 0) {
                    player.setStartSeek(false);
                    return;
                }
                float percent = dis / width;
                int process = (int) (down + totalDuration * percent);
                // The target is clamped to 0 ... totalDuration before the player and the view's
                // progress are updated.
                if (process < 0) {
                    process = 0;
                } else if (process >= totalDuration) {
                    process = totalDuration;
                }

                Log.d("player_debug", "percent = " + percent + ",process = " + process);
                player.seekTo(process);
                playerView.setSeekProgress(process);
                player.setStartSeek(false);
            }

            @Override
            public int getCurrentPosition() {
                return getCurrentProgress();
            }
        });
    }

    //【播放】播放当前链接
    private void playSection() {
        // Called after a load and from handlePlayerState when the player holds another URL; unlike
        // playCurrentSection it does not set status 2 and its start depends on the module type.
        SectionData section = sections.get(currentIndex);
        if (section.is_charge == 1 && !isBought) {
            showBuyDialog();
            return;
        }
        if (TextUtils.isEmpty(section.video_path)) {
            showErrorView(1);
            return;
        }

        // Loads the same per-section resume position and complete time as playCurrentSection.
        currentPlayTime = SpUtils.getInt(AppGlobals.appContext, curriculumId + section.id + "current_time", 0);

        completeTime = SpUtils.getInt(AppGlobals.appContext, curriculumId + section.id + "complete_time", 0);
        watchedSeconds = 0;
        totalCompleteTime = completeTime;

        String videoPath = section.video_path;
        //--》playerView设置播放地址
        playerView.setDataBean(videoPath);
        section.isSelected=true;
        player.setVideoView(playerView, videoPath, section.id); // 设置播放器参数 （视图） 资源 名字

        sectionTitle.setText(section.section_name);  //当前播放课程标题

        // Type 2 starts through message 1 after 500 ms; type 1 shows the course section dialog in
        // end state and registers the network receiver at once, without starting playback.
        if (moduleType == 2) {
            // 发送延迟消息  恢复播放
            Message message = handler.obtainMessage();
            message.what = 1;
            handler.sendMessageDelayed(message, 500L); //延迟播放
        } else if (moduleType == 1) {
            showNextSectionDialog(section, true);
            registerNetworkReceiver();//网络变化接收器
        }
    }

    // 消息处理内部类
    class PlayMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    resumePlayback(); //恢复播放，根据状态
                    //延迟注册
                    Message message = handler.obtainMessage();
                    message.what = 5;
                    handler.sendMessageDelayed(message, 3000L);

                    //关闭控制面板
                    Message message0 = handler.obtainMessage();
                    message0.what = 2;
                    handler.sendMessageDelayed(message0, 5000L);

                    break;
                case 5:
                    //注册网络变化接收器
                    registerNetworkReceiver();
                    break;
                case 4:
                    resumePlayback(); //恢复播放，根据状态
                    if(playerView!=null){
                        playerView.showControls();
                    }
                    Message message1 = handler.obtainMessage();
                    message1.what = 2;
                    handler.sendMessageDelayed(message1, 5 * 1000); //5秒关闭
                    break;
                case 2:
                    if (playerView!=null){
                        playerView.hideControls();
                    }
                    break;
                case 3:
                    if (player != null) {
                        // Used after a replay: the status read here goes through the same checks
                        // and switch as a state change event.
                        int playState = player.getPlayStatus();
                        handlePlayerState(playState);
                    }

                    break;
            }
        }
    }

    private void loadSections() {
        // Returns at once while a request is in flight; the flag is cleared in both callbacks.
        if(loadingSections)return;

        loadingSections=true;
        presenter.loadSections(curriculumId, moduleId, UserPrefs.getUserId(), new BaseObserver<SectionModel>() {
            @Override
            public void onNext(SectionModel sectionModel) {
                // A non-zero code only shows the server message; a successful response with an
                // empty list changes nothing and plays nothing.
                if (sectionModel.code == 0) {
                    if (sectionModel.data != null) {
                        if (sectionModel.data.list != null && sectionModel.data.list.size() > 0) {
                            //设置数据, 准备播放
                            setSections(sectionModel.data.list);
                            isBought = sectionModel.data.list.get(0).is_buy;
                            moduleType = sectionModel.data.module.type;
                            bookCover = sectionModel.data.module.book_img;
                            playSection();
                        }
                    }
                } else {
                    ToastUtils.show(sectionModel.msg);
                }

                // Cleared on every onNext outcome so a later retry can request again.
                loadingSections=false;
            }

            @Override
            public void onError(Throwable e) {
                loadingSections=false;
                // A failed request shows the type 2 error view, whose retry can call this method
                // again.
                showErrorView(2);
            }
        });
    }

    /**
     * 注册网络变化接收器
     */
    private void registerNetworkReceiver() {
        // Listens for both general connectivity changes and Wi-Fi state changes.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        // A reload registers again: the previous receiver goes first, so only one listens.
        unregisterNetworkReceiver();
        networkReceiver = new VideoBroadcastReceiver();
        registerReceiver(networkReceiver, filter);
        // The listener is set right after registration; its callbacks use player and sections.
        networkReceiver.setListener(new VideoBroadcastReceiver.NetworkStateListener() {
            @Override
            public void onNetworkDisconnected() {

                // Any Wi-Fi dialog is replaced by the error view; in status 3 nothing is saved or
                // paused.
                dismissWifiDialog();
                showErrorView(2);

                if (player.getPlayStatus() == 3) {
                    return;
                }

                Logger.log("player_debug", "noNetWork");

                // The current position is saved as the resume position before pausing, so a later
                // start continues from it.
                int progress = player.getProgress();

                if (currentIndex < sections.size()) {
                    SectionData section = sections.get(currentIndex);
                    SpUtils.putInt(AppGlobals.appContext, curriculumId + section.id + "current_time", progress);
                }
                pausePlayer();
            }

            @Override
            public void onWifiEnabled() {
                // The error view is hidden and a player in status 3 resumes.
                errorView.setVisibility(View.GONE);
                if (player.getPlayStatus() == 3) {
                    resumePlayer();
                }
            }

            @Override
            public void onWifiDisabled() {
                // In status 3 nothing happens; otherwise the player is paused and the dialog shown
                // only if this section's flag is not yet stored.
                if (player.getPlayStatus() == 3) {
                    return;
                }
                Logger.log("player_debug", "wifiNotConnect");
                SectionData section = sections.get(currentIndex);
                if (!SpUtils.getBoolean(AppGlobals.appContext, "video_wifi_error_" + section.id, false)) {
                    pausePlayer();
                    showWifiDialog();
                }
            }
        });
    }

    @Override
    public void onClose(int tipType) {


        // Types 1 and 2 come from the end tip view and hide it, type 3 comes from the reward view;
        // other types are ignored.
        switch (tipType) {
            case 1:
            case 2:
                endTipView.setVisibility(View.GONE);
                break;
            case 3:
                rewardView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onReplay(int tipType) {
        onClose(tipType);
        // The player is stopped, then message 3 after 500 ms lets handlePlayerState decide from
        // the new status whether to start again.
        player.stopPlay(false);
        // 发送延迟消息 处理最新的播放状态
        Message message = handler.obtainMessage();
        message.what = 3;
        handler.sendMessageDelayed(message, 500L);
    }

    @Override
    public void onPlayNext(int tipType) {
        // Moves to the next section; at the end of the list the index is put back and a toast
        // shown, leaving the tip view open, e.g. with 5 sections, 4 becomes 5, which is reset to
        // 4.
        sections.get(currentIndex).isSelected=false;
        currentIndex = currentIndex + 1;
        if (currentIndex > sections.size() - 1) {
            currentIndex = sections.size() - 1;
            sections.get(currentIndex).isSelected=true;
            //当前课程为本系列最后课时
            ToastUtils.show(R.string.reach_last_section);
        } else {
            sections.get(currentIndex).isSelected=true;
            onClose(tipType);
            // Only a valid next section closes the tip and plays.
            playCurrentSection();
        }
    }

    @Override
    public void onExit(int tipType) {
        // Closes the overlay, then leaves through the back-press path so progress is uploaded.
        onClose(tipType);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // An index outside the list or a progress of 0 finishes at once without uploading.
        if (player != null) {
            //获取进度
            int progress = player.getProgress();
            if (currentIndex >= sections.size() || progress == 0) {
                finish();
                return;
            }

            SectionData section = sections.get(currentIndex);
            // Same two-second reduction as on completion, e.g. 10 watched seconds are uploaded as
            // 8.
            if (watchedSeconds > 2) {
                watchedSeconds = watchedSeconds - 2;
            }
            // Either outcome posts VideoBean and finishes, so leaving waits for the upload's
            // answer.
            presenter.uploadPlayData(curriculumId, moduleId, section.id, watchedSeconds, progress, new BaseObserver<SendPlayDataModel>() {
                @Override
                public void onNext(SendPlayDataModel model) {
                    EventBus.getDefault().post(new VideoBean());
                    finish();
                }

                @Override
                public void onError(Throwable e) {
                    EventBus.getDefault().post(new VideoBean());
                    finish();
                }
            });
            // The resume position is stored straight away, before the upload answers.
            SpUtils.putInt(AppGlobals.appContext, curriculumId + section.id + "current_time", progress);
        } else {
            // Without a player there is nothing to save, so the activity just finishes.
            finish();
        }
    }

}
