/*
 * Plays one video in a loop and lets the user accept or reject it. The video path comes from the
 * intent's "EXTRA_URL" extra. Accepting wraps the path in a one-item AlbumFile list, passes it to
 * the static album callback and posts a ChooseVideoNotify event. Cancelling or pressing back sends
 * "User canceled." to the static path callback and clears both callbacks. If a callback is unset,
 * its result is silently dropped.
 */
package com.calnelor.album.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.calnelor.album.AlbumFile;
import com.calnelor.album.R;
import com.calnelor.album.ResultCallback;
import com.calnelor.album.model.ChooseVideoNotify;
import com.calnelor.baselib.activity.BaseActivity;
import com.calnelor.baselib.core.Logger;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class AlbumVideoPreviewActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance and stays set after finish until clearCallbacks
     * nulls it.
     */
    public static ResultCallback<ArrayList<AlbumFile>> albumResultCallback; // 相册功能回调
    public static ResultCallback<String> pathResultCallback;

    private ImageView cancelButton;
    private ImageView useButton;
    private VideoView videoView;

    private String videoPath;

    /**
     * Cancellation is reported only through the path callback; the album callback is dropped
     * without being called. Nulling both stops a later preview from reaching listeners left over
     * from this one.
     */
    private void clearCallbacks() {

        if (pathResultCallback != null) {
            pathResultCallback.onResult("User canceled.");
        }

        albumResultCallback = null;
        pathResultCallback = null;
    }

    private void initViews() {
        videoView = findViewById(R.id.video_play_activity_video_view);
        cancelButton = findViewById(R.id.iv_video_cancel);
        useButton = findViewById(R.id.iv_video_use);
        cancelButton.setOnClickListener(this);
        useButton.setOnClickListener(this);
        // Loop playback
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Calls playVideo again, so each completion reloads the same path and playback
                // never stops while the screen is open.
                playVideo();
            }
        });
    }

    private void playVideo() {
        videoView.setVideoPath(videoPath);
        videoView.start();
    }

    /**
     * Unlike cancel, this leaves both static callbacks set after finishing. The event is posted
     * only when an album callback was present.
     */
    private void returnVideo(String path) {

        ArrayList<AlbumFile> albumFiles = new ArrayList<>();
        AlbumFile albumFile = new AlbumFile();
        albumFile.setPath(path);
        albumFiles.add(albumFile);
        if (albumResultCallback != null) {
            albumResultCallback.onResult(albumFiles);
            EventBus.getDefault().post(new ChooseVideoNotify());
        }
        finish();
    }

    public void closePreview() {
        finish();
    }

    @Override
    public void onBackPressed() {
        clearCallbacks();
        finish();
    }

    @Override
    public void onClick(View v) {
        int idClick = v.getId();
        if (idClick == R.id.iv_video_use) {// 使用
            useVideo();
        } else if (idClick == R.id.iv_video_cancel) {
            clearCallbacks();
            closePreview();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_video_preview);
        videoPath = getIntent().getStringExtra("EXTRA_URL");
        // initViews must run first because playVideo uses the videoView it looks up.
        initViews();
        playVideo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // suspend releases the VideoView's media player.
            videoView.suspend();
        }
    }

    public void useVideo() {
        Logger.log("Ansel", "videoPath-->" + videoPath);
        returnVideo(videoPath);
    }
}
