/*
 * Wraps runtime permission requests in an Observable. On subscribe it checks every permission and,
 * if all are granted, emits true at once. Otherwise it registers a one-off launcher with the
 * activity's result registry, launches the system request and emits the answer when the request
 * returns.
 */
package com.calnelor.baselib.rxpermissions;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;

/**
 * Runtime permissions as an Observable: request asks the user for what is not granted yet and
 * emits once, true when every permission is granted.
 */
public class RxPermissions {

    /**
     * Gives every request its own registry key, so requests running at the same time do not
     * collide.
     */
    private static final AtomicInteger nextKey = new AtomicInteger();
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Subscribe on the main thread: the system dialog is shown from there.
     */
    public Observable<Boolean> request(String... permissions) {
        return Observable.create(emitter -> {
            boolean allGranted = true;
            for (String permission : permissions) {
                // An empty permission list leaves this true and emits true without asking.
                allGranted &= isGranted(permission);
            }
            if (allGranted) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }
            // A one-element array lets the callback reach the launcher, which exists only after
            // register returns.
            ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
            ActivityResultLauncher<String[]> request = activity.getActivityResultRegistry().register(
                "rx_permissions_" + nextKey.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> results) -> {
                    // A launcher registered this way is not tied to a lifecycle and stays until
                    // unregistered, so it is freed after its one result.
                    launcher[0].unregister();
                    // An empty result counts as refused; {CAMERA: true, RECORD_AUDIO: false} gives
                    // false.
                    boolean granted = !results.isEmpty() && !results.containsValue(false);
                    emitter.onNext(granted);
                    emitter.onComplete();
                });
            launcher[0] = request;
            request.launch(permissions);
        });
    }
}
