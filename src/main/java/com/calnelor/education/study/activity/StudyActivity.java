/*
 * Shows the study-and-practice home screen: a banner sized from the screen height, a horizontally
 * scrolling two-row grid of modules for one curriculum, and the user's avatar, nickname and coin
 * count. onCreate reads the curriculum id, binds views, builds the grid, fills the user header,
 * and then creates the presenters and starts the module request. A successful module response
 * fills the grid and copies mini-program settings into AppConstants. Tapping a module either opens
 * a video, a weekly report or a mini program. The mini-program path first asks for a coin reward
 * and opens two seconds later through the handler. EventBus events for login, coin, user and video
 * changes reload the header or the module list on the main thread.
 */
package com.calnelor.education.study.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnelor.baselib.activity.BaseActivity;
import com.calnelor.baselib.adapter.ItemClickListener;
import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.BitmapUtils;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.baselib.model.BaseModel;
import com.calnelor.baselib.present.BaseObserver;
import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.education.R;
import com.calnelor.education.event.CoinUpdateModel;
import com.calnelor.education.event.LoginSucModel;
import com.calnelor.education.mine.model.RewardCoinModel;
import com.calnelor.education.mine.model.UpdateUserModel;
import com.calnelor.education.mine.MinePresenter;
import com.calnelor.education.request.StudyDataPresenter;
import com.calnelor.education.study.adapter.StudyListAdapter;
import com.calnelor.education.study.model.ModuleData;
import com.calnelor.education.study.model.ModuleModel;
import com.calnelor.education.study.model.WXConfig;
import com.calnelor.education.util.AppConstants;
import com.calnelor.education.util.Navigator;
import com.calnelor.education.video.model.VideoBean;
import com.calnelor.education.view.NoRefreshContentView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 学与练
 */
