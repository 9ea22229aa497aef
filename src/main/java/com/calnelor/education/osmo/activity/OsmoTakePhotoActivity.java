/*
 * Shows a back-camera preview through an OpenCV camera view, and on a retake tap turns the next
 * camera frame into a bitmap, crops the part lying under the on-screen frame view and uploads it.
 * startOpenCvLoader starts the scan animation and enables the camera. onClick arms the volatile
 * captureRequested flag, which onCameraFrame reads and clears before posting the crop work to the
 * UI thread. That work shows a loading dialog, stops the preview, crops, writes the crop to a
 * cache file and reads it back, then calls postBitmapToServer. A reply carrying an image is posted
 * on EventBus as a Bitmap and the activity finishes; any other outcome dismisses the dialog and
 * restarts the preview.
 */
package com.calnelor.education.osmo.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calnelor.baselib.activity.BaseFragmentActivity;
import com.calnelor.baselib.core.BitmapUtils;
import com.calnelor.baselib.core.CacheFiles;
import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.Logger;
import com.calnelor.baselib.present.BaseObserver;
import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.education.R;
import com.calnelor.education.util.BitmapDecoder;
import com.calnelor.education.common.screen.ScreenAdapter;
import com.calnelor.education.request.StudyDataPresenter;
import com.calnelor.education.osmo.model.OsmoPhotoModel;
import com.calnelor.education.osmo.view.CameraBridgeViewBase;
import com.calnelor.education.osmo.view.JavaCamera2View;
import com.calnelor.baselib.dialog.LoadingDialog;
import com.calnelor.education.osmo.view.OsmoPagView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;

public class OsmoTakePhotoActivity extends BaseFragmentActivity implements CameraBridgeViewBase.CvCameraViewListener2, View.OnClickListener {

    private JavaCamera2View cameraView;
    private BaseLoaderCallback loaderCallback;
    /**
     * Set on the UI thread by onClick and the crop failure path, and read and cleared in
     * onCameraFrame, whose UI work is posted with runOnUiThread; volatile keeps the write visible
     * across those threads.
     */
    private volatile boolean captureRequested = false;
    private ImageView closeButton;//关闭按钮
    private OsmoPagView pagView;//扫描特效
    private ImageView retakeButton;
    private ConstraintLayout topBar;
    private ConstraintLayout bottomBar;
    private TextView titleView;
    private ImageView frameView;
    private LoadingDialog mLoadingDialog;
    private StudyDataPresenter presenter;

