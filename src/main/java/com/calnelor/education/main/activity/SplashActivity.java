/*
 * Shows the launch screen: it animates the logo's image level while asking the server for a newer
 * version, then either opens the main screen after a delay or shows an update dialog. The update
 * path runs showUpdateDialog → storage permission → downloadApk → the ApkUpdater listener →
 * checkInstallPermission → installApk. apkPath, downloading and downloaded are shared across these
 * steps and their callbacks. Declining continues to the main screen unless mustUpgrade is 1, when
 * every activity is finished. ExitHandler is the only route to MainActivity, and onDestroy removes
 * its pending messages.
 */
package com.calnelor.education.main.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calnelor.baselib.rxpermissions.RxPermissions;
import com.calnelor.baselib.activity.BaseFragmentActivity;
import com.calnelor.baselib.core.ActivityStack;
import com.calnelor.baselib.core.CacheFiles;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.core.Logger;
import com.calnelor.baselib.core.NetworkUtils;
import com.calnelor.baselib.dialog.NegativeListener;
import com.calnelor.baselib.dialog.UpdateDialog;
import com.calnelor.baselib.present.BaseObserver;
import com.calnelor.baselib.updateversion.ApkUpdater;
import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.education.R;
import com.calnelor.education.api.CommonPresenter;
import com.calnelor.education.main.model.NewVersionModel;
import com.calnelor.education.util.Navigator;
import com.calnelor.education.view.LevelImageView;

public class SplashActivity extends BaseFragmentActivity {
    private CommonPresenter presenter;
    private LevelImageView logoView;
    private Handler exitHandler = new ExitHandler();
    private ObjectAnimator progressAnimator;

    /**
     * Set only when the server returns a version. Every update method reads it, so none may run
     * before showUpdateDialog.
     */
    private NewVersionModel.NewVersionBean newVersion;
    private ApkUpdater.DownloadListener downloadCallback;
    /**
     * First set to the cache path for the new version, then replaced by the path ApkUpdater
     * reports on completion.
     */
    private String apkPath =null;
    private RxPermissions permissions;
    /**
     * Guards against starting a second download while one is running; it is reset on completion,
     * failure and cancel.
     */
    private boolean downloading =false;
    private UpdateDialog updateDialog;
    /**
     * Chooses between downloading and installing when the positive button is pressed.
     */
    private boolean downloaded=false;

    /**
     * Synchronized, with the downloading check inside it, so repeated taps start at most one
     * download. An empty URL does nothing, and being offline only shows a toast.
     */
    private synchronized void downloadApk(){
        if (!TextUtils.isEmpty(newVersion.downloadUrl)){
            Logger.d("ttt", "downloadApk updateApkUrl = " + newVersion.downloadUrl);
            if (NetworkUtils.isNetworkAvailable()) {
                if (!downloading){
                    downloading=true;
                    updateDialog.setDownloading();
                    ApkUpdater.with(SplashActivity.this)
                            .url(newVersion.downloadUrl)
                            .path(apkPath)
                            .listener(downloadCallback)
                            .start();
                }
            } else {
                downloading=false;
                ToastUtils.show(R.string.network_offline);
            }
        }
    }


