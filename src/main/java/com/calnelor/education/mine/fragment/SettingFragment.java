/*
 * Shows and clears the image cache, opens the user and privacy agreements through Navigator, and
 * runs the app update flow. The update path is checkUpdate → showUpdateDialog → storage permission
 * → startDownload → downloadListener callbacks → requestInstall → installApk. Along that path the
 * steps share newVersion, apkPath, updateDialog, isDownloading and isApkReady. newVersion and
 * updateDialog are set by the first two steps, so every later step needs them to have run. Cache
 * clearing runs on a worker thread and reports back through cacheHandler, which onDestroyView
 * removes.
 */
package com.calnelor.education.mine.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.calnelor.baselib.activity.BaseFragment;
import com.calnelor.baselib.core.ActivityStack;
import com.calnelor.baselib.core.CacheFiles;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.core.FileSize;
import com.calnelor.baselib.core.Logger;
import com.calnelor.baselib.core.NetworkUtils;
import com.calnelor.baselib.dialog.NegativeListener;
import com.calnelor.baselib.dialog.UpdateDialog;
import com.calnelor.baselib.present.BaseObserver;
import com.calnelor.baselib.rxpermissions.RxPermissions;
import com.calnelor.baselib.updateversion.ApkUpdater;
import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.education.R;
import com.calnelor.education.api.CommonPresenter;
import com.calnelor.education.main.model.NewVersionModel;
import com.calnelor.education.util.AppCacheUtils;
import com.calnelor.education.util.AppConstants;
import com.calnelor.education.util.Navigator;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
    // ── Network & data ──
    private Handler cacheHandler = new CacheClearHandler();
    private CommonPresenter presenter;
    /**
     * Built once in initData and passed to every download; its callbacks drive updateDialog and
     * the two flags.
     */
    private ApkUpdater.DownloadListener downloadListener;
    /**
     * Derived from the version name in showUpdateDialog, and replaced by the path reported on
     * completion.
     */
    private String apkPath;
    /**
     * Blocks startDownload from starting a second download; set there and in onStart, and cleared
     * on failure, cancel and completion.
     */
    private boolean isDownloading;
    /**
     * True when the file at apkPath is already complete, which makes the positive button install
     * instead of download.
     */
    private boolean isApkReady;
    private UpdateDialog updateDialog;
    private RxPermissions rxPermissions;
    /**
     * Set by the last successful check; its downloadUrl is also the browser fallback when
     * installing fails or permission is refused.
     */
    private NewVersionModel.NewVersionBean newVersion;

    // ── Views ──
    private ConstraintLayout clearCacheLayout;
    private ConstraintLayout privacyAgreementLayout;
    private ConstraintLayout userAgreementLayout;
    private ConstraintLayout clCheckNewVersion;
    private TextView cacheSizeText;
    private TextView versionText;

    @Override
    public void initData() {
        this.rxPermissions = new RxPermissions(getActivity());
        this.presenter = new CommonPresenter(this);
        refreshCacheSize();
        createDownloadListener();
        this.versionText.setText("V1.0.1");
    }

    private void refreshCacheSize() {
        // Measures Glide's photo cache directory and shows the size with one decimal followed by
        // MB.
        this.cacheSizeText.setText(CommonUtils.formatOneDecimal(FileSize.getFileSize(Glide.getPhotoCacheDir(getContext()).getAbsolutePath(), 3)) + "MB");
    }

    private void createDownloadListener() {
        this.downloadListener = new ApkUpdater.DownloadListener() {
            @Override
            public void onFail(Exception exception) {
                // Failure deletes the partial file, resets progress to 0 and restores the positive
                // button so the user can try again.
                SettingFragment.this.isApkReady = false;
                Logger.debug("ttt", "InstallUtils onFail e" + exception.getMessage());
                ToastUtils.show(R.string.app_alert_download_failure);
                SettingFragment.this.updateDialog.setPositiveReady();
                CacheFiles.deleteRecursively(SettingFragment.this.apkPath);
                SettingFragment.this.updateDialog.setProgress("0");
                SettingFragment.this.isDownloading = false;
            }

            @Override
            public void onComplete(String path) {
                Logger.debug("ttt", "InstallUtils onComplete");
                // The path reported here replaces apkPath, progress is forced to 100, and
                // installation is requested straight away.
                SettingFragment.this.apkPath = path;
                SettingFragment.this.updateDialog.setProgress("100");
                SettingFragment.this.updateDialog.setInstallReady();
                SettingFragment.this.isApkReady = true;
                SettingFragment.this.requestInstall();
                SettingFragment.this.isDownloading = false;
            }

            @Override
            public void onCancel() {
                // Cancelling deletes the partial file and resets progress but leaves the dialog's
                // button state unchanged.
                SettingFragment.this.isApkReady = false;
                Logger.debug("ttt", "InstallUtils cancle");
                CacheFiles.deleteRecursively(SettingFragment.this.apkPath);
                SettingFragment.this.updateDialog.setProgress("0");
                SettingFragment.this.isDownloading = false;
            }

            @Override
            public void onLoading(long total, long current) {
                // The cast truncates to a whole percent: if divide2 gives 0.5 for 512 of 1024, the
                // dialog shows 50, and 0.999 shows 99.
                int progress = (int) (CommonUtils.divide2(current, total) * 100.0d);
                Logger.debug("ttt", "InstallUtils onLoading current = " + current + ",total = " + total + ",progress = " + progress);
                SettingFragment.this.updateDialog.setProgress(String.valueOf(progress));
            }

            @Override
            public void onStart() {
                Logger.debug("ttt", "InstallUtils onStart");
                // Without a dialog nothing is updated here, including isDownloading.
                if (SettingFragment.this.updateDialog != null) {
                    SettingFragment.this.updateDialog.setProgress("0");
                    SettingFragment.this.updateDialog.setDownloading();
                    SettingFragment.this.isDownloading = true;
                }
            }
        };
    }

    private void requestInstall() {
        // If install permission is refused, an alert offers the settings route. A second refusal
        // dismisses the update dialog and opens downloadUrl in the browser.
        ApkUpdater.checkInstallPermission(getActivity(), new ApkUpdater.PermissionCallback() {
            @Override
            public void onGranted() {
                SettingFragment.this.installApk(SettingFragment.this.apkPath);
            }

            @Override
            public void onDenied() {
                new AlertDialog.Builder(SettingFragment.this.getActivity()).setTitle("温馨提示").setMessage("必须授权才能安装APK，请设置允许安装").setNegativeButton("取消", null).setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ApkUpdater.requestInstallPermission(SettingFragment.this.getActivity(), new ApkUpdater.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                SettingFragment.this.installApk(SettingFragment.this.apkPath);
                            }

                            @Override
                            public void onDenied() {
                                SettingFragment.this.updateDialog.dismiss();
                                CommonUtils.openInBrowser(SettingFragment.this.getActivity(), SettingFragment.this.newVersion.downloadUrl);
                            }
                        });
                    }
                }).create().show();
            }
        });
    }

    private void installApk(String apkPath) {
        // On failure the user is told to install manually and the download URL opens; on success
        // every activity in ActivityStack is finished.
        ApkUpdater.install(getActivity(), apkPath, new ApkUpdater.InstallCallback() {
            @Override
            public void onFail(Exception exception) {
                ToastUtils.show(R.string.app_alert_need_install_manually);
                CommonUtils.openInBrowser(SettingFragment.this.getActivity(), SettingFragment.this.newVersion.downloadUrl);
            }

            @Override
            public void onSuccess() {
                ActivityStack.getInstance().finishAllActivities();
                ToastUtils.show(R.string.app_alert_install_success);
            }
        });
    }

    /**
     * Bound to the negative button; the file at apkPath is deleted even when complete, so the next
     * check downloads it again.
     */
    private void cleanupDownload() {
        this.updateDialog.dismiss();
        ApkUpdater.cancel();
        CacheFiles.deleteRecursively(this.apkPath);
    }

    private void showUpdateDialog() {
        // Older APKs go first; the path is keyed by versionName, and completeness against the
        // advertised filesize picks the button label.
        CacheFiles.clearOldApks(this.newVersion.versionName);
        this.apkPath = CacheFiles.getApkPath(this.newVersion.versionName);
        this.isApkReady = CacheFiles.isFileComplete(this.apkPath, this.newVersion.filesize);
        String positive = getString(this.isApkReady ? R.string.update_confirm : R.string.version_update);
        // The last argument is true unless mustUpgrade equals 1.
        this.updateDialog = new UpdateDialog(getActivity(), getString(R.string.new_version_title), this.newVersion.versionName, this.newVersion.versionContent, positive, getString(R.string.version_update_time), this.newVersion.mustUpgrade != 1);
        this.updateDialog.setListener(new NegativeListener() {
            private void onPermissionResult(Boolean granted) throws Exception {
                if (granted) {
                    Logger.debug("ttt", "onPositive downloadApk updateApkUrl = ");
                    SettingFragment.this.startDownload();
                } else {
                    ToastUtils.showText("您需要开启存储权限");
                }
            }

            @Override
            public void onPositive() {
                // Fast repeat taps are dropped before either branch runs.
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                if (!SettingFragment.this.isApkReady) {
                    // Downloading first needs storage permission; a denial shows only a toast.
                    SettingFragment.this.rxPermissions.request("android.permission.WRITE_EXTERNAL_STORAGE").subscribe(granted -> onPermissionResult(granted));
                } else {
                    SettingFragment.this.requestInstall();
                }
            }

            @Override
            public void onNegative() {
                SettingFragment.this.cleanupDownload();
            }
        });
        this.updateDialog.show();
    }

    private void checkUpdate() {
        this.presenter.fetchVersion(new BaseObserver<NewVersionModel>() {
            @Override
            public void onNext(NewVersionModel newVersionModel) {
                // A non-zero code or a missing version both read as already up to date; only a
                // network error shows the offline toast.
                if (newVersionModel.code != 0) {
                    ToastUtils.show(R.string.already_latest_version);
                    return;
                }
                NewVersionModel.NewVersionBean newVersionBean = newVersionModel.newVersion;
                if (newVersionBean == null) {
                    ToastUtils.show(R.string.already_latest_version);
                    return;
                }
                SettingFragment.this.newVersion = newVersionBean;
                SettingFragment.this.showUpdateDialog();
            }

            @Override
            public void onError(Throwable th) {
                ToastUtils.show(R.string.network_offline);
            }
        });
    }

    /**
     * Start downloading the APK when the network is available.
     */
    private synchronized void startDownload() {
        // An empty downloadUrl returns without touching the dialog or the flags.
        if (TextUtils.isEmpty(this.newVersion.downloadUrl)) {
            return;
        }
        Logger.debug("ttt", "downloadApk updateApkUrl = " + this.newVersion.downloadUrl);
        if (NetworkUtils.isNetworkAvailable()) {
            // The isDownloading check keeps a second tap from starting a parallel download while
            // one is running.
            if (this.isDownloading) return;
            this.isDownloading = true;
            this.updateDialog.setDownloading();
            // Progress and completion return through downloadListener, which writes the file to
            // apkPath.
            ApkUpdater.with(getActivity()).url(this.newVersion.downloadUrl).path(this.apkPath).listener(this.downloadListener).start();
        } else {
            this.isDownloading = false;
            ToastUtils.show(R.string.network_offline);
        }
    }

    @Override
    protected void bindViews(View view) {
        // onDestroyView drops the handler, so a view recreated from the back stack gets a new one.
        this.cacheHandler = new CacheClearHandler();
        this.clearCacheLayout = view.findViewById(R.id.clear_cache_layout);
        this.userAgreementLayout = view.findViewById(R.id.user_agreement_layout);
        this.privacyAgreementLayout = view.findViewById(R.id.privacy_agreement_layout);
        this.clCheckNewVersion = view.findViewById(R.id.check_version_layout);
        this.cacheSizeText = view.findViewById(R.id.cache_size_text);
        this.versionText = view.findViewById(R.id.version_text);
        // All four rows share this fragment's onClick, which switches on the view id.
        this.clearCacheLayout.setOnClickListener(this);
        this.userAgreementLayout.setOnClickListener(this);
        this.privacyAgreementLayout.setOnClickListener(this);
        this.clCheckNewVersion.setOnClickListener(this);
    }

    // ═══════════════════════════════════════════════════════════════
    //  Click listeners
    // ═══════════════════════════════════════════════════════════════

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.check_version_layout:
                checkUpdate();
                return;
            case R.id.clear_cache_layout:
                // Deletion runs on a plain worker thread, and the handler brings the result back
                // to the thread that created it to update the label.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CacheFiles.clearDirectory(Glide.getPhotoCacheDir(SettingFragment.this.getActivity()));
                        AppCacheUtils.clearAllCache(SettingFragment.this.getActivity());
                        // The handler is released when the view is destroyed
                        Handler handler = SettingFragment.this.cacheHandler;
                        if (handler != null) {
                            handler.sendEmptyMessage(1);
                        }
                    }
                }).start();
                return;
            case R.id.user_agreement_layout:
                Navigator.openNormalWeb(getActivity(), getString(R.string.user_agreement), AppConstants.userAgreementUrl);
                return;
            case R.id.privacy_agreement_layout:
                Navigator.openNormalWeb(getActivity(), getString(R.string.privacy_agreement), AppConstants.privacyAgreementUrl);
                return;
            default:
                return;
        }
    }

    // ═══════════════════════════════════════════════════════════════
    //  Lifecycle
    // ═══════════════════════════════════════════════════════════════

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing pending messages and nulling the field means a clear that finishes after the
        // view is gone updates nothing.
        Handler handler = this.cacheHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            this.cacheHandler = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    /**
     * Any message sets the label to 0MB and shows a toast; the what value is not checked.
     */
    private class CacheClearHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            SettingFragment.this.cacheSizeText.setText("0MB");
            ToastUtils.showText("缓存清除成功");
        }
    }
}
