/*
 * Runs one drawing lesson as a chain of video and PAG animation stages that share one
 * OsmoPlayHelper and one OsmoVodPlayerView. The stages are cartoon video, then teaching video,
 * then (after a photo Bitmap arrives) draw animation, draw video, reward request, coin animations
 * and the product page. Each stage swaps in its own VodPlayerInterface so the next stage starts
 * from the previous one's callbacks. The stages also share the loadingDialog, which every video
 * stage opens and its onPlayStart closes. A connectivity receiver pauses playback and shows the
 * error view. Playback then resumes only from that view's retry or from onResume once the view is
 * hidden.
 */
package com.calnelor.education.osmo.activity;

import android.Manifest;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.calnelor.baselib.activity.BaseFragmentActivity;
import com.calnelor.baselib.present.BaseObserver;
import com.calnelor.baselib.rxpermissions.RxPermissions;
import com.calnelor.baselib.core.CacheFiles;
import com.calnelor.baselib.core.Logger;
import com.calnelor.baselib.core.NetworkUtils;
import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.education.R;
import com.calnelor.education.event.CoinUpdateModel;
import com.calnelor.education.util.Navigator;
import com.calnelor.education.request.StudyDataPresenter;
import com.calnelor.education.osmo.video.OsmoPlayHelper;
import com.calnelor.education.osmo.video.OsmoVodPlayerView;
import com.calnelor.education.osmo.video.VodPlayerInterface;
import com.calnelor.baselib.dialog.LoadingDialog;
import com.calnelor.education.osmo.view.OsmoNetErrorView;
import com.calnelor.education.osmo.view.OsmoPagView;
import com.calnelor.education.osmo.view.SimplePagViewListener;
import com.calnelor.education.common.screen.ScreenAdapter;
import com.calnelor.education.video.activity.VideoBroadcastReceiver;
import com.calnelor.education.video.model.RewardModel;
import com.calnelor.education.video.model.SectionData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.libpag.PAGView;

/**
 * Handles clicks for the close, camera, draw and play buttons through one onClick switch on view
 * id.
 */
