/*
 * Drives an app update in three steps. start downloads the APK through DownloadManager under a
 * fixed tag, the install permission is then checked or requested, and install hands the file to
 * the system installer. The builder methods only store the URL, path and listener that start
 * reads. Each download callback is passed on to the matching method of the nested
 * DownloadListener.
 */
package com.calnelor.baselib.updateversion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;

import com.calnelor.baselib.updateversion.download.DownloadManager;

import java.io.File;

/**
 * Downloads a new APK (download/DownloadManager, progress on the main thread) and hands it to the
 * system installer through UpdateApkFileProvider, asking for the install permission where
 * Android needs it.
 */
public class ApkUpdater {

    /**
     * Tags the download, so that cancel can stop it, and also serves as the key of the settings
     * launcher.
     */
    private static final String TAG = "apk_update";
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    private String url;
    private String path;
    private DownloadListener listener;

    public static ApkUpdater with(Context context) {
        return new ApkUpdater();
    }

    public ApkUpdater url(String url) {
        this.url = url;
        return this;
    }

    public ApkUpdater path(String path) {
        this.path = path;
        return this;
    }

    public ApkUpdater listener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        // listener must be set before start, since every callback calls it directly.
        DownloadManager.getInstance().url(url).path(path).tag(TAG).download(new com.calnelor.baselib.updateversion.download.DownloadListener() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onProgress(long progress, long total, boolean done) {
                // Argument order is swapped: 300 bytes of 1000 arrive as onLoading(1000, 300), and
                // the done flag is dropped.
                listener.onLoading(total, progress);
            }

            @Override
            public void onComplete(String path) {
                listener.onComplete(path);
            }

            @Override
            public void onError(String error) {
                listener.onFail(new Exception(error));
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    public static void cancel() {
        // Stops any download carrying this class's tag, whichever instance started it.
        DownloadManager.cancel(TAG);
    }

    public static void checkInstallPermission(Activity activity, PermissionCallback callback) {
        if (canInstall(activity)) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }

    /**
     * Opens the system page where the user allows this app to install packages, and reports what
     * they chose when they come back.
     */
    public static void requestInstallPermission(Activity activity, PermissionCallback callback) {
        // Before Android 8.0 installing needs no per-app permission, so the callback runs at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            callback.onGranted();
            return;
        }
        ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        // The activity must be a ComponentActivity or the cast throws. The result code is not
        // read, since the permission itself is checked again on return.
        ActivityResultLauncher<Intent> settings = ((ComponentActivity) activity).getActivityResultRegistry()
            .register(TAG, new ActivityResultContracts.StartActivityForResult(), result -> {
                // Unregistered after its single result so the fixed key is free for the next
                // request.
                launcher[0].unregister();
                checkInstallPermission(activity, callback);
            });
        launcher[0] = settings;
        settings.launch(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName())));
    }

    public static void install(Activity activity, String path, InstallCallback callback) {
        try {
            File apk = new File(path);
            // From Android 7.0 a file URI cannot be shared with another app, so a content URI is
            // built from the FileProvider whose authority is the package name plus
            // .updateFileProvider. The provider must be declared under that authority.
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".updateFileProvider", apk)
                : Uri.fromFile(apk);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, APK_TYPE);
            // NEW_TASK lets the installer open as its own task, and the read grant lets it open
            // the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
            // Success means the installer was started, not that the package was installed; any
            // exception on the way, such as a file outside the provider's paths, goes to onFail.
            callback.onSuccess();
        } catch (Exception e) {
            callback.onFail(e);
        }
    }

    private static boolean canInstall(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.getPackageManager().canRequestPackageInstalls();
    }

    public interface DownloadListener {
        void onStart();

        void onComplete(String path);

        void onLoading(long total, long current);

        void onFail(Exception e);

        void onCancel();
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    public interface InstallCallback {
        void onSuccess();

        void onFail(Exception e);
    }
}