    private void initDownloadCallback() {
        // Every callback drives the update dialog and resets the shared flags, so the dialog
        // always reflects the current download state.
        downloadCallback = new ApkUpdater.DownloadListener() {
            @Override
            public void onStart() {
                Logger.d("ttt", "InstallUtils onStart");
                if (updateDialog != null) {
                    updateDialog.setProgress("0");
                    updateDialog.setDownloading();
                    downloading=true;
                }
            }

            @Override
            public void onComplete(String path) {
                Logger.d("ttt", "InstallUtils onComplete");
                apkPath = path;
                updateDialog.setProgress("100");
                updateDialog.setInstallReady();
                downloaded =true;
                // The install permission check starts as soon as the file is complete, so
                // installation follows without another tap.
                checkInstallPermission();
                downloading=false;
            }

            @Override
            public void onLoading(long total, long current) {
                int tempProgress;
                // The ratio times 100 is truncated by the int cast: a ratio of 0.257 gives 25.7,
                // which is shown as 25.
                double dValue = CommonUtils.divide2(current, total);
                dValue = dValue * 100;
                tempProgress = (int) dValue;
                Logger.d("ttt", "InstallUtils onLoading current = " + current + ",total = " + total + ",progress = " + tempProgress);
                updateDialog.setProgress(String.valueOf(tempProgress));
            }

            @Override
            public void onFail(Exception e) {
                downloaded=false;
                Logger.d("ttt", "InstallUtils onFail e" + e.getMessage());
                ToastUtils.show(R.string.app_alert_download_failure);
                updateDialog.setPositiveReady();
                // The partial file is deleted, so the next isFileComplete check fails and the next
                // tap downloads again.
                CacheFiles.deleteRecursively(apkPath);
                updateDialog.setProgress("0");
                downloading=false;
            }

            @Override
            public void onCancel() {
                downloaded=false;
                Logger.d("ttt", "InstallUtils cancle");
                CacheFiles.deleteRecursively(apkPath);
                updateDialog.setProgress("0");
                downloading=false;
            }
        };
    }