    /**
     * Builds a new callback on each call and invokes it directly only when initDebug succeeds; if
     * it fails, neither the scan animation nor the camera is started.
     */
    private void startOpenCvLoader() {
        loaderCallback = new BaseLoaderCallback(this) {
            @Override
            public void onManagerConnected(int status) {
                if (status == LoaderCallbackInterface.SUCCESS) {
                    //播放扫描特效
                    playScanAnimation();
                    cameraView.enableView();
                }
            }
        };

        if (OpenCVLoader.initDebug()) {
            loaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }


    /**
     * Used by onStop and by the capture path, so the preview stops before the captured frame is
     * processed.
     */
    private void stopPreview() {
        stopPagAnimation(pagView);
        if (cameraView != null) cameraView.disableView();
    }

    /**
     * Clearing the field makes a second call do nothing and lets showLoading replace the dialog
     * safely.
     */
    public void dismissLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    private void initViews() {
        closeButton = findViewById(R.id.iv_close);//关闭按钮
        retakeButton = findViewById(R.id.iv_retake);//拍照按钮
        cameraView = findViewById(R.id.camera);
        frameView = findViewById(R.id.iv_frame);//相框
        topBar = findViewById(R.id.cl_top);
        bottomBar = findViewById(R.id.cl_bottom);
        titleView = findViewById(R.id.tv_title);
        pagView = findViewById(R.id.pag_scan);//扫描
        // Caps camera frames at the screen size, which the crop in onCameraFrame later scales
        // against.
        cameraView.setMaxFrameSize(AppGlobals.screenWidth, AppGlobals.screenHeight);
        cameraView.setCvCameraViewListener(this);
        cameraView.setCameraIndex(CameraBridgeViewBase.CAMERA_ID_BACK);
        closeButton.setOnClickListener(this);
        retakeButton.setOnClickListener(this);
        adjustLayout();
    }

    private void createPresenter() {
        presenter = new StudyDataPresenter(this);
    }

    /**
     * Runs on the UI thread from the capture path; an empty Base64 string skips the upload and
     * restarts the preview at once.
     */
    private void postBitmapToServer(Bitmap bitmap) {
        Log.d("yunli", "postBitmapToServer = " + bitmap.getWidth() + "--" + bitmap.getHeight());
        String base64 = BitmapUtils.toBase64(bitmap);
        if (!TextUtils.isEmpty(base64)) {
            presenter.uploadPhoto(base64, new BaseObserver<OsmoPhotoModel>() {

                @Override
                public void onNext(OsmoPhotoModel response) {
                    if (response != null) {
                        String base64 = response.res;
                        if (base64 != null) {
                            // The reply may carry a PNG data-URL prefix, which is stripped so only
                            // Base64 remains to decode.
                            byte[] imgBytes = BitmapUtils.fromBase64(base64.replace("data:image/png;base64,", ""));
                            final Bitmap bmp = BitmapDecoder.decode(imgBytes);

                            dismissLoading();
                            // The decoded bitmap goes to whichever EventBus subscriber takes a
                            // Bitmap, and finish() then closes the camera screen.
                            EventBus.getDefault().post(bmp);
                            finish();
                            return;
                        }
                    }
                    // A reply without a picture brings the preview back, as a failed upload does.
                    dismissLoading();
                    startOpenCvLoader();
                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils.show(R.string.server_error);
                    dismissLoading();
                    startOpenCvLoader();
                }
            });
        } else {
            dismissLoading();
            startOpenCvLoader();
        }
    }

    private void stopPagAnimation(OsmoPagView mPagView) {
        if (mPagView != null) {
            mPagView.stop();
        }
    }

    //适配
    private void adjustLayout() {
        // Every size here is ScreenAdapter.scale of a fixed design number, either against screen
        // width or screen height.
        ViewGroup.MarginLayoutParams frame_params = (ViewGroup.MarginLayoutParams) frameView.getLayoutParams();
        frame_params.width = ScreenAdapter.scale(283, ScreenAdapter.byWidth);
        frameView.setLayoutParams(frame_params);

        ViewGroup.MarginLayoutParams cl_top_params = (ViewGroup.MarginLayoutParams) topBar.getLayoutParams();
        cl_top_params.height = ScreenAdapter.scale(90, ScreenAdapter.byHeight);
        topBar.setLayoutParams(cl_top_params);
        Logger.d("yunli", "cl_top_params.height = " + cl_top_params.height);

        ViewGroup.MarginLayoutParams closeParams = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
        int closePadding = ScreenAdapter.scale(15, ScreenAdapter.byWidth);
        closeButton.setPadding(closePadding, closePadding, closePadding, closePadding);
        closeParams.width = ScreenAdapter.scale(39, ScreenAdapter.byWidth);
        closeButton.setLayoutParams(closeParams);

        ViewGroup.MarginLayoutParams pagParams = (ViewGroup.MarginLayoutParams) pagView.getLayoutParams();
        int pagMargin = ScreenAdapter.scale(7, ScreenAdapter.byWidth);
        pagParams.topMargin = pagMargin;
        pagParams.bottomMargin = pagMargin;
        pagParams.leftMargin = pagMargin;
        pagParams.rightMargin = pagMargin;
        pagView.setLayoutParams(pagParams);

        ViewGroup.MarginLayoutParams cl_bottom_params = (ViewGroup.MarginLayoutParams) bottomBar.getLayoutParams();
        cl_bottom_params.height = ScreenAdapter.scale(92, ScreenAdapter.byHeight);
        bottomBar.setLayoutParams(cl_bottom_params);

        ViewGroup.MarginLayoutParams retakeParams = (ViewGroup.MarginLayoutParams) retakeButton.getLayoutParams();
        retakeParams.width = ScreenAdapter.scale(52, ScreenAdapter.byWidth);
        retakeButton.setLayoutParams(retakeParams);

        ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
        // This scaled 15 by height is the same value that onCameraFrame subtracts from the frame's
        // y before cropping.
        titleParams.topMargin = ScreenAdapter.scale(15, ScreenAdapter.byHeight);
        int fontSize = ScreenAdapter.scale(12, ScreenAdapter.byHeight);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        // TextView.setLineHeight only exists from API 28, so older devices keep the layout's line
        // height.
        if (Build.VERSION.SDK_INT >= 28) {
            titleView.setLineHeight(ScreenAdapter.scale(21, ScreenAdapter.byHeight));
        }
    }


    @Override
    public void onCameraViewStopped() {
        Logger.d("yunli", "onCameraViewStopped");
    }

    @Override
    public void onCameraViewStarted(int width, int height) {
        Logger.d("yunli", "onCameraViewStarted width = " + width + ",height = " + height);
    }

    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        Mat inputMat = inputFrame.rgba();

        // Landscape frames are rotated in place to portrait, so the bitmap below takes the rotated
        // width and height.
        if (inputMat.width() > inputMat.height()) {
            Core.rotate(inputMat, inputMat, Core.ROTATE_90_CLOCKWISE);
        }

        if (captureRequested) {

            // Cleared at once, so each request captures exactly one frame even though frames keep
            // arriving.
            captureRequested = false;

            // Utils.matToBitmap needs a bitmap of exactly the Mat's size, so the rotated Mat's
            // dimensions are used.
            final Bitmap frameBitmap = Bitmap.createBitmap(inputMat.width(), inputMat.height(), Bitmap.Config.ARGB_8888);

            Utils.matToBitmap(inputMat, frameBitmap);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                    stopPreview();

                    //原图
                    float scale = (float) AppGlobals.screenWidth / frameBitmap.getWidth();

                    Bitmap origin = BitmapUtils.scale(frameBitmap, scale);

                    //计算合适的尺寸和坐标
                    int[] frame_pos = new int[2];
                    // Screen coordinates of the frame view, including the status bar offset, which
                    // the next steps convert into bitmap coordinates.
                    frameView.getLocationOnScreen(frame_pos);
                    Logger.d("yunli", "frame_pos[1] = " + frame_pos[1]);

                    //接取对应位置的图
                    //相框尺寸
                    int frame_width = frameView.getWidth();
                    int frame_height = frameView.getHeight();

                    // Turns the frame's screen y into a bitmap y, assuming the frame bitmap is
                    // centred vertically on screen. With a screen height of 2000 and a bitmap
                    // height of 1800, 100 is subtracted. The height used is origin's, the scaled
                    // bitmap that is cropped below.
                    frame_pos[1] = frame_pos[1] - (AppGlobals.screenHeight - origin.getHeight()) / 2;

                    Logger.d("yunli", "frame_pos[0] = " + frame_pos[0] + ",frame_pos[1] = " + frame_pos[1] + ",frame_width = " + frame_width + ",frame_height = " + frame_height);

                    // A further scaled 15 by height is taken off the y before cropping.
                    frame_pos[1] = frame_pos[1] - ScreenAdapter.scale(15, ScreenAdapter.byHeight);

                    try {

                        // Throws if the rectangle reaches outside origin, for example when the
                        // adjusted y is negative; the catch below handles that.
                        Bitmap cropBitmap = Bitmap.createBitmap(origin, frame_pos[0], frame_pos[1], frame_width, frame_height);

                        // The same cache file name is used for every capture; the upload works on
                        // the bitmap decoded back from that file.
                        File file = CacheFiles.getOrCreateFile("tmp", "small.png");
                        BitmapUtils.save(cropBitmap, file);

                        String cropPath = file.getAbsolutePath();

                        Bitmap cropRes = BitmapUtils.decodeFile(cropPath);
                        postBitmapToServer(cropRes);

                    } catch (Exception e) {
                        // Brings the preview back, as a failed upload does, and re-arms capture so
                        // the next frame that arrives retries the whole crop.
                        dismissLoading();
                        startOpenCvLoader();
                        captureRequested = true;
                    }
                }
            });
            inputMat = null;
        }
        return inputMat;
    }

    @Override
    public void onClick(View v) {
        // Close ends the activity; retake restarts the loader and arms a capture, so the next
        // frame is the one taken.
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_retake:
                startOpenCvLoader();
                captureRequested = true;
                break;
        }
    }

    /**
     * Any open dialog is dismissed first, so only one dialog is ever held in mLoadingDialog.
     */
    public void showLoading() {
        dismissLoading();
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.showLoading(false);
        mLoadingDialog.show();
    }


    private void playScanAnimation() {
        pagView.setRepeatCount(0);
        pagView.playFromAssets(this, "scan.pag");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while the camera screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setStatusBarColor(R.color.screen_bg_color);
        setContentView(R.layout.acity_osmo_take_photo);
        adaptScreen();
        // Must run before grantCameraPermission, because getCameraViews returns cameraView, which
        // is null until initViews sets it.
        initViews();
        grantCameraPermission();
        createPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview restarts on each resume and onStop disables it, so it runs only while the
        // activity is visible.
        startOpenCvLoader();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopPreview();
    }

    /**
     * Returns a list holding only cameraView; it is protected so a subclass can supply other
     * views.
     */
    protected List<? extends CameraBridgeViewBase> getCameraViews() {
        return Arrays.asList(cameraView);
    }

    /**
     * Marks each non-null camera view as having camera permission; a null list or null entry is
     * skipped.
     */
    protected void grantCameraPermission() {
        List<? extends CameraBridgeViewBase> cameraViews = getCameraViews();
        if (cameraViews == null) {
            return;
        }
        for (CameraBridgeViewBase cameraBridgeViewBase : cameraViews) {
            if (cameraBridgeViewBase != null) {
                cameraBridgeViewBase.setCameraPermissionGranted();
            }
        }
    }
}
