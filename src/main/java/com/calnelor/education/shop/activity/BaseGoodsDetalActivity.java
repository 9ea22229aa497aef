/*
 * Shows a product detail page with a price area, a stock and sold count, an image banner, a list
 * of description images, an optional header video and a buy button, and it keeps a floating buy
 * bar in step with scrolling. onCreate calls initViews to wire the views and clicks, then
 * loadGoodsDetail to create the presenter and the player controller. bindGoodsDetail fills the
 * page and picks the in-stock, pre-sale or sold-out state. Scroll events start the header video
 * once, when the description list comes into view. After that they move playback between the
 * inline player and a floating window. The flags canAutoPlay, userPaused and resumePlayback carry
 * that playback state across scroll, click and lifecycle callbacks.
 */
package com.calnelor.education.shop.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.calnelor.baselib.activity.PortraitBaseRefreshFragmentActivity;
import com.calnelor.baselib.adapter.ItemClickListener;
import com.calnelor.baselib.present.BaseObserver;
import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.core.Logger;
import com.calnelor.baselib.span.LinkBuilder;
import com.calnelor.baselib.span.LinkSpec;
import com.calnelor.baselib.view.ApiView;
import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.baselib.view.banner.ThreeViewBanner;
import com.calnelor.education.R;
import com.calnelor.showpicture.model.ContentImg;
import com.calnelor.showpicture.SimpleShowPictureActivity;
import com.calnelor.education.present.goods.GoodsPresenter;
import com.calnelor.education.shop.adapter.GoodsDescImageAdapter;
import com.calnelor.education.shop.adapter.GoodsDetailBannerAdapter;
import com.calnelor.education.shop.dialog.TeacherWxDialog;
import com.calnelor.education.shop.model.GoodsDetailModel;
import com.calnelor.education.shop.view.BoxView;
import com.calnelor.education.shop.view.ShopPlayerController;
import com.calnelor.education.shop.view.ShopVodPlayerView;
import com.calnelor.education.shop.view.VodPlayerInterface;
import com.calnelor.education.util.AppConstants;
import com.calnelor.education.util.Navigator;
import com.calnelor.education.util.WeChatLauncher;
import com.calnelor.education.video.model.VideoBean;
import com.calnelor.education.video.model.VideoPlayEvent;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * It listens to its own NestedScrollView and to clicks on several views, and it serves as the
 * ApiView that is handed to GoodsPresenter.
 */
public class BaseGoodsDetalActivity extends PortraitBaseRefreshFragmentActivity implements CancelAdapt, NestedScrollView.OnScrollChangeListener, View.OnClickListener, ApiView {
    private GoodsPresenter goodsPresenter;
    /**
     * Null until bindGoodsDetail runs, so the buy, WeChat and autoplay paths check it before they
     * use it.
     */
    private GoodsDetailModel.DataBean goodsData;
    private String curriculumId;
    /**
     * Copied from goodsData.is_buy on each bind, and it decides whether buying opens order
     * confirmation or the course.
     */
    private boolean isBought;

    private ValueAnimator scaleAnimator;
    private ImageView backButton;
    private ImageView wechatButton;
    private FrameLayout wechatLayout;
    private LottieAnimationView lottieAnimLeft;
    private LottieAnimationView lottieAnimRight;
    private RelativeLayout buyButton;
    private RelativeLayout buyButtonLarge;
    private BoxView boxView;
    private RecyclerView descRecycler;
    private GoodsDescImageAdapter descAdapter;
    private ThreeViewBanner bannerView;
    private TextView pageIndicator;
    private GoodsDetailBannerAdapter bannerAdapter;
    private ShopVodPlayerView vodPlayerView;
    private TextView priceText1;
    private ProgressBar progressBar1;
    private TextView stockText1;
    private TextView stockText2;
    private TextView soldText1;
    private TextView soldText2;
    private TextView limitPriceText1;
    private TextView limitPriceText2;
    private TextView reducePriceText1;
    private TextView reducePriceText2;
    private TextView deliveryTimeText1;
    private TextView deliveryTimeText2;
    private LinearLayout preSaleLayout;
    private LinearLayout preSaleLayout2;
    private ProgressBar progressBar2;
    private NestedScrollView scrollView;
    private LinearLayout contentLayout;
    private ConstraintLayout floatingBar;
    /**
     * Holds only the builder for the first stock text; the second stock text gets its own local
     * builder in setStockCount.
     */
    private LinkBuilder priceSpanHelper;
    private int scrollThreshold = 0;//顶部的nestScrollView滚动超过这段距离需要显示悬浮层

