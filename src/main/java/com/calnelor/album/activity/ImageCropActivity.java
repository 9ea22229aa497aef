/*
 * Shows the first selected image for cropping and returns the saved crop through static callbacks.
 * The image is decoded at screen size and rotated by its EXIF orientation. The "complete" action
 * asks CropImageView to crop into the configured output file with the configured size and circle
 * flag, and the view answers through onCropComplete or onCropFailed. The "page_type" extra picks
 * the result shape: 0 passes a one-item AlbumFile list to albumResultCallback, 1 passes the plain
 * path to singlePathCallback, and any other value returns nothing. Cancelling reports "User
 * canceled." on pathResultCallback and clears callbacks.
 */
package com.calnelor.album.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.calnelor.album.AlbumConfig;
import com.calnelor.album.AlbumFile;
import com.calnelor.album.ImageItem;
import com.calnelor.album.R;
import com.calnelor.album.ResultCallback;
import com.calnelor.album.utils.ExifOrientation;
import com.calnelor.album.widget.CropImageView;
import com.calnelor.baselib.activity.BaseActivity;
import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.BitmapUtils;
import com.calnelor.baselib.view.TitleBar;
import com.calnelor.baselib.view.ToastUtils;

import java.io.File;
import java.util.ArrayList;

public class ImageCropActivity extends BaseActivity
        implements CropImageView.OnBitmapSaveCompleteListener {

    public static ResultCallback<ArrayList<AlbumFile>> albumResultCallback; // 相册功能回调
    public static ResultCallback<String> pathResultCallback;
    public static ResultCallback<String> singlePathCallback;

    private int pageType;
    private ArrayList<ImageItem> selectedItems; // 选择图片
    private CropImageView cropView;
    private Bitmap originalBitmap;
    private AlbumConfig albumConfig;
    private TitleBar titleBar;

    private int outputWidth;
    private int outputHeight;
    private boolean cropCircle;

    /**
     * Only the result callback that matches pageType is cleared, plus the path callback. For
     * example, with pageType 1, albumResultCallback stays set.
     */
    private void clearCallbacks() {

        if (pathResultCallback != null) {
            pathResultCallback.onResult("User canceled.");
        }

        if (pageType == 0) {
            albumResultCallback = null;
        } else if (pageType == 1) {
            singlePathCallback = null;
        }

        pathResultCallback = null;
    }

    /**
     * Callbacks are not cleared on success. finish runs even when the matching callback is null or
     * pageType is neither 0 nor 1.
     */
    private void returnResult(String path) {

        if (pageType == 0) {
            ArrayList<AlbumFile> albumFiles = new ArrayList<>();
            AlbumFile albumFile = new AlbumFile();
            albumFile.setPath(path);
            albumFiles.add(albumFile);
            if (albumResultCallback != null) {
                albumResultCallback.onResult(albumFiles);
            }
        } else if (pageType == 1) {
            if (singlePathCallback != null) {
                singlePathCallback.onResult(path);
            }
        }
        finish();
    }

    /** The screen stays open, so the user can save again or go back. */
    @Override
    public void onCropFailed(File output) {
        ToastUtils.show(R.string.ip_crop_failed);
    }

    @Override
    public void onCropComplete(File output) {
        returnResult(output.getAbsolutePath());
    }

    @Override
    public void onBackPressed() {
        clearCallbacks();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (AppGlobals.screenWidth == 0) {
            // the decode below samples the picture down to the screen's size
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The width gets the larger dimension and the height the smaller, whatever the
            // orientation. A 1080x2340 portrait screen stores width 2340 and height 1080.
            AppGlobals.screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
            AppGlobals.screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        Intent intent = getIntent();
        // Defaults to 0, the AlbumFile-list result, when the extra is absent.
        pageType = intent.getIntExtra("page_type", 0);
        albumConfig = AlbumConfig.getInstance();
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.ip_photo_crop));
        titleBar.setRightText(getString(R.string.ip_complete));
        titleBar.setRightTextViewVisibility(View.VISIBLE);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                clearCallbacks();
                finish();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads cropView and the output fields, which are assigned later in onCreate. The
                // click can only happen after onCreate returns, so they are set by then.
                cropView.cropAndSave(albumConfig.getCropOutputFile(ImageCropActivity.this), outputWidth, outputHeight, cropCircle);
            }
        });

        cropView = findViewById(R.id.cv_crop_image);
        cropView.setOnBitmapSaveCompleteListener(this);
        outputWidth = albumConfig.getOutputWidth();
        outputHeight = albumConfig.getOutputHeight();
        cropCircle = albumConfig.isCropCircle();

        selectedItems = albumConfig.getSelectedItems();
        // With no selection, the crop view gets no image, but both title bar actions stay active.
        if (selectedItems.size() == 0) {
            return;
        }
        // Only the first selected item is cropped; any others are ignored.
        String imagePath = selectedItems.get(0).path;
        cropView.setFocusStyle(albumConfig.getFocusStyle());
        cropView.setFocusWidth(albumConfig.getFocusWidth());
        cropView.setFocusHeight(albumConfig.getFocusHeight());

        originalBitmap = BitmapUtils.decodeSampledFile(imagePath);
        // A failed decode leaves the view without an image instead of passing null on.
        if (originalBitmap != null) {
            cropView.setImageBitmap(cropView.rotateBitmap(originalBitmap,
                    ExifOrientation.getExifOrientation(imagePath)));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity as the view's save listener.
        cropView.setOnBitmapSaveCompleteListener(null);
        // The reference is only dropped here; the bitmap is not recycled.
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap = null;
        }
    }
}
