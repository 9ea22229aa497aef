/*
 * Lets a logged-in user view and edit their avatar, nickname, grade level and gender, and log out.
 * Edits are held in fields and views. The public getters and isModified expose them to callers,
 * and isModified compares them against UserPrefs. Picking an image goes album result → handler
 * message 1 → ensureOssAndUpload, which reuses the OSS service cached in OssServerManager or
 * fetches a signing model first. It then uploads and reports back through handler messages 2 or 3,
 * so the UI work runs on the thread that created the fragment, whatever thread the upload
 * callbacks use.
 */
package com.calnelor.education.mine.fragment;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.calnelor.album.Action;
import com.calnelor.album.Album;
import com.calnelor.album.AlbumFile;
import com.calnelor.album.api.ImageChoiceWrapper;
import com.calnelor.baselib.ApiConfig;
import com.calnelor.baselib.activity.BaseFragment;
import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.core.Logger;
import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.baselib.present.BaseObserver;
import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.education.R;
import com.calnelor.education.mine.MinePresenter;
import com.calnelor.education.mine.activity.MineActivity;
import com.calnelor.education.mine.model.ClassLevelModel;
import com.calnelor.education.mine.model.UpdateUserModel;
import com.calnelor.education.model.AppModel;
import com.calnelor.education.oss.OSSManager;
import com.calnelor.education.oss.OssServerManager;
import com.calnelor.education.oss.OssService;
import com.calnelor.education.oss.OssSignModel;
import com.calnelor.education.util.ClassLevelManager;
import com.calnelor.education.util.ClickUtils;
import com.calnelor.education.util.HashUtils;
import com.calnelor.education.util.Navigator;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountFragment extends BaseFragment {
    // ── Network & data ──
    private MinePresenter presenter;
    /**
     * Loaded from UserPrefs on refresh, and replaced by the signing model's host plus the object
     * key after a successful upload.
     */
    private String avatarUrl;
    /**
     * Grade chosen on screen; it differs from UserPrefs.getClassLevel until saved, which
     * isModified detects.
     */
    private int gradeLevel;
    /**
     * 0 means neither gender button is selected, 1 the male button and 2 the female button; see
     * updateGenderIcons.
     */
    private int gender;
    /**
     * Empty until an image is picked; fetchOssSign and uploadAvatar both check it before
     * uploading.
     */
    private String localAvatarPath;
    /**
     * Set only after a successful upload and never cleared in this class, so isModified stays true
     * from then on.
     */
    private boolean avatarChanged = false;

    // ── Views ──
    private RelativeLayout avatarLayout;
    private ImageView logoutButton;
    private ImageView avatarImage;
    private EditText nicknameEdit;
    private TextView gradeText;
    private ImageView maleButton;
    private ImageView femaleButton;

    // ── Handler ──
    private Handler handler = new AvatarHandler();

    // ═══════════════════════════════════════════════════════════════
    //  Avatar upload
    // ═══════════════════════════════════════════════════════════════

    /**
     * Fetch OSS signing token, then initialize OSS and upload avatar if already picked.
     */
    private void fetchOssSign() {
        // The signing model supplies the endpoint, bucket, upload directory and public host used
        // here and in uploadAvatar.
        presenter.fetchOssSign("avatar", new BaseObserver<OssSignModel>() {
            @Override
            public void onNext(OssSignModel model) {
                // A missing model or data ends the flow and closes any loading indicator that a
                // pick started.
                if (model == null || model.data == null) {
                    ToastUtils.show(R.string.upload_sign_failed);
                    dismissLoading();
                    return;
                }
                String stsUrl = ApiConfig.baseUrl + "/api/getToken";
                OSSManager ossManager = OSSManager.getInstance();
                OssService ossService = ossManager.initOSS(
                        AppGlobals.appContext,
                        stsUrl,
                        model.data.endpoint,
                        model.data.bucketName
                );
                // Caching both the service and the model in the singleton lets ensureOssAndUpload
                // skip this request on later picks.
                OssServerManager ossServerManager = OssServerManager.getInstance();
                ossServerManager.setOssImgSignData(model);
                ossServerManager.setOssImgService(ossService);
                // Upload right away if an image was already picked
                if (!TextUtils.isEmpty(localAvatarPath)) {
                    uploadAvatar(model, ossService);
                }
            }

            @Override
            public void onError(Throwable t) {
                ToastUtils.show(R.string.network_offline);
                dismissLoading();
            }
        });
    }

    /**
     * Gallery picker — then kick off {@link #ensureOssAndUpload()} which checks
     * whether the token is already loaded and routes accordingly.
     */
    private void openAlbum() {
        // Single selection from a three-column grid without a camera entry.
        ImageChoiceWrapper config = Album.with(this).singleChoice();
        config.columnCount(3);
        config.camera(false);

        config.onResult(new Action<ArrayList<AlbumFile>>() {
            @Override
            public void onAction(@NonNull ArrayList<AlbumFile> albumFiles) {
                // An empty result or a file without a path is ignored, which leaves any earlier
                // localAvatarPath in place.
                if (albumFiles.size() <= 0) return;
                if (TextUtils.isEmpty(albumFiles.get(0).getPath())) return;
                localAvatarPath = albumFiles.get(0).getPath();
                Message msg = handler.obtainMessage();
                msg.what = 1; // image picked
                handler.sendMessage(msg);
            }
        });

        config.onCancel(new Action<String>() {
            @Override
            public void onAction(@NonNull String s) {
            }
        });

        config.start();
    }

    private void sendUploadFailed() {
        Message msg = handler.obtainMessage();
        msg.what = 3;
        handler.sendMessage(msg);
    }

    private void sendUploadSuccess() {
        Message msg = handler.obtainMessage();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    /**
     * Built by the field initialiser with the no-argument Handler constructor, so it handles
     * messages on the Looper of the thread that created the fragment.
     */
    class AvatarHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1) { // picked → start upload flow
                showLoading();
                ensureOssAndUpload();
            } else if (msg.what == 2) { // upload success → update UI
                // For example, if dp2px(60) returns 180, the requested URL ends in
                // ?x-oss-process=image/resize,w_180.
                ImageLoader.loadTransformed(getActivity(),
                        avatarUrl + "?x-oss-process=image/resize,w_" + CommonUtils.dp2px(60.0F),
                        avatarImage);
                dismissLoading();
            } else if (msg.what == 3) {
                dismissLoading();
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════
    //  Logout
    // ═══════════════════════════════════════════════════════════════

    private void logout() {
        // Both outcomes lead to doLogout, so the local session is cleared even when the server
        // call fails.
        presenter.logout(new BaseObserver<AppModel>() {
            @Override
            public void onNext(AppModel model) {
                doLogout();
            }

            @Override
            public void onError(Throwable t) {
                doLogout();
            }
        });
    }

    /**
     * Preferences are cleared first so that refreshUserInfo takes its logged-out branch and blanks
     * the views. The posted AppModel event then reaches other subscribers, and only after that
     * does login open and the activity finish.
     */
    private void doLogout() {
        UserPrefs.clearUser();
        refreshUserInfo();
        EventBus.getDefault().post(new AppModel());
        Navigator.startOneKeyLogin(getActivity());
        getActivity().finish();
    }

    // ═══════════════════════════════════════════════════════════════
    //  UI updates
    // ═══════════════════════════════════════════════════════════════

    private void updateGenderIcons() {
        // Any value other than 0, 1 or 2 leaves the previous images in place.
        if (gender == 0) {
            maleButton.setImageResource(R.mipmap.man_def);
            femaleButton.setImageResource(R.mipmap.women_def);
        } else if (gender == 1) {
            maleButton.setImageResource(R.mipmap.man_check);
            femaleButton.setImageResource(R.mipmap.women_def);
        } else if (gender == 2) {
            maleButton.setImageResource(R.mipmap.man_def);
            femaleButton.setImageResource(R.mipmap.women_check);
        }
    }

    private void uploadAvatar(OssSignModel signModel, OssService ossService) {
        if (TextUtils.isEmpty(localAvatarPath)) {
            dismissLoading();
            return;
        }
        File file = new File(this.localAvatarPath);
        // The key is the upload directory, a hash of file name plus time, and the extension. For
        // photo.jpg at time 1000, if getExtension gives jpg, the key is dir +
        // HashUtils.hash("photo.jpg1000") + ".jpg".
        long currentTimeMillis = System.currentTimeMillis();
        String fileExt = "." + CommonUtils.getExtension(file.getName());
        ossService.asyncPutObject(
                signModel.data.dir + HashUtils.hash(file.getName() + currentTimeMillis) + fileExt,
                file.getAbsolutePath(),
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // The new URL is written to UserPrefs at once, which is why isModified
                        // relies on avatarChanged rather than comparing URLs.
                        String objectKey = request.getObjectKey();
                        avatarUrl = signModel.data.host + "/" + objectKey;
                        UserPrefs.setAvatar(avatarUrl);
                        avatarChanged = true;
                        sendUploadSuccess();
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException,
                                          ServiceException serviceException) {
                        Logger.debug("devlog", "clientException = "
                                + (clientException != null ? clientException.getMessage() : null));
                        sendUploadFailed();
                    }
                },
                (request, currentSize, totalSize) -> {
                }
        );
    }

    private void refreshUserInfo() {
        // When logged in, all fields and views are reloaded from UserPrefs and unsaved edits are
        // discarded. When logged out, the views are blanked but gender, gradeLevel and avatarUrl
        // keep their previous values.
        if (UserPrefs.isLoggedIn()) {
            gender = UserPrefs.getGender();
            gradeLevel = UserPrefs.getClassLevel();
            avatarUrl = UserPrefs.getAvatar();
            ImageLoader.loadCircle(getContext(), UserPrefs.getAvatar(), avatarImage);
            nicknameEdit.setText(UserPrefs.getNickName());
            // The name comes from ClassLevelManager, which is why initData loads the class list
            // before calling this.
            gradeText.setText(ClassLevelManager.getLevelName(UserPrefs.getClassLevel()));
            updateGenderIcons();
        } else {
            nicknameEdit.setText("");
            gradeText.setText("");
            avatarImage.setImageResource(R.mipmap.ic_img_default);
            updateGenderIcons();
        }
    }

    // ═══════════════════════════════════════════════════════════════
    //  Public helpers
    // ═══════════════════════════════════════════════════════════════

    private void ensureOssAndUpload() {
        OssService ossService = OssServerManager.getInstance().getOssImgService();
        OssSignModel ossImgSignData = OssServerManager.getInstance().getOssImgSignData();
        // With no cached service, fetchOssSign both fetches the model and starts the upload,
        // because localAvatarPath is already set.
        if (ossService == null) {
            fetchOssSign();
        } else {
            uploadAvatar(ossImgSignData, ossService);
        }
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getGradeLevel() {
        return gradeLevel;
    }

    public int getGender() {
        return gender;
    }

    public String getNickname() {
        return nicknameEdit.getText().toString().trim();
    }

    public boolean isModified() {
        String nickname = nicknameEdit.getText().toString().trim();
        String savedNickname = UserPrefs.getNickName();
        // A nickname change counts only when the trimmed text is non-empty and differs from the
        // stored one, so an emptied field reads as unmodified.
        if (!TextUtils.isEmpty(nickname) && !nickname.equals(savedNickname)) return true;
        int level = UserPrefs.getClassLevel();
        if (gradeLevel != level) return true;
        if (gender != UserPrefs.getGender()) return true;
        return avatarChanged;
    }

    /**
     * Stores the selected grade level and shows its name.
     */
    public void setGradeLevel(int level) {
        // Only the in-memory level changes; UserPrefs is left as is, so isModified reports the
        // difference.
        gradeLevel = level;
        gradeText.setText(ClassLevelManager.getLevelName(level));
    }

    @Override
    public void initData() {
        presenter = new MinePresenter(this);
        // The class list is requested only when the cache is empty, and user info is shown after
        // it arrives; a non-zero code shows the server message and leaves the views unfilled.
        if (ClassLevelManager.getClassLevels().size() == 0) {
            presenter.fetchClassList(new BaseObserver<ClassLevelModel>() {
                @Override
                public void onNext(ClassLevelModel classLevelModel) {
                    if (classLevelModel.code == 0) {
                        ClassLevelManager.setClassLevels(classLevelModel.data);
                        refreshUserInfo();
                    } else {
                        ToastUtils.showText(classLevelModel.msg);
                    }
                }
            });
        } else {
            refreshUserInfo();
        }
        // Runs on every start; with no image picked yet it only caches the OSS service for a later
        // pick.
        fetchOssSign();
    }

    // ═══════════════════════════════════════════════════════════════
    //  Lifecycle
    // ═══════════════════════════════════════════════════════════════

    @Override
    protected void bindViews(View view) {
        avatarLayout = view.findViewById(R.id.avatar_layout);
        logoutButton = view.findViewById(R.id.logout_button);
        avatarImage = view.findViewById(R.id.avatar_image);
        maleButton = view.findViewById(R.id.male_button);
        femaleButton = view.findViewById(R.id.female_button);
        gradeText = view.findViewById(R.id.grade_text);
        nicknameEdit = view.findViewById(R.id.nickname_edit);
        ClickUtils.setThrottleClickListener(avatarLayout, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAlbum();
            }
        });
        ClickUtils.setThrottleClickListener(logoutButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
        // The cast requires the fragment to be hosted by MineActivity.
        ClickUtils.setThrottleClickListener(gradeText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MineActivity) getActivity()).showPicker();
            }
        });
        ClickUtils.setThrottleClickListener(maleButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the already-selected button does nothing, and no button returns gender
                // to 0.
                if (gender != 1) {
                    gender = 1;
                    updateGenderIcons();
                }
            }
        });
        ClickUtils.setThrottleClickListener(femaleButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gender != 2) {
                    gender = 2;
                    updateGenderIcons();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpdateUserModel event) {
        refreshUserInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_account;
    }
}