public class StudyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created when the activity is constructed, so it is tied to that thread's looper; it carries
     * the ModuleData of a rewarded mini-program tap until the delayed open fires.
     */
    private Handler handler = new ModuleHandler();
    private RecyclerView recyclerView;
    private String curriculumId; //学段id
    private StudyDataPresenter moduleApi;
    /**
     * Stays null until a module response arrives; the share button checks it before use.
     */
    private ModuleModel.AppConfig appConfig;
    private ImageView bannerView;
    private ImageView avatarView;
    private TextView nicknameText;
    private TextView pointsText;
    private MinePresenter studyApi;
    private NoRefreshContentView contentView;


    /**
     * Must run after bindViews, because it measures bannerView and loadModules needs the adapter
     * built there. It is also where moduleApi is created, so nothing may call loadModules before
     * this method.
     */
    private void setupBanner() {
        studyApi = new MinePresenter(this);
        moduleApi = new StudyDataPresenter(this);
        // Example: with a screen height of 1080 px and 35 dp equal to 105 px, height is 975 and
        // width is 975 * 643 / 344 = 1822 after integer division.
        int height = AppGlobals.screenHeight - CommonUtils.dp2px(35.0F);
        //示例图片宽高比
        int width = height * 643 / 344;
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) bannerView.getLayoutParams();
        params.width = width;
        params.height = height;
        bannerView.setLayoutParams(params);

        loadModules();
    }

    /**
     * Built empty in setupRecyclerView; loadModules and onModelResult replace its items.
     */
    private StudyListAdapter adapter;

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        // Uses the same height as the banner, minus the list's own vertical margins, so each
        // column of cards fits the visible area.
        int height = AppGlobals.screenHeight - CommonUtils.dp2px(35.0F);
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        int listHeight = height - params.topMargin - params.bottomMargin;
        adapter = new StudyListAdapter(new ArrayList<>(), listHeight);
        // Horizontal with two spans means two rows per column that scroll sideways.
        GridLayoutManager manager = new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL,
                false);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A view type of 1 fills both rows of its column, and every other type takes one
                // row. So two type-2 items share a column and a type-1 item stands alone.
                if (adapter.getItemViewType(position) == 1) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        adapter.setOnItemClickListener(new ItemClickListener<ModuleData>() {
            @Override
            public void onItemClick(ModuleData data, int position) {
                int type = data.type;
                // Course types need a login first; without one the user goes to one-key login and
                // the video is not opened.
                if (type == 1 || type == 2) { //课程表
                    if (!UserPrefs.isLoggedIn()) {
                        Navigator.startOneKeyLogin(StudyActivity.this);
                    } else {
                        Navigator.openVideoPlay(StudyActivity.this, data.curriculum_id, data.id);
                    }
                } else if (type == 3) { //小程序
                    // The reward request runs before the mini program opens. On code 0 the user
                    // sees the coin toast, and the open is delayed two seconds so that toast can
                    // be seen. On any other code or on an error it opens at once, without a toast.
                    studyApi.rewardCoin(new BaseObserver<RewardCoinModel>() {
                        @Override
                        public void onNext(@io.reactivex.annotations.NonNull RewardCoinModel model) {
                            if (model.code==0){
                                ToastUtils.show(R.string.studycart_getcoin);
                                // Posting CoinUpdateModel makes this screen and any other
                                // subscriber reread the coin total that was just stored.
                                if (model.data != null) {
                                    UserPrefs.setCoin(model.data.total);
                                    EventBus.getDefault().post(new CoinUpdateModel());
                                }
                                Message message =handler.obtainMessage();
                                message.obj=data;
                                handler.sendMessageDelayed(message,2000);
                            }else {
                                openModule(data);

                            }
                        }

                        @Override
                        public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                            openModule(data);
                        }

                    });

                } else if (type == 4) {
                    ToastUtils.show(R.string.noopen);
                } else if (type == 5) {
                    Navigator.openStudyWeek(StudyActivity.this, data.curriculum_id);
                }

            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study);
        curriculumId = getIntent().getStringExtra("curriculum_id");
        bindViews();
        setupBanner();
    }


    private void bindViews() {
        findViewById(R.id.backView).setOnClickListener(this);
        findViewById(R.id.storeView).setOnClickListener(this);
        findViewById(R.id.shareView).setOnClickListener(this);
        findViewById(R.id.userInfoView).setOnClickListener(this);
        bannerView = findViewById(R.id.studycart_banner);
        avatarView = findViewById(R.id.user_avatar);
        nicknameText = findViewById(R.id.nickname);
        pointsText = findViewById(R.id.study_point);
        contentView = findViewById(R.id.errorLayout);
        contentView.setIRefreshListener(new NoRefreshContentView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadModules();
            }
        });
        setupRecyclerView();
        refreshUserInfo();
    }


    /**
     * The request takes the curriculum id and the current user id, so after a login it must be
     * repeated to get that user's data; the LoginSucModel handler does this.
     */
    private void loadModules() {
        moduleApi.loadModules(curriculumId, UserPrefs.getUserId(),
                new BaseObserver<ModuleModel>() {
                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull ModuleModel moduleModel) {
                        if (moduleModel.code == 0) {
                            // A null data object, null list or empty list counts as no content.
                            // These show the error layout, whose refresh listener calls this
                            // method again.
                            if (moduleModel.data != null &&
                                    moduleModel.data.modules != null &&
                                    moduleModel.data.modules.size() > 0) {
                                contentView.setVisibility(View.GONE);
                                bannerView.setVisibility(View.VISIBLE);
                                appConfig = moduleModel.data.app_config;
                                // These globals are shared with other screens, so they are
                                // overwritten by every successful load.
                                AppConstants.wxMiniProgramId = appConfig.wo_long_mp.app_id;
                                AppConstants.serviceUrl = appConfig.tao_yuan_mp.app_id;
                                AppConstants.homeUrl = appConfig.wo_long_mp.active_page;
                                adapter.setItems(moduleModel.data.modules);
                            } else {
                                contentView.setVisibility(View.VISIBLE);
                                // INVISIBLE instead of GONE keeps the banner's space in the layout
                                // while the error view is shown.
                                bannerView.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            ToastUtils.show(moduleModel.msg);
                            contentView.setVisibility(View.VISIBLE);
                            bannerView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        contentView.setVisibility(View.VISIBLE);
                        bannerView.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Adds the sync token and user id as query parameters. Example: an app_path of "pages/a"
     * becomes "pages/a?sync_token=T&edu_user_id=U", where T and U are the stored values.
     */
    private void openModule(ModuleData data) {
        Navigator.openMiniProgram(this, data.app_id, data.app_path + "?sync_token=" +
                UserPrefs.getSyncToken() + "&edu_user_id=" + UserPrefs.getUserId());
    }

    @Override
    public void onModelResult(BaseModel mModel) {
        // Handles module results that come back through the presenter's result callback. It
        // applies the same config copy and item update as loadModules, but checks neither for
        // empty data nor for the error view.
        if (mModel.code == 0) {
            if (mModel instanceof ModuleModel) {
                ModuleModel.ModuleInfoData data = ((ModuleModel) mModel).data;
                appConfig = data.app_config;
                AppConstants.wxMiniProgramId = appConfig.wo_long_mp.app_id;
                AppConstants.serviceUrl = appConfig.tao_yuan_mp.app_id;
                AppConstants.homeUrl = appConfig.wo_long_mp.active_page;
                adapter.setItems(data.modules);
            }
        } else {
            ToastUtils.show(mModel.msg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backView:
                finish();
                break;
            case R.id.storeView:
                Navigator.openMineCards(this, curriculumId);
                break;
            case R.id.shareView:
                // Sharing does nothing until a module load has supplied the mini-program config.
                if (appConfig != null && appConfig.wo_long_mp != null) {
                    WXConfig wxconfig = appConfig.wo_long_mp;
                    Navigator.openMiniProgram(this, wxconfig.app_id,
                            appConfig.wo_long_mp.active_page + "?title="+getString(R.string.invitefriends_title));
                }
                break;
            case R.id.userInfoView:
                Navigator.openMine(this);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginSucModel model) {
        loadModules();
        refreshUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CoinUpdateModel model) {
        int point = UserPrefs.getCoin();
        pointsText.setText(String.valueOf(point));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpdateUserModel model) {
        refreshUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VideoBean model) {
        loadModules();
    }

    /**
     * The avatarView check lets event handlers call this safely before bindViews has run.
     * Logged-in users get their stored avatar (blurred when a URL exists), their nickname and
     * their coins. Logged-out users get the bundled avatar with a rotated mask, the unlogin text
     * and zero coins.
     */
    private void refreshUserInfo() {
        if (avatarView != null) {
            if (UserPrefs.isLoggedIn()) {
                String avatar = UserPrefs.getAvatar();
                String nickName = UserPrefs.getNickName();
                if (TextUtils.isEmpty(avatar)) {
                    UserPrefs.loadAvatar(this, avatarView);
                } else {
                    ImageLoader.loadBlurred(this, avatar, avatarView);
                }
                nicknameText.setText(nickName);
                int coin = UserPrefs.getCoin();
                pointsText.setText(String.valueOf(coin));
            } else {
                Bitmap bitmap = BitmapUtils.applyRotatedMask(BitmapFactory.decodeResource(
                        getResources(), R.mipmap.icon_avatar));
                avatarView.setImageBitmap(bitmap);
                nicknameText.setText(R.string.unlogin);
                pointsText.setText("0");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A mini program still waiting out its 2 seconds does not open after the screen is gone.
        handler.removeCallbacksAndMessages(null);
    }

    class ModuleHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            ModuleData data=(ModuleData) msg.obj;
            openModule(data);
        }
    }
}