    private ConstraintLayout videoContainer;
    private TXCloudVideoView cloudVideoView;
    private ImageView videoCloseButton;

    private ImageView preSaleIcon;
    private ImageView videoIcon;
    private CardView videoCard;

    private ShopPlayerController playerController;

    /**
     * Twice this value is taken off the price text's offset, so the floating bar appears slightly
     * before the price reaches the top.
     */
    private int paddingPx = CommonUtils.dp2px(32.0F);

    /**
     * Lets the header video start automatically only once per bind: the scroll handler clears it
     * and bindGoodsDetail sets it again.
     */
    private boolean canAutoPlay = true;
    /**
     * Set when the floating window's close button is tapped, and it stops later scrolling from
     * moving playback into the window. Pressing play or a new bind clears it.
     */
    private boolean userPaused = false;
    /**
     * Records in onStop whether the video was playing, so that onResume resumes it only in that
     * case.
     */
    private boolean resumePlayback = false;
    /**
     * Makes the Lottie pair start once per cycle of the button pulse; the first phase of each
     * cycle resets it.
     */
    boolean bannerAnimStarted = false;

    /**
     * Reused on every scroll event rather than allocated each time. getLocalVisibleRect overwrites
     * its contents.
     */
    Rect hitRect = new Rect();
    /**
     * Set to null in onDestroy after its queued messages are removed.
     */
    private Handler messageHandler = new VideoMessageHandler();

