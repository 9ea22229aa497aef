/*
 * Runs the home screen: a header with the signed-in user's avatar, name and coin count, and a
 * ViewPager2 that holds one MainFragment per curriculum fetched from the server. Startup goes
 * onCreate → initViews → initData. initData schedules a delayed size reading and fetches class
 * levels and curricula. It then starts a consent chain: the privacy agreement dialog, then the
 * phone-state permission request, then SDK initialisation in initSdk. EventBus handlers and
 * onResume keep the header in step with UserPrefs. A token-invalid event clears the stored user
 * and sends whichever activity is on top to login.
 */
package com.calnelor.education.main.activity;

import com.igexin.sdk.PushManager;
import com.calnelor.education.service.GeTuiIntentService;
import com.calnelor.education.service.MyPushService;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.dobest.analyticssdk.BaseSdk;
import com.dobest.analyticssdk.ObtainDeviceidCallback;
import com.calnelor.baselib.rxpermissions.RxPermissions;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.calnelor.baselib.activity.BaseFragment;
import com.calnelor.baselib.activity.BaseFragmentActivity;
import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.ActivityStack;
import com.calnelor.baselib.core.Logger;
import com.calnelor.baselib.core.SpUtils;
import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.baselib.dialog.NegativeListener;
import com.calnelor.baselib.dialog.PermissionTipDialog;
import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.baselib.model.TokenInvalida;
import com.calnelor.baselib.model.UserData;
import com.calnelor.baselib.present.BaseObserver;
import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.education.R;
import com.calnelor.education.mine.MinePresenter;
import com.calnelor.education.dialog.tip.ConfirmDialog;
import com.calnelor.education.api.CommonPresenter;
import com.calnelor.education.main.fragment.MainFragment;
import com.calnelor.education.main.model.CurriculumListModel;
import com.calnelor.education.mine.model.ClassLevelModel;
import com.calnelor.education.mine.model.UpdateUserModel;
import com.calnelor.education.mine.model.UserInfoModel;
import com.calnelor.education.model.AppModel;
import com.calnelor.education.event.CoinUpdateModel;
import com.calnelor.education.event.LoginSucModel;
import com.calnelor.education.util.ClassLevelManager;
import com.calnelor.education.util.DateUtils;
import com.calnelor.education.util.Navigator;
import com.calnelor.education.view.NoRefreshContentView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
    private NoRefreshContentView contentView;
    private ViewPager2 pager;
    private CommonPresenter curriculumPresenter;
    private ConstraintLayout containerLayout;
    /**
     * Created with the no-argument Handler constructor while the activity is being built, so it
     * binds to the main thread's Looper and its message may read views.
     */
    private Handler sizeHandler = new ContainerSizeHandler();
    private ImageView avatarView;
    private TextView pointsView;
    private TextView nameView;
    /**
     * Assigned in initData during onCreate, so onResume, which always follows onCreate, finds it
     * set.
     */
    private MinePresenter userPresenter;
    private RxPermissions permissions;
    /**
     * Kept so showPermissionDialog can close an older instance before making a new one, and
     * onDestroy can close whatever is still open.
     */
    private PermissionTipDialog permissionDialog;
    private ConfirmDialog agreementDialog;

    /**
     * Must run after setContentView; findViewById returns null for every id until the layout is
     * inflated.
     */
    private void initViews() {
        containerLayout = findViewById(R.id.cl_container);
        findViewById(R.id.cl_user).setOnClickListener(this);
        avatarView = findViewById(R.id.iv_avatar);
        pointsView = findViewById(R.id.tv_points);
        nameView = findViewById(R.id.tv_name);
        contentView = findViewById(R.id.nrcv_content);
        pager = findViewById(R.id.vp_container);

        // The empty-state view's refresh callback retries the curriculum fetch. That view is only
        // visible after an empty list or a failed fetch.
        contentView.setIRefreshListener(new NoRefreshContentView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadCurriculum();
            }
        });
    }

    private void initData() {
        userPresenter = new MinePresenter(this);
        permissions = new RxPermissions(this);
        // The 500 ms delay lets the first layout pass finish. A reading taken inside onCreate
        // would give 0 for both the width and the height of the container.
        Message msg = sizeHandler.obtainMessage();
        sizeHandler.sendMessageDelayed(msg, 500);
        refreshUserInfo();
        // Must be created before loadCurriculum below, which calls fetchCurriculum on it.
        curriculumPresenter = new CommonPresenter(this);
        userPresenter.fetchClassList(new BaseObserver<ClassLevelModel>() {
            @Override
            public void onNext(ClassLevelModel model) {
                // A code of 0 marks success in every response handled here; any other code shows
                // the server's msg as a toast.
                if (model.code == 0) {
                    ClassLevelManager.setClassLevels(model.data);
                } else {
                    ToastUtils.show(model.msg);
                }
            }
        });
        loadCurriculum();
        // Runs last, so the agreement dialog appears over a screen whose data requests are already
        // in flight.
        checkAgreement();
    }

    //初始化山阳一键登录SDK
    private void initSdk() {
        BaseSdk.setRequestPermissions(false);
        BaseSdk.init(this);
        BaseSdk.setAppListGet(false);
        // The init status and result are ignored, so a failed one-key-login initialisation
        // produces no message here.
        OneKeyLoginManager.getInstance().init(getApplicationContext(), "YOUR_SHANYAN_APP_ID", new InitListener() {
            @Override
            public void getInitStatus(int i, String result) {

            }

        });
        // push (GeTui): its service gives the client id to GeTuiIntentService
        PushManager.getInstance().initialize(getApplicationContext(), MyPushService.class);
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), GeTuiIntentService.class);

        // A failure here is only printed, so the device-id lookup below still runs.
        try {
            BaseSdk.synchronizationSend(true);

        } catch (Exception e) {
            e.printStackTrace();
        }

        BaseSdk.getDeviceId(this, new ObtainDeviceidCallback() {
            @Override
            public void onReceived(String deviceId) {
                Logger.d("kiwi", "onReceived s = " + deviceId);
                // Only a non-empty id overwrites AppGlobals.appChannel; an empty or null result
                // keeps the earlier value.
                if (!TextUtils.isEmpty(deviceId)) {
                    AppGlobals.appChannel = deviceId;
                }
            }

        });
    }

    /**
     * The granted flag is not read. The explanation dialog closes and the SDKs initialise whether
     * the user allowed or refused.
     */
    private void onPhonePermissionResult(Boolean granted) throws Exception {
        Logger.d("kiwi", "aaaaaaaaaaaa");
        //权限走完初始化山阳一键登录
        dismissPermissionDialog();
        initSdk();
    }

    /**
     * Called at startup, on empty-state refresh and after login. The fetch uses
     * UserPrefs.getUserId(), so a login changes which curricula come back.
     */
    private void loadCurriculum() {
        curriculumPresenter.fetchCurriculum(UserPrefs.getUserId(), new BaseObserver<CurriculumListModel>() {
            @Override
            public void onNext(CurriculumListModel model) {
                if (model.code == 0) {
                    List<CurriculumListModel.CurriculumBean> list = model.data;
                    // A non-empty list hides the empty view. An empty list, a non-zero code or a
                    // network error all show it, so the user can retry.
                    if (list != null && list.size() > 0) {
                        contentView.setVisibility(View.GONE);
                        List<BaseFragment> pages = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            CurriculumListModel.CurriculumBean bean = list.get(i);
                            pages.add(MainFragment.newInstance(bean));
                            //记录isPay状态
                            SpUtils.put(AppGlobals.appContext, bean.curriculumID + "is_pay", bean.isPay);

                        }
                        // Each successful load builds a new adapter over fresh fragments,
                        // replacing the previous pages entirely.
                        pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), getLifecycle(), pages));

                    } else {
                        contentView.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtils.show(model.msg);
                    contentView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable e) {
                contentView.setVisibility(View.VISIBLE);
            }
        });
    }

    //设备权限申请，并记录申请日期
    @SuppressLint("CheckResult")
    private void requestPhonePermission() {
        // The request is asynchronous; the answer arrives later in onPhonePermissionResult, which
        // closes the explanation dialog and initialises the SDKs.
        permissions.request(Manifest.permission.READ_PHONE_STATE)
                .subscribe(granted -> onPhonePermissionResult(granted));
        // The date is saved when the request is made, whatever the answer, so checkAgreement's
        // two-day test counts from the last time the user was asked.
        UserPrefs.setMainPagePermissions(DateUtils.getTodayDate());
        // Checked straight after the request, before the user has answered. When the permission is
        // not yet held, the explanation dialog shows alongside the system prompt.
        boolean granted = permissions.isGranted(Manifest.permission.READ_PHONE_STATE);
        if (!granted) {
            showPermissionDialog("设备权限使用说明", "用于识别设备，进行信息推送和安全保证等功能");
        }
    }

    private void showPermissionDialog(String title, String content) {
        // Closes any dialog already open so the field holds only the one now shown.
        dismissPermissionDialog();
        permissionDialog = new PermissionTipDialog(this);
        permissionDialog.showTip(title, content);
        permissionDialog.show();
    }

    
    //展示用户隐私政策弹窗
    private void checkAgreement() {
        // The "agree_secret" flag is written only when the user accepts. Declining exits the app,
        // so a later launch asks again.
        boolean secretAgree = SpUtils.getBoolean(AppGlobals.appContext,"agree_secret",false);
        if (!secretAgree) {
            dismissAgreementDialog();
             agreementDialog = new ConfirmDialog(this, getString(R.string.user_service),getString(R.string.private_service));
            agreementDialog.show();
            agreementDialog.setListener(new NegativeListener() {
                @Override
                public void onPositive() {
                    SpUtils.put(AppGlobals.appContext,"agree_secret",true);
                    dismissAgreementDialog();
                    requestPhonePermission();
                }

                @Override
                public void onNegative() {
                    exitApp();
                }
            });
        } else {
            //用户协议已经Ok了则去请求设备权限
            boolean askAgain = DateUtils.isAtLeastTwoDaysApart(DateUtils.getTodayDate(), UserPrefs.getMainPagePermissions());
            if (askAgain) {
                requestPhonePermission();
            } else {
                initSdk();
            }
        }
    }


    private void refreshUserInfo() {
        // Does nothing until initViews has bound the header views.
        if (avatarView != null) {
            if (UserPrefs.isLoggedIn()) {
                String avatar = UserPrefs.getAvatar();
                int points = UserPrefs.getCoin();
                String name = UserPrefs.getNickName();
                // An empty stored avatar URL falls back to UserPrefs.loadAvatar, the same call
                // used when logged out. A non-empty one is loaded through ImageLoader.loadBlurred.
                if (TextUtils.isEmpty(avatar)) {
                    UserPrefs.loadAvatar(this, avatarView);
                } else {
                    ImageLoader.loadBlurred(this, avatar, avatarView);
                }
                nameView.setText(name);
                pointsView.setText(String.valueOf(points));
            } else {
                UserPrefs.loadAvatar(this, avatarView);
                nameView.setText(R.string.hint_click_setting);
                pointsView.setText("0");
            }
        }
    }

    private void dismissAgreementDialog() {
        if (agreementDialog != null) {
            agreementDialog.dismiss();
            // Cleared so a second call, such as from onDestroy after onPositive, does nothing.
            agreementDialog = null;
        }
    }

    private void dismissPermissionDialog() {
        // Only a dialog that is showing is closed and dropped; one that is not showing keeps its
        // reference.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.close();
            permissionDialog = null;
        }
    }

    public void exitApp() {
        //退出应用之前关闭所有Activity
        ActivityStack.getInstance().finishAllActivities();
        // Killing the process after finishing every activity leaves nothing of the app running
        // once the agreement is declined.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /*******************************************EVENTBUS CODE******************************************/
    /*******************************************EVENTBUS CODE******************************************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TokenInvalida tokenInvalida) {
        // The user is cleared before navigating, so the login screen starts logged out. Navigation
        // goes from the activity on top of the stack, which may not be this one, and is skipped
        // when the stack is empty.
        UserPrefs.clearUser();
        ToastUtils.show(R.string.login_again);
        Activity activity = ActivityStack.getInstance().currentActivity();
        if (activity != null) {
            Navigator.startOneKeyLogin(activity);
        }
    }

    //监听用户金币的改变
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CoinUpdateModel model) {
        // The event carries no value: the coin count is read from UserPrefs, so it must be saved
        // there before the event is posted.
        int points = UserPrefs.getCoin();
        pointsView.setText(String.valueOf(points));
    }

    //监听用户信息的变化
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpdateUserModel model) {
        refreshUserInfo();
    }

    //监听刷新操作
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginSucModel model) {
        // Curricula are reloaded because the fetch is keyed on the user id, which a login changes.
        loadCurriculum();
        refreshUserInfo();
    }

    //监听刷新操作
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AppModel model) {
        refreshUserInfo();
    }
    /*******************************************EVENTBUS CODE******************************************/
    /*******************************************EVENTBUS CODE******************************************/

    /*******************************************EVENT CODE ******************************************/
    /*******************************************EVENT CODE ******************************************/
    public class ContainerSizeHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The measured container size, not the display size, is what AppGlobals.screenWidth
            // and screenHeight receive. They are written once, 500 ms after initData.
            Logger.d("kiwi", "cl_container w = " + containerLayout.getWidth() + ",cl_container h = " + containerLayout.getHeight());
            AppGlobals.screenWidth = containerLayout.getWidth();
            AppGlobals.screenHeight = containerLayout.getHeight();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the user header registers this listener, so other ids are ignored.
        if (v.getId() == R.id.cl_user) {
            Navigator.openMine(this);
        }
    }
    /*******************************************EVENT CODE ******************************************/
    /*******************************************EVENT CODE ******************************************/

    /*******************************************ACTIVITY LIFECYCLE CODE *****************************/
    /*******************************************ACTIVITY LIFECYCLE CODE *****************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Views must be bound before initData, whose callbacks and refreshUserInfo write to them.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes both dialogs so neither outlives the activity's window.
        dismissAgreementDialog();
        dismissPermissionDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //更新一下用户余额
        if (UserPrefs.isLoggedIn()) {
            userPresenter.fetchUserInfo(new BaseObserver<UserInfoModel>() {
                @Override
                public void onNext(UserInfoModel model) {
                    if (model.code == 0) {
                        UserData userData = model.data;
                        if (userData != null) {
                            UserPrefs.saveUser(userData);
                            refreshUserInfo();
                        }
                    } else {
                        ToastUtils.show(model.msg);
                    }
                }
            });
        }
    }
    /*******************************************ACTIVITY LIFECYCLE CODE *****************************/
    /*******************************************ACTIVITY LIFECYCLE CODE *****************************/
}