public class OsmoMainActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView teachButton;

    private OsmoPagView coinPagView;
    private ImageView coinIcon;
    private OsmoPagView userCoinPagView;
    private View coinContainer;

    private OsmoVodPlayerView vodPlayerView;
    private ImageView cameraButton;
    private ConstraintLayout teachingLayout;
    private NestedScrollView scrollView;
    private ImageView playButton;
    private OsmoPagView drawPagView;
    private ImageView closeButton;
    private TextView titleView;
    private TextView coinCountText;
    private ImageView bottomImage;
    private OsmoPagView productPagView;
    private OsmoNetErrorView netErrorView;
    private VideoBroadcastReceiver networkReceiver;

    /**
     * Lesson data read from the intent extra "section_data" and used by every stage for video
     * paths, PAG indexes and the reward id.
     */
    private SectionData sectionData;
    /**
     * Absolute paths of local cache files under "osmo", named after the last path segment of the
     * section's draw_list and product_path URLs.
     */
    private String drawListPath;
    private String productPath;


    /**
     * Photo delivered through the EventBus subscriber. It is fed into the draw and product
     * animations and recycled before a new capture and on destroy.
     */
    private Bitmap photoBitmap;
    private RxPermissions permissionHelper;

    private OsmoPlayHelper playHelper;
    private StudyDataPresenter rewardApi;
    /**
     * Coin count from the latest successful reward response, shown as "+N" by the coin animation.
     */
    private int rewardCoins = 0;
    private LoadingDialog loadingDialog;

    /**
     * Fourth stage, started when the draw animation ends. The draw PAG view stays visible until
     * the video reports onPlayStart, so the screen is not left blank while the video loads.
     */
    private void playDrawVideo() {
        showLoading();
        playHelper.setLoop(false);
        playHelper.setVideoPath(sectionData.draw.video2_path);
        playHelper.startPlay();
        vodPlayerView.setVisibility(View.VISIBLE);
        vodPlayerView.setVodPlayerInterface(new VodPlayerInterface() {
            @Override
            public void onPlayEnd() {
                // Clears the callback before requesting the reward so a repeated end event cannot
                // claim it twice.
                vodPlayerView.setVodPlayerInterface(null);
                fetchReward();
            }

            @Override
            public void onPlayStart() {
                drawPagView.setVisibility(View.GONE);
                dismissLoading();
            }
        });
    }

    /**
     * Nulls the field after dismissing, so calling this again, or from onDestroy, is a no-op.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void bindViews() {
        vodPlayerView = findViewById(R.id.vod_play_view);
        drawPagView = findViewById(R.id.draw_pag);
        closeButton = findViewById(R.id.close_btn);
        teachButton = findViewById(R.id.draw_btn);
        cameraButton = findViewById(R.id.camera_btn);
        teachingLayout = findViewById(R.id.teaching_layout);
        scrollView = findViewById(R.id.scroller_view);
        playButton = findViewById(R.id.play_button);
        titleView = findViewById(R.id.tv_title);
        coinCountText = findViewById(R.id.coin_count_tv);
        productPagView = findViewById(R.id.product_pag);
        coinPagView = findViewById(R.id.coin_pag);
        bottomImage = findViewById(R.id.bottom_image);
        userCoinPagView = findViewById(R.id.user_coin_pag);
        coinIcon = findViewById(R.id.coin_icon);
        coinContainer = findViewById(R.id.coin_layout);
        netErrorView = findViewById(R.id.neterror_view);
        closeButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        teachButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        // Retry only hides the error view when the network is connected again. Otherwise the view
        // stays up and a toast explains why.
        netErrorView.setListener(new OsmoNetErrorView.RetryListener() {
            @Override
            public void onRetry() {
                clickSound.play();
                if (NetworkUtils.isConnected()) {
                    // status 3: playback was paused
                    if (playHelper.getOsmoPlayStatus() == 3) {
                        resumePlayback();
                    }
                    netErrorView.setVisibility(View.GONE);
                } else {
                    ToastUtils.show(R.string.error_network_connect);
                }
            }
        });
        // Must run after every findViewById above, because it resizes most of these views.
        layoutViews();
    }

    /**
     * The intent must carry "section_data" with a non-null draw, or the path parsing below throws.
     * The order matters: the player is built before the receiver, whose callback reads playHelper,
     * and before playCartoonVideo starts the first stage.
     */
    private void initData() {
        permissionHelper = new RxPermissions(this);
        rewardApi = new StudyDataPresenter(this);
        sectionData = getIntent().getParcelableExtra("section_data");
        String drawListFileName = Uri.parse(sectionData.draw.draw_list).getLastPathSegment();
        String productFileName = Uri.parse(sectionData.draw.product_path).getLastPathSegment();
        drawListPath = CacheFiles.getOrCreateFile("osmo", drawListFileName).getAbsolutePath();
        productPath = CacheFiles.getOrCreateFile("osmo", productFileName).getAbsolutePath();
        Logger.d("osmolog", "peach_file = " + drawListPath + ",result_file = " + productPath);
        initPlayer();
        registerNetworkReceiver();
        refreshCoinText();
        playCartoonVideo();
    }

    private void initPlayer() {
        playHelper = new OsmoPlayHelper();
        playHelper.setPlayerView(vodPlayerView);
    }

    /**
     * Receives the combined grant result for both permissions requested in
     * requestPermissionsAndRecord; the camera opens only when all are granted.
     */
    private void onPermissionResult(Boolean granted) {
        if (granted) {
            Navigator.openCamera(this);
        } else {
            ToastUtils.show(R.string.error_no_permission);
        }
    }

    private void pausePlayback() {
        if (playHelper != null) {
            playHelper.pause();
        }
    }


    /**
     * First stage, shown on create and when the play button is pressed. Clearing the player
     * background lets the video show through. When it ends, it chains straight into the teaching
     * video.
     */
    private void playCartoonVideo() {
        showLoading();
        vodPlayerView.setVisibility(View.VISIBLE);
        vodPlayerView.setBackgroundResource(0);
        playHelper.setLoop(false);
        playHelper.setVideoPath(sectionData.video_path);
        playHelper.startPlay();
        vodPlayerView.setVodPlayerInterface(new VodPlayerInterface() {
            @Override
            public void onPlayEnd() {
                Log.d("osmolog", "videoPlayEnd cartoon");
                vodPlayerView.setVodPlayerInterface(null);
                playTeachingVideo();
            }

            @Override
            public void onPlayStart() {
                dismissLoading();
            }
        });
    }

    /**
     * Second stage: shows the teaching layout with its camera and draw buttons over the video. Its
     * end callback does nothing, so the flow waits here until the user takes a photo.
     */
    private void playTeachingVideo() {
        showLoading();
        playHelper.setLoop(false);
        teachingLayout.setVisibility(View.VISIBLE);
        Log.d("osmolog", "playTeaching");
        playHelper.setVideoPath(sectionData.draw.teach_video_path);
        playHelper.startPlay();
        vodPlayerView.setVodPlayerInterface(new VodPlayerInterface() {
            @Override
            public void onPlayStart() {
                dismissLoading();
            }

            @Override
            public void onPlayEnd() {

            }
        });
    }

    /**
     * Listens for connectivity and Wi-Fi state changes. Only a disconnect changes playback; the
     * Wi-Fi callbacks just log.
     */
    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        //监听网络状态 手机流量  网络连接 关闭连接等
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        networkReceiver = new VideoBroadcastReceiver();
        registerReceiver(networkReceiver, filter);
        networkReceiver.setListener(new VideoBroadcastReceiver.NetworkStateListener() {
            @Override
            public void onWifiDisabled() {
                Logger.d("osmolog", "wifiNotConnect");
            }

            @Override
            public void onNetworkDisconnected() {
                Logger.d("osmolog", "noNetWork playHelper.getOsmoPlayStatus() = " + playHelper.getOsmoPlayStatus());
                // The error view is shown and playback paused only for statuses 1, 2 or 4. The
                // retry listener resumes only status 3, which its comment marks as paused.
                if (playHelper.getOsmoPlayStatus() == 2 || playHelper.getOsmoPlayStatus() == 1
                        || playHelper.getOsmoPlayStatus() == 4) {
                    netErrorView.setVisibility(View.VISIBLE);
                    pausePlayback();
                }
            }

            @Override
            public void onWifiEnabled() {
                Logger.d("osmolog", "wifiConnect");
            }
        });
    }

    private void recycleBitmap() {
        if (photoBitmap != null) {
            photoBitmap.recycle();
            photoBitmap = null;
        }
    }

    /**
     * Null-tolerant so onDestroy can stop every PAG view whether or not it was used; it stops the
     * animation and its audio.
     */
    private void stopPagView(OsmoPagView pagView) {
        if (pagView != null) {
            pagView.stop();
            pagView.stopAudio();
        }

    }

    /**
     * Fits the video view to a 1080x1920 portrait frame inside the screen. At 1080x2400 the ratio
     * 0.45 is below 9/16, so width = 1080 and height = 1080*1920/1080 = 1920. At 1200x1920 the
     * ratio 0.625 is not below it, so height = 1920 and width = 1920*1080/1920 = 1080. The integer
     * arithmetic multiplies before dividing to keep precision.
     */
    private void layoutViews() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) vodPlayerView.getLayoutParams();
        if ((float) AppGlobals.screenWidth / AppGlobals.screenHeight < (9 / 16f)) {
            layoutParams.width = AppGlobals.screenWidth;//宽比较小的时候
            layoutParams.height = layoutParams.width * 1920 / 1080;
        } else {
            layoutParams.height = AppGlobals.screenHeight; //高度小的时候
            layoutParams.width = layoutParams.height * 1080 / 1920;
        }
        vodPlayerView.setLayoutParams(layoutParams);

        // The draw animation overlays the video exactly, so it takes the same size.
        ViewGroup.MarginLayoutParams pagLayoutParam = (ViewGroup.MarginLayoutParams) drawPagView.getLayoutParams();
        pagLayoutParam.width = layoutParams.width;
        pagLayoutParam.height = layoutParams.height;
        drawPagView.setLayoutParams(pagLayoutParam);

        ViewGroup.MarginLayoutParams closeBtnlayoutParams = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
        // The remaining sizes and margins are design values scaled by ScreenAdapter: horizontal
        // values use widthScale and vertical ones use heightScale.
        closeBtnlayoutParams.width = ScreenAdapter.scale(68, ScreenAdapter.widthScale);
        closeBtnlayoutParams.topMargin = ScreenAdapter.scale(26, ScreenAdapter.heightScale);
        closeButton.setLayoutParams(closeBtnlayoutParams);
        int padding = ScreenAdapter.scale(15, ScreenAdapter.widthScale);
        closeButton.setPadding(padding, padding, padding, padding);


        ViewGroup.MarginLayoutParams pagBtnlayoutParams = (ViewGroup.MarginLayoutParams) teachButton.getLayoutParams();
        pagBtnlayoutParams.width = ScreenAdapter.scale(53, ScreenAdapter.widthScale);
        pagBtnlayoutParams.leftMargin = ScreenAdapter.scale(21, ScreenAdapter.widthScale);
        pagBtnlayoutParams.bottomMargin = ScreenAdapter.scale(31, ScreenAdapter.heightScale);
        teachButton.setLayoutParams(pagBtnlayoutParams);


        ViewGroup.MarginLayoutParams cameraLayoutParams = (ViewGroup.MarginLayoutParams) cameraButton.getLayoutParams();
        cameraLayoutParams.width = ScreenAdapter.scale(53, ScreenAdapter.widthScale);
        cameraLayoutParams.rightMargin = ScreenAdapter.scale(21, ScreenAdapter.widthScale);
        cameraButton.setLayoutParams(cameraLayoutParams);

        ViewGroup.MarginLayoutParams playbtnParams = (ViewGroup.MarginLayoutParams) playButton.getLayoutParams();
        playbtnParams.width = ScreenAdapter.scale(53, ScreenAdapter.widthScale);
        playbtnParams.height = playbtnParams.width;
        playbtnParams.topMargin = ScreenAdapter.scale(10, ScreenAdapter.heightScale);
        playButton.setLayoutParams(playbtnParams);

        ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
        titleParams.topMargin = ScreenAdapter.scale(35, ScreenAdapter.heightScale);
        int textSize = ScreenAdapter.scale(18, ScreenAdapter.heightScale);
        // Text size is set in raw pixels because the value is already scaled to the screen.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        ViewGroup.MarginLayoutParams bottomParams = (ViewGroup.MarginLayoutParams) bottomImage.getLayoutParams();
        bottomParams.width = AppGlobals.screenWidth;
        // Height combines a width-scaled 254, matching the product animation width below, with a
        // height-scaled 33.
        bottomParams.height = ScreenAdapter.scale(254, ScreenAdapter.widthScale)
                + ScreenAdapter.scale(33, ScreenAdapter.heightScale);
        bottomImage.setLayoutParams(bottomParams);

        ViewGroup.MarginLayoutParams productParams = (ViewGroup.MarginLayoutParams) productPagView.getLayoutParams();
        productParams.width = ScreenAdapter.scale(254, ScreenAdapter.widthScale);
        productPagView.setLayoutParams(productParams);

        ViewGroup.LayoutParams coinParams = coinPagView.getLayoutParams();
        coinParams.width = ScreenAdapter.scale(150, ScreenAdapter.widthScale);
        coinPagView.setLayoutParams(coinParams);

        ViewGroup.MarginLayoutParams coinTextParams = (ViewGroup.MarginLayoutParams) coinCountText.getLayoutParams();
        coinTextParams.width = ScreenAdapter.scale(95, ScreenAdapter.widthScale);
        coinTextParams.topMargin = ScreenAdapter.scale(41, ScreenAdapter.heightScale);
        coinTextParams.rightMargin = ScreenAdapter.scale(15, ScreenAdapter.widthScale);
        coinCountText.setLayoutParams(coinTextParams);
        int coinTextSize = ScreenAdapter.scale(17, ScreenAdapter.heightScale);
        coinCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, coinTextSize);
        int leftPadding = ScreenAdapter.scale(32, ScreenAdapter.widthScale);
        int bottomPadding = ScreenAdapter.scale(3, ScreenAdapter.heightScale);
        coinCountText.setPadding(leftPadding, 0, 0, bottomPadding);

        ViewGroup.MarginLayoutParams coinIconParams = (ViewGroup.MarginLayoutParams) coinIcon.getLayoutParams();
        coinIconParams.width = ScreenAdapter.scale(20, ScreenAdapter.widthScale);
        coinIconParams.leftMargin = ScreenAdapter.scale(12, ScreenAdapter.widthScale);
        coinIconParams.bottomMargin = ScreenAdapter.scale(3, ScreenAdapter.heightScale);
        coinIcon.setLayoutParams(coinIconParams);
        // The static coin icon starts hidden. It appears after the coin animations finish or when
        // the reward fails.
        coinIcon.setVisibility(View.GONE);


        ViewGroup.MarginLayoutParams userCoinParams = (ViewGroup.MarginLayoutParams) userCoinPagView.getLayoutParams();
        userCoinParams.width = ScreenAdapter.scale(75, ScreenAdapter.widthScale);
        userCoinParams.rightMargin = ScreenAdapter.scale(33, ScreenAdapter.widthScale);
        userCoinParams.topMargin = ScreenAdapter.scale(21, ScreenAdapter.heightScale);
        userCoinPagView.setLayoutParams(userCoinParams);
    }

    private void resumePlayback() {
        Logger.d("osmolog", "resumePlayVod ");
        if (playHelper != null) {
            playHelper.resume();
        }
    }

    /**
     * Fifth stage: requests the reward for this section. Every outcome ends on the product page,
     * so the flow cannot stall here. Code 0 with data adds the coins to the locally stored total,
     * animates them and posts CoinUpdateModel. Code 0 without data just shows the product page.
     * Any other code toasts the server message.
     */
    private void fetchReward() {
        rewardApi.claimReward(sectionData.id, new BaseObserver<RewardModel>() {
            @Override
            public void onNext(RewardModel rewardModel) {
                if (rewardModel.code == 0) {
                    if (rewardModel.data != null) {
                        rewardCoins = rewardModel.data.coin;
                        // The stored balance is updated on the client by adding the reward to the
                        // previous value. For example, 40 stored plus a reward of 5 gives 45,
                        // which refreshCoinText later displays.
                        UserPrefs.setCoin(UserPrefs.getCoin() + rewardCoins);
                        playCoinAnimation(rewardCoins);
                        EventBus.getDefault().post(new CoinUpdateModel());
                    }
                } else {
                    coinIcon.setVisibility(View.VISIBLE);
                    ToastUtils.showText(rewardModel.msg);
                }
                showProductPage();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                coinIcon.setVisibility(View.VISIBLE);
                showProductPage();
            }
        });
    }

    /**
     * Final stage: hides the video and shows the scrolling product area, playing the product
     * animation with the user's photo inserted.
     */
    private void showProductPage() {
        vodPlayerView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        productPagView.playWithImage(productPath, photoBitmap, sectionData.draw.product_index_path);

    }

    /**
     * Dismisses any earlier dialog first, so only one loading dialog is ever held in the field.
     */
    public void showLoading() {
        dismissLoading();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.showLoading(false);
        loadingDialog.show();
    }

    /**
     * Plays coin.pag with text "+N" (for example "+5" for 5 coins). When it ends, both the overlay
     * and its container are hidden and the user coin animation follows.
     */
    private void playCoinAnimation(int rewardCoins) {
        Logger.d("osmolog", "startCoinAni");
        coinContainer.setVisibility(View.VISIBLE);
        coinPagView.setVisibility(View.VISIBLE);
        coinPagView.addListener(new SimplePagViewListener(coinPagView) {
            @Override
            public void onAnimationEnd(PAGView pagView) {
                super.onAnimationEnd(pagView);
                coinPagView.setVisibility(View.GONE);
                coinContainer.setVisibility(View.GONE);
                playUserCoinAnimation();
            }
        });
        coinPagView.playWithText(this, "coin.pag", "+" + rewardCoins, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_btn:
                // Any previous photo is released before a new capture replaces it, and the video
                // is paused while the camera is open.
                recycleBitmap();
                if (playHelper != null) {
                    playHelper.pause();
                }
                requestPermissionsAndRecord();
                break;

            case R.id.draw_btn:
                // Returns from the drawing or product result to the teaching stage, stopping both
                // animations and their audio first.
                stopPagView(drawPagView);
                drawPagView.setVisibility(View.GONE);
                stopPagView(productPagView);
                scrollView.setVisibility(View.GONE);
                playTeachingVideo();
                break;
            case R.id.play_button:
                // Restarts the whole lesson from the cartoon, which again chains into the teaching
                // video.
                scrollView.setVisibility(View.GONE);
                playCartoonVideo();
                break;
            case R.id.close_btn:
                finish();
                break;
        }
    }

    private void requestPermissionsAndRecord() {
        // Requests storage and camera together. RxPermissions emits one combined granted flag,
        // handled by onPermissionResult.
        permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).subscribe(granted -> {
            onPermissionResult(granted);
        });
    }

    /**
     * Third stage, triggered by a delivered photo. The video is stopped and the teaching UI
     * hidden, then the draw animation is stopped and replayed with the photo at the section's
     * draw_index. Its end starts the draw video.
     */
    private void playDrawAnimation() {
        if (playHelper != null) {
            playHelper.stopPlay(true);
        }
        teachingLayout.setVisibility(View.GONE);
        vodPlayerView.setBackgroundResource(0);
        drawPagView.stop();
        drawPagView.setVisibility(View.VISIBLE);
        drawPagView.addListener(new SimplePagViewListener(drawPagView) {
            @Override
            public void onAnimationEnd(PAGView pagView) {
                super.onAnimationEnd(pagView);
                playDrawVideo();
            }
        });
        drawPagView.playFileWithImage(drawListPath, photoBitmap, sectionData.draw.draw_index);

    }

    /**
     * Plays usercoin.pag over the coin counter, then shows the static icon and re-reads the stored
     * coin total into the text.
     */
    private void playUserCoinAnimation() {
            scrollView.setVisibility(View.VISIBLE);
            coinIcon.setVisibility(View.GONE);
            userCoinPagView.setVisibility(View.VISIBLE);
            userCoinPagView.addListener(new SimplePagViewListener(userCoinPagView) {
                @Override
                public void onAnimationEnd(PAGView pagView) {
                    super.onAnimationEnd(pagView);
                    userCoinPagView.setVisibility(View.GONE);
                    coinIcon.setVisibility(View.VISIBLE);
                    refreshCoinText();
                }
            });
            userCoinPagView.playFromAssets(this, "usercoin.pag");

    }

    /**
     * Null check and reset keep this safe to call from onDestroy even if registration never ran.
     */
    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    private void refreshCoinText() {
        coinCountText.setText(String.valueOf(UserPrefs.getCoin()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on during the long video and animation sequence.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setStatusBarColor(R.color.black);
        setFullScreen();
        setContentView(R.layout.activity_osmo_main);
        // Views must be bound before initData, because initPlayer and the first stage use
        // vodPlayerView.
        bindViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Releases the photo, all four PAG views, the receiver, the loading dialog and finally the
        // player. playHelper is nulled so later null-guarded calls skip it.
        super.onDestroy();
        recycleBitmap();
        stopPagView(drawPagView);
        stopPagView(productPagView);
        stopPagView(coinPagView);
        stopPagView(userCoinPagView);
        unregisterNetworkReceiver();
        dismissLoading();
        if (playHelper != null) {
            playHelper.release();
            playHelper = null;
        }

    }

    /**
     * Receives the captured photo on the main thread. A null Bitmap is stored but does not start
     * the draw stage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Bitmap bitmap) {
        photoBitmap = bitmap;
        if (photoBitmap != null) {
            playDrawAnimation();
        }

    }

    /**
     * Pauses the video whenever the activity leaves the foreground, including when the camera
     * opens.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (playHelper != null) {
            playHelper.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("osmolog", "onResume neterror_view = " + netErrorView.getVisibility());
        // Playback is not resumed while the network error view is showing; in that state only its
        // retry button resumes the video.
        if (playHelper != null && netErrorView.getVisibility() == View.GONE) {
            playHelper.resume();
        }

    }
}