    /**
     * Opens the main screen and finishes the splash, so Back from the main screen does not return
     * here.
     */
    class ExitHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            Navigator.openMain(SplashActivity.this);
            finish();
        }
    }

    private void initViews() {
        logoView = findViewById(R.id.siv_logo);
    }

    private void initData() {
        presenter = new CommonPresenter(this);
        permissions = new RxPermissions(this);
        initDownloadCallback();
        logoView.setImageResource(R.drawable.img_logo);
        // Animates the image level from 1 to 111 once over 4662 ms; the normal exit fires at 4500
        // ms, slightly before the animation ends.
        progressAnimator = ObjectAnimator.ofInt(logoView, "imageLevel", 1, 111);
        progressAnimator.setRepeatCount(0);
        progressAnimator.setDuration(4662);
        progressAnimator.start();
        presenter.fetchVersion(new BaseObserver<NewVersionModel>() {
            @Override
            public void onNext(NewVersionModel model) {
                // A non-zero code, a missing version and a network error all schedule the same
                // delayed exit, so startup never stalls on the version check.
                if (model.code == 0) {
                    NewVersionModel.NewVersionBean bean = model.newVersion;
                    if (bean != null) {
                        newVersion = bean;
                        showUpdateDialog();
                    } else {
                        Message msg = exitHandler.obtainMessage();
                        exitHandler.sendMessageDelayed(msg, 4500);
                    }
                } else {
                    Message msg = exitHandler.obtainMessage();
                    exitHandler.sendMessageDelayed(msg, 4500);
                }
            }

            @Override
            public void onError(Throwable e) {
                Message msg = exitHandler.obtainMessage();
                exitHandler.sendMessageDelayed(msg, 4500);
            }
        });
    }

    private void checkInstallPermission() {
        // When permission is held, the file installs directly. When it is not, a dialog offers the
        // system setting. Refusing there closes the update dialog and then either ends the app for
        // a mandatory update or opens the download URL in a browser.
        ApkUpdater.checkInstallPermission(this, new ApkUpdater.PermissionCallback() {
            @Override
            public void onGranted() {
                installApk(apkPath);
            }

            @Override
            public void onDenied() {
                new AlertDialog.Builder(SplashActivity.this).setTitle("温馨提示").setMessage("必须授权才能安装APK，请设置允许安装")
                        .setNegativeButton("取消", null).setPositiveButton("设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ApkUpdater.requestInstallPermission(SplashActivity.this, new ApkUpdater.PermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        installApk(apkPath);
                                    }

                                    @Override
                                    public void onDenied() {
                                        updateDialog.dismiss();
                                        if (newVersion.mustUpgrade == 1) {
                                            ActivityStack.getInstance().finishAllActivities();
                                        } else {
                                            CommonUtils.openInBrowser(SplashActivity.this, newVersion.downloadUrl);
                                        }
                                    }
                                });
                            }
                        }).create().show();
            }
        });
    }

    private void installApk(String apkPath) {
        // A failed install falls back to downloading through the browser; a successful one
        // finishes every activity.
        ApkUpdater.install(this, apkPath, new ApkUpdater.InstallCallback() {
            @Override
            public void onFail(Exception e) {
                Logger.d("ttt", "installApk onFail e = " + e.getMessage());
                ToastUtils.show(R.string.app_alert_need_install_manually);
                CommonUtils.openInBrowser(SplashActivity.this, newVersion.downloadUrl);
            }

            @Override
            public void onSuccess() {
                ActivityStack.getInstance().finishAllActivities();
                ToastUtils.show(R.string.app_alert_install_success);
            }
        });
    }

    /**
     * When the launcher starts a second splash on top of an existing task, this one finishes so
     * the task already running is shown. It returns true so onCreate stops early.
     */
    private boolean finishIfNotRoot() {
        Intent intent = getIntent();
        if (!isTaskRoot()) {
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return true;
            }
        }
        return false;
    }

    private void abortUpdate() {
        updateDialog.dismiss();
        // The download is cancelled and its file deleted before deciding. A mandatory update
        // closes the app; otherwise the exit runs at once with no delay.
        ApkUpdater.cancel();
        CacheFiles.deleteRecursively(apkPath);
        if (newVersion.mustUpgrade == 1) {
            ActivityStack.getInstance().finishAllActivities();
        } else {
            Message msg = exitHandler.obtainMessage();
            exitHandler.sendMessage(msg);
        }
    }

    private void showUpdateDialog() {
        CacheFiles.clearOldApks(newVersion.versionName);
        apkPath = CacheFiles.getApkPath(newVersion.versionName);
        // A cached file that passes isFileComplete against filesize skips the download. The
        // positive button then reads as a confirm and leads straight to the install permission
        // check.
        downloaded = CacheFiles.isFileComplete(apkPath, newVersion.filesize);
        String positive = getString(downloaded ? R.string.update_confirm : R.string.version_update);
        String negative = getString(R.string.version_update_time);
        updateDialog = new UpdateDialog(this, getString(R.string.new_version_title), newVersion.versionName, newVersion.versionContent,
                positive, negative, newVersion.mustUpgrade != 1);
        updateDialog.setListener(new NegativeListener() {
            private void onStoragePermissionResult(Boolean granted) throws Exception {
                if (granted) {
                    Logger.d("ttt", "onPositive downloadApk updateApkUrl = ");
                    downloadApk();
                } else {
                    ToastUtils.show("您需要开启存储权限");
                }
            }

            @Override
            public void onPositive() {
                // Taps that isFastDoubleClick flags are ignored, so one press cannot both request
                // permission and start an install.
                if (!CommonUtils.isFastDoubleClick()) {
                    if (!downloaded) {
                       permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(granted -> onStoragePermissionResult(granted));
                    } else {
                        checkInstallPermission();
                    }
                }
            }

            @Override
            public void onNegative() {
                abortUpdate();
            }
        });
        updateDialog.show();
    }

    /*******************************************ACTIVITY LIFECYCLE CODE******************************/
    /*******************************************ACTIVITY LIFECYCLE CODE******************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before setContentView, so a finished duplicate never inflates its layout or
        // starts the version check.
        if (finishIfNotRoot()) {
            return;
        }
        // A launch that only brought the existing task to the front finishes this splash instead
        // of running startup again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the logo animation so it does not keep running after the activity is gone.
        cancelAnimator(progressAnimator);
        // A pending exit message would open the home screen after the user left.
        exitHandler.removeCallbacksAndMessages(null);
    }
    /*******************************************ACTIVITY LIFECYCLE CODE******************************/
    /*******************************************ACTIVITY LIFECYCLE CODE******************************/
}