    /**
     * Hides the player's controls after a delay, for messages posted by onControlsShow. obj
     * carries the player view, and arg1 picks which part to hide.
     */
    private class VideoMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 2 is handled; onControlsShow uses that code both when it posts and when
            // it removes.
            if (msg.what == 2) {
                ShopVodPlayerView player = (ShopVodPlayerView) msg.obj;
                if (player != null) {
                    // arg1 is 0 for the inline player, which hides all controls; 1 is for full
                    // screen, which hides only the bottom bar.
                    if (msg.arg1 == 0) {
                        player.hideControls();
                    } else {
                        player.hideBottomBar();
                    }
                }
            }
        }
    }

    /**
     * Nothing happens before data arrives.
     */
    private void handleBuy() {
        if (goodsData == null) {
            return;
        }
        // Sold out is read from the left Lottie view: showSoldOut makes it INVISIBLE, and
        // startScaleAnimation makes it VISIBLE again. The large button therefore stays tappable
        // when sold out, but only shows a toast.
        if (lottieAnimLeft.getVisibility() != View.VISIBLE) {
            ToastUtils.show(R.string.shop_sold_out);
            return;
        }
        if (!isBought) {
            // Reports action 2 with a throwaway observer before it opens order confirmation with
            // the ids, name, pre-sale flag and both prices.
            goodsPresenter.reportAction(2, curriculumId, new BaseObserver<>());
            Navigator.toConfirmOrder(this,
                    goodsData.exchange_id, goodsData.goods_id,
                    goodsData.goods_name, goodsData.curriculum_id, goodsData.pre_sale,
                    goodsData.original_price, goodsData.price);
        } else {
            // A buyer who already owns the item is sent to the course page instead of buying
            // again.
            ToastUtils.show(R.string.shop_already_bought);
            Navigator.toCourseDetail(this, curriculumId);
        }
    }

    /**
     * Returns playback from the floating window to the inline player, then hides the window
     * container. It does not pause.
     */
    private void stopPreviewVideo() {
        if (playerController != null) {
            videoContainer.setVisibility(View.GONE);
            playerController.switchToPlayerView(vodPlayerView);
        }
    }

    /**
     * Moves the current video into the floating window, but only if it is playing or paused, so a
     * stopped video never opens the window.
     */
    private void startVideoPlayback() {
        if (playerController != null) {
            if (playerController.isPlaying() || playerController.isPaused()) {
                videoContainer.setVisibility(View.VISIBLE);
                playerController.switchToFloatView(cloudVideoView, new ITXVodPlayListener() {
                    @Override
                    public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle bundle) {
                        //播放结束
                        if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
                            stopPreviewVideo();
                            playerController.stop(false);
                        }
                    }

                    @Override
                    public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

                    }
                });
            }
        }
    }

    /**
     * Cancels the animation and rewinds it to frame 0, so the next playAnimation starts from the
     * beginning.
     */
    private void resetLottieAnimation(LottieAnimationView view) {
        if (view != null) {
            view.cancelAnimation();
            view.setProgress(0f);
        }
    }

    /**
     * Only looks up views and adds listeners. The player controller does not exist yet, because
     * loadGoodsDetail creates it after this method returns in onCreate.
     */
    private void initViews() {
        videoCard = findViewById(R.id.video_card);
        bannerView = findViewById(R.id.gd_banner);
        priceText1 = findViewById(R.id.gd_common_price);
        progressBar1 = findViewById(R.id.gd_progress_bar_1);
        progressBar2 = findViewById(R.id.gd_progress_bar_2);
        lottieAnimLeft = findViewById(R.id.gd_anim_left);
        lottieAnimRight = findViewById(R.id.gd_anim_right);
        deliveryTimeText1 = findViewById(R.id.gd_delivery_time_text1);
        deliveryTimeText2 = findViewById(R.id.gd_delivery_time_text2);
        preSaleLayout = findViewById(R.id.pre_sale_layout);
        preSaleLayout2 = findViewById(R.id.pre_sale_layout2);
        contentLayout = findViewById(R.id.content_layout);
        pageIndicator = findViewById(R.id.page_indicator);
        limitPriceText1 = findViewById(R.id.gd_limit_price1);
        limitPriceText2 = findViewById(R.id.gd_limit_price2);
        reducePriceText1 = findViewById(R.id.gd_reduce_price_text_1);
        reducePriceText2 = findViewById(R.id.gd_reduce_price_text_2);
        stockText1 = findViewById(R.id.gd_total_stock_text1);
        stockText2 = findViewById(R.id.gd_total_stock_text2);
        soldText1 = findViewById(R.id.gd_sold_text_1);
        soldText2 = findViewById(R.id.gd_sold_text_2);
        boxView = findViewById(R.id.gd_box_view);
        vodPlayerView = findViewById(R.id.gd_video_play_view);
        descRecycler = findViewById(R.id.gd_desc_recycler);
        buyButtonLarge = findViewById(R.id.gd_buy_button_large);
        buyButton = findViewById(R.id.gd_buy_button);
        backButton = findViewById(R.id.gd_back_button);
        wechatButton = findViewById(R.id.gd_wechat_button);
        wechatLayout = findViewById(R.id.gd_wechat_button_lay);
        scrollView = findViewById(R.id.gd_nest_scroll_view);
        videoContainer = findViewById(R.id.video_container);
        cloudVideoView = findViewById(R.id.cloud_video_view);
        cloudVideoView.setOnClickListener(this);
        videoCloseButton = findViewById(R.id.cv_close_button);
        videoCloseButton.setOnClickListener(this);
        preSaleIcon = findViewById(R.id.cv_presale_icon);
        videoIcon = findViewById(R.id.gd_video_icon);
        floatingBar = findViewById(R.id.gd_floating_bar);

        scrollView.setOnScrollChangeListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        descRecycler.setLayoutManager(layoutManager);
        // The content stays hidden until bindGoodsDetail calls showContent, and onError shows the
        // no-content state instead.
        hideContent();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        wechatButton.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);

        // Pull-to-refresh only stops the player, with stop(true), through reloadGoods.
        setRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                reloadGoods();
            }
        });
        buyButton.setOnClickListener(this);
        buyButtonLarge.setOnClickListener(this);
    }

    /**
     * Opens the picture viewer at the tapped position. The thumbnails are sized to the screen
     * width and 375dp high, and the banner is the view it animates from.
     */
    private void openImagePreview(List<String> images, String curImage, int position) {
        openPhotoViewer(images, bannerView, AppGlobals.screenWidth, CommonUtils.dp2px(375.0F), position);
    }

    /**
     * The first call builds the adapter, the page label and the listeners. Later calls only hand
     * the new list to the existing adapter.
     */
    private void setupBanner(List<String> images) {
        if (bannerAdapter == null) {
            bannerAdapter = new GoodsDetailBannerAdapter(images);
            bannerView.setAdapter(bannerAdapter, 0);
            pageIndicator.setText("1/" + images.size());
            // With one image or none, the label is hidden. With 4 images it first reads "1/4".
            pageIndicator.setVisibility(images.size() <= 1 ? View.GONE : View.VISIBLE);
            bannerView.setOnPageChangeListener(new ThreeViewBanner.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    Logger.d("ivo", "pos = " + position);
                    // Positions start at 0, so page 2 shows "3/4" for four images.
                    pageIndicator.setText(position + 1 + "/" + images.size());
                }
            });
            bannerAdapter.setOnItemClickListener((ItemClickListener<String>) (item, position) ->
                    openImagePreview(images, item, position)
            );
        } else {
            bannerAdapter.setData(images);
        }
    }

    private void setSoldCount(int count) {
        soldText1.setText("已售" + count + "份");
        soldText2.setText("已售" + count + "份");
    }

    /**
     * Splits the stock sentence into three link specs, the prefix, the number and the suffix. The
     * number uses the highlight colour and the rest stay plain, so LinkBuilder can colour each
     * part.
     */
    private List<LinkSpec> buildPriceTagList(String price) {
        List<LinkSpec> list = new ArrayList<>();
        LinkSpec priceTag0 = new LinkSpec(getString(R.string.shop_stock_prefix));
        priceTag0.linkColor = getResources().getColor(R.color.shop_text_plain);
        LinkSpec priceTag = new LinkSpec(price);
        priceTag.linkColor = getResources().getColor(R.color.shop_text_highlight);
        LinkSpec priceTag1 = new LinkSpec(getString(R.string.shop_stock_suffix));
        priceTag1.linkColor = getResources().getColor(R.color.shop_text_plain);

        list.add(priceTag0);
        list.add(priceTag);
        list.add(priceTag1);
        return list;
    }

    /**
     * The text is set before the spans are added, because the builder works on the view's current
     * text. With count 12 the text is prefix + "12" + suffix, and only "12" is highlighted.
     */
    private void setStockCount(int count) {
        String stockText = getString(R.string.shop_stock_prefix) + count + getString(R.string.shop_stock_suffix);
        List<LinkSpec> priceTags = buildPriceTagList("" + count);
        stockText1.setText(stockText);
        // Both stock texts get the same three specs, so both read alike.
        priceSpanHelper = LinkBuilder.from(stockText1);
        priceSpanHelper.addLinks(priceTags);
        priceSpanHelper.build();
        stockText2.setText(stockText);
        LinkBuilder stockSpanHelper = LinkBuilder.from(stockText2);
        stockSpanHelper.addLinks(priceTags);
        stockSpanHelper.build();
    }

    /**
     * Replaces both stock lines with the sold-out text and fills both progress bars. The Lottie
     * pair is hidden, which handleBuy treats as the sold-out signal.
     */
    private void showSoldOut() {
        stockText1.setText(getString(R.string.shop_sold_out));
        stockText1.setTextColor(getResources().getColor(R.color.shop_text_highlight));
        stockText2.setText(getString(R.string.shop_sold_out));
        stockText2.setTextColor(getResources().getColor(R.color.shop_text_highlight));
        // The large button stays visible, so a tap on it shows the sold-out toast.
        buyButtonLarge.setVisibility(View.VISIBLE);
        lottieAnimLeft.setVisibility(View.INVISIBLE);
        lottieAnimRight.setVisibility(View.INVISIBLE);
        progressBar1.setProgress(100);
        progressBar2.setProgress(100);
    }

    /**
     * Scrolls until the price text sits at the top of the viewport. Its offset is taken inside
     * contentLayout plus contentLayout's own top, for example 800 + 200 = 1000px.
     */
    private void scrollToContent() {
        scrollView.smoothScrollTo(0, contentLayout.getTop() + priceText1.getTop());
    }

    /**
     * Any earlier pulse is cancelled first, so binding twice never runs two animators on the
     * buttons.
     */
    private void startScaleAnimation() {
        cancelAnimator(scaleAnimator);
        // The Lottie pair it plays is shown again, which an earlier sold-out bind hid.
        lottieAnimLeft.setVisibility(View.VISIBLE);
        lottieAnimRight.setVisibility(View.VISIBLE);
        // The value runs from 0 to 2200 over 2200ms, so it is close to the elapsed milliseconds in
        // each endless cycle.
        scaleAnimator = ObjectAnimator.ofFloat(0.0F, 2200.0F);
        scaleAnimator.setDuration(2200);
        scaleAnimator.setRepeatMode(ObjectAnimator.RESTART);
        scaleAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cur = (Float) animation.getAnimatedValue();
                float scale = 1;
                // Each phase eases between 1 and 0.97. 0–250 shrinks (cur 125 gives 1 - 0.03 × 0.5
                // = 0.985) and 250–500 grows back. 500–1150 shrinks more slowly and starts the
                // Lottie pair. 1150–1400 and 1470–2000 grow, and 1400–1470 is a quick dip.
                if (cur >= 0 && cur <= 250) {
                    bannerAnimStarted = false;
                    scale = 1 - 0.03f * (cur / 250);
                } else if (cur > 250 && cur <= 500) {
                    scale = 0.97f + (cur - 250) * 0.03f / 250f;
                } else if (cur > 500 && cur <= 1150) {
                    cur -= 500;
                    scale = 1 - 0.03f * (cur / 650);
                    // The flag makes the Lottie pair start once per cycle, not on every frame of
                    // the 650ms phase.
                    if (!bannerAnimStarted) {
                        bannerAnimStarted = true;
                        playLottie(lottieAnimLeft);
                        playLottie(lottieAnimRight);
                    }
                } else if (cur > 1150 && cur <= 1400) {
                    cur -= 1150;
                    scale = 0.97f + (cur * 0.03f / 250);
                } else if (cur > 1400 && cur <= 1470) {
                    cur -= 1400;
                    scale = 1 - 0.03f * (cur / 70);
                } else if (cur > 1470 && cur <= 2000) {
                    cur -= 1470;
                    scale = 0.97f + (cur * 0.03f / 530);
                } else if (cur > 2000) {
                }
                // The same scale goes to both buy buttons, so the inline and floating buttons
                // pulse together.
                buyButton.setScaleX(scale);
                buyButton.setScaleY(scale);
                buyButtonLarge.setScaleX(scale);
                buyButtonLarge.setScaleY(scale);
            }
        });
        scaleAnimator.start();
    }

    /**
     * Rewinds before it plays, so each cycle's Lottie starts at frame 0 even if the last run had
     * not finished.
     */
    private void playLottie(LottieAnimationView animView) {
        resetLottieAnimation(animView);
        animView.playAnimation();
    }

    /**
     * Builds one ContentImg per URL and passes the whole list, with the view's screen position and
     * size, to the picture viewer through a Bundle.
     */
    private void openPhotoViewer(List<String> images, View imgView, int itemWidth, int itemHeight, int curPos) {
        int size = images.size();
        ArrayList imageList = new ArrayList();
        for (int i = 0; i < size; i++) {
            ContentImg item = new ContentImg();
            // Appends a resize query with the item width to each URL. Full and thumbnail entries
            // get the same sized URL.
            String url = images.get(i) + "?x-oss-process=image/resize,w_" + itemWidth;
            item.img_url = url;
            item.min_img_url = url;
            imageList.add(item);
        }

        int position[] = new int[2];
        // The screen position of the source view goes to the viewer under posx and posy, which it
        // can use as the starting position.
        imgView.getLocationOnScreen(position);
        Intent intent = new Intent(this, SimpleShowPictureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("posx", position[0]);
        bundle.putInt("posy", position[1]);
        bundle.putInt("item_width", itemWidth);
        bundle.putInt("item_height", itemHeight);
        bundle.putInt("cur_pos", curPos);
        bundle.putParcelableArrayList("imgdata", imageList);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /** A price or amount as a number; 0 for an empty or malformed one. */
    private static double parseDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * Maps a status code to a controller call: 0 and 5 start playback, 2 and 4 pause, 3 resumes,
     * and any other code is ignored. Nothing happens without a controller or while the video card
     * is hidden.
     */
    private void handlePlayStatus(int status) {
        Logger.d("ren", "startPlay status = " + status);
        if (playerController != null && videoCard.getVisibility() == View.VISIBLE) {
            switch (status) {
                case 0:
                case 5:
                    playerController.startPlay();
                    break;
                case 2:
                case 4:
                    playerController.pause();
                    break;
                case 3:
                    playerController.resume();
                    break;
            }
        }
    }

    /**
     * Pauses inline playback, then passes the video bean and the current time so the full-screen
     * player can continue from that point.
     */
    private void openFullScreenPlayer() {
        pauseVideo();
        Intent intent = new Intent(this, SingleFullPlayerActivity.class);
        intent.putExtra("video_bean", vodPlayerView.getDataBean());
        intent.putExtra("play_time", playerController.getCurrentTime());
        startActivity(intent);
    }

    /**
     * Sizes the card to the screen width less 30dp at 16:9. At 3x density, 1080 - 90 = 990px wide
     * and 990 × 9 / 16 = 556px high, using integer division.
     */
    private void setupHeadVideo(String cover, String videoUrl) {
        ViewGroup.LayoutParams params = videoCard.getLayoutParams();
        params.width = AppGlobals.screenWidth - CommonUtils.dp2px(30.0F);
        params.height = params.width * 9 / 16;
        videoCard.setLayoutParams(params);
        videoContainer.setVisibility(View.GONE);

        VideoBean videoBean = new VideoBean();
        videoBean.cover = cover;
        videoBean.videoUrl = videoUrl;
        vodPlayerView.setDataBean(videoBean, 1);
        // goodsData must already be set here; bindGoodsDetail assigns it before it calls this
        // method.
        playerController.setVideo(vodPlayerView, goodsData.new_head_video, goodsData.new_head_video_image);
        vodPlayerView.setVodPlayerInterface(new VodPlayerInterface() {
            @Override
            public void onPlayClick(int status) {
                // Each play tap sets the video again from the bean. It also clears userPaused, so
                // scrolling may move playback into the floating window again.
                playerController.setVideo(vodPlayerView, videoBean.videoUrl, videoBean.cover);
                userPaused = false;
                handlePlayStatus(status);
            }

            @Override
            public void onControlsShow(boolean isFullscreen) {
                // Only one hide is pending at a time, so the controls hide 5 seconds after they
                // were last shown.
                messageHandler.removeMessages(2);//移除之前的消息
                Message msg = messageHandler.obtainMessage();
                msg.obj = vodPlayerView;
                msg.what = 2;
                msg.arg1 = isFullscreen ? 1 : 0;
                messageHandler.sendMessageDelayed(msg, 5000);
            }

            @Override
            public void onFullScreenClick(int status) {
                openFullScreenPlayer();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (playerController == null) {
                    return;
                }
                playerController.setSeeking(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (playerController == null) {
                    return;
                }
                playerController.setSeeking(false);
                // Seeking stays flagged for the whole drag, and the seek goes to the bar's
                // progress only when the finger lifts.
                int curPos = seekBar.getProgress();
                playerController.seekTo(curPos);
            }
        });
    }

    /**
     * A null list keeps the images already shown. An empty list is passed on as it is.
     */
    private void setupDescImages(List<String> descImages) {
        if (descImages == null) {
            return;
        }
        if (descAdapter == null) {
            descAdapter = new GoodsDescImageAdapter(descImages);
            descRecycler.setAdapter(descAdapter);
        } else {
            descAdapter.setData(descImages);
        }
    }

    public void pauseVideo() {
        if (playerController != null) {
            playerController.pause();
        }
    }

    /**
     * Called on pull-to-refresh.
     */
    public void reloadGoods() {
        if (playerController != null) {
            playerController.stop(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gd_wechat_button:
            case R.id.gd_wechat_button_lay:
                openWechatContact();
                break;
            case R.id.gd_buy_button:
            case R.id.gd_buy_button_large:
                handleBuy();
                break;
            case R.id.cloud_video_view:
                scrollToContent();
                break;
            // Marks the close as the user's choice before closing the window, so the scroll
            // handler will not open it again.
            case R.id.cv_close_button:
                userPaused = true;
                stopPreviewVideo();
                pauseVideo();
                break;
        }
    }

    /**
     * With the WeChat app installed and mini-program data present, opens the mini program. An
     * empty app id or page falls back to the defaults. Otherwise a non-empty teacher contact is
     * shown in a dialog, and if neither is available nothing happens.
     */
    private void openWechatContact() {
        boolean isWxChat = CommonUtils.isPackageInstalled(this, "com.tencent.mm");
        if (isWxChat && goodsData != null && goodsData.wo_long_mp != null) {
            WeChatLauncher.getInstance().launchMiniProgram(TextUtils.isEmpty(goodsData.wo_long_mp.app_id) ? AppConstants.wxMiniProgramId : goodsData.wo_long_mp.app_id,
                    TextUtils.isEmpty(goodsData.wo_long_mp.active_page) ? "pages/activePage/activePage" : goodsData.wo_long_mp.active_page);
        } else if (goodsData != null && !TextUtils.isEmpty(goodsData.teacher_wx)) {
            TeacherWxDialog dialog = new TeacherWxDialog(this, goodsData.teacher_wx);
            dialog.show();
        }
    }

    @Override
    public void onError(Throwable throwable) {
        super.onError(throwable);
        showNoContent();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_goods_detail;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        fitsSystemWindows = false;
        super.onCreate(savedInstanceState);
        // Opened before the home screen measured the screen (a link or a notification): take the
        // display's size.
        if (AppGlobals.screenWidth == 0) {
            AppGlobals.screenWidth = getResources().getDisplayMetrics().widthPixels;
            AppGlobals.screenHeight = getResources().getDisplayMetrics().heightPixels;
        }
        getWindow().setStatusBarColor(getResources().getColor(R.color.shop_status_bar));
        initViews();
        loadGoodsDetail();
    }

    /**
     * Reads the curriculum id from the intent, creates the presenter with this activity as its
     * view, creates the player controller and reports action 1.
     */
    private void loadGoodsDetail() {
        curriculumId = getIntent().getStringExtra("curriculum_id");
        goodsPresenter = new GoodsPresenter(this);
        playerController = new ShopPlayerController();
        goodsPresenter.reportAction(1, curriculumId, new BaseObserver<>());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        if (playerController != null) {
            playerController.release();
            playerController = null;
        }
        cancelAnimator(scaleAnimator);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VideoPlayEvent event) {
        playerController.updatePlayState(event.bean, event.status, event.cur_time);
    }

    @Override
    protected void onResume() {
        // The flag is cleared first so that only one resume follows each stop. The floating window
        // is restored only if it was open when the activity stopped.
        super.onResume();
        if (resumePlayback) {
            resumePlayback = false;
            handlePlayStatus(3);
            if (videoContainer.getVisibility() == View.VISIBLE) {
                startVideoPlayback();
            }
        }
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        updateScrollThreshold();
        updateFloatingButtons(scrollY);
    }

    /**
     * For example, the price at 200px inside content that starts at 800px, with 32dp = 96px, gives
     * 1000 - 192 = 808.
     */
    private void updateScrollThreshold() {
        scrollThreshold = priceText1.getTop() + contentLayout.getTop() - paddingPx * 2;
    }

    private void updateFloatingButtons(int scrollY) {
        // The WeChat button is made INVISIBLE, not GONE, so its space in the layout stays reserved
        // while the floating bar shows.
        if (scrollY >= scrollThreshold) {
            floatingBar.setVisibility(View.VISIBLE);
            wechatButton.setVisibility(View.INVISIBLE);
        } else {
            floatingBar.setVisibility(View.INVISIBLE);
            wechatButton.setVisibility(View.VISIBLE);
        }

        // Fires when the bottom of the viewport reaches the description list, that is when scrollY
        // plus the screen height passes the list's offset, while autoplay is still allowed and a
        // video card is shown.
        if (scrollY + AppGlobals.screenHeight >= descRecycler.getTop() + contentLayout.getTop() && canAutoPlay && videoCard.getVisibility() == View.VISIBLE) {
            if (playerController != null && goodsData != null) {
                // Cleared before playback starts, so later scroll events never queue a second
                // start.
                canAutoPlay = false;
                stopPreviewVideo();
                // Starts playback when the message queue goes idle, after the current layout and
                // scroll work. Returning false runs it only once.
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        handlePlayStatus(0);
                        return false;
                    }
                });
            }
        } else if (!canAutoPlay && !userPaused) {
            scrollView.getHitRect(hitRect);
            //播放器可见时收起小窗，否则切到小窗播放
            if (vodPlayerView.getLocalVisibleRect(hitRect)) {
                stopPreviewVideo();
            } else {
                startVideoPlayback();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playerController != null) {
            // Saves whether the video was playing before it pauses, so onResume knows whether to
            // resume.
            resumePlayback = playerController.isPlaying();
            pauseVideo();
        }
    }

    /**
     * goodsData is replaced and the content shown even when data is null; in that case only the
     * autoplay flags are reset.
     */
    public void bindGoodsDetail(GoodsDetailModel goodsModel) {
        goodsData = goodsModel.data;
        this.showContent();
        if (goodsData != null) {
            isBought = goodsData.is_buy;
            limitPriceText1.setText("限时¥" + goodsData.price);
            limitPriceText2.setText("限时¥" + goodsData.price);
            preSaleIcon.setVisibility(View.GONE);
            preSaleLayout.setVisibility(View.GONE);
            preSaleLayout2.setVisibility(View.GONE);
            // The reduction is floored to a whole number: "12.8" shows as ¥12. An empty or
            // malformed value shows ¥0.
            int reduceAmount = (int) Math.floor(parseDouble(goodsData.reduce_amount));
            String reduceText = "" + reduceAmount;
            reducePriceText1.setText("¥" + reduceText);
            reducePriceText2.setText("¥" + reduceText);

            // The header video appears only when both the cover and the URL are non-empty, and
            // handlePlayStatus and autoplay both depend on the card being visible.
            if (!TextUtils.isEmpty(goodsData.new_head_video_image) && !TextUtils.isEmpty(goodsData.new_head_video)) {
                videoCard.setVisibility(View.VISIBLE);
                videoIcon.setVisibility(View.VISIBLE);
                setupHeadVideo(goodsData.new_head_video_image, goodsData.new_head_video);
            } else {
                videoCard.setVisibility(View.GONE);
                videoIcon.setVisibility(View.GONE);
            }

            List<String> newHeadImages = goodsData.new_head_images;
            // Banner, description images, stock and sold counts are filled only when there is at
            // least one head image.
            if (newHeadImages != null && newHeadImages.size() > 0) {
                setupBanner(goodsData.new_head_images);
                setupDescImages(goodsData.contents);
                setStockCount(goodsData.stock_num);
                setSoldCount(goodsData.order_num);
                // In stock means pulsing buttons with the normal stock count. When stock is 0, a
                // pre-sale item with pre-sale stock switches the labels to pre-sale and shows the
                // pre-sale stock. Any other case is sold out.
                if (goodsData.stock_num > 0) {
                    startScaleAnimation();
                    buyButtonLarge.setVisibility(View.VISIBLE);
                } else {
                    if (goodsData.pre_sale == 1) {
                        if (goodsData.pre_sale_stock_num > 0) {
                            buyButtonLarge.setVisibility(View.VISIBLE);
                            limitPriceText1.setText("预售¥" + goodsData.price);
                            limitPriceText2.setText("预售¥" + goodsData.price);
                            preSaleIcon.setVisibility(View.VISIBLE);
                            preSaleLayout.setVisibility(View.VISIBLE);
                            preSaleLayout2.setVisibility(View.VISIBLE);
                            deliveryTimeText1.setText(goodsData.pre_sale_delivery_time);
                            deliveryTimeText2.setText(goodsData.pre_sale_delivery_time);
                            setStockCount(goodsData.pre_sale_stock_num);
                            startScaleAnimation();
                        } else {
                            showSoldOut();
                        }
                    } else {
                        showSoldOut();
                    }
                }
            }
            // bind's order: price, title, reduction, time, tag (the box's name), description.
            boxView.bind(goodsData.box, goodsData.price, goodsData.goods_name, goodsData.reduce_amount, goodsData.timestamps,
                    goodsData.box == null ? null : goodsData.box.box_name, goodsData.goods_subtitle);
        }
        // Reset after each bind so the freshly bound video may autoplay again and a close from
        // earlier is forgotten.
        canAutoPlay = true;
        userPaused = false;
    }
}
