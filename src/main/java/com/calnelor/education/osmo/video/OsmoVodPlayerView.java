/*
 * Wraps a Tencent TXCloudVideoView in a RelativeLayout that inflates its own layout. The view does
 * not drive playback itself: callers take the video surface from getmTXCloudVideoView and register
 * a VodPlayerInterface. pausePlayback and resumePlayback forward to that interface and do nothing
 * until one is set.
 */
package com.calnelor.education.osmo.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.calnelor.education.R;

public class OsmoVodPlayerView extends RelativeLayout {
    /**
     * There is no Context-only constructor, so code that creates this view must pass an
     * AttributeSet, which may be null.
     */
    public OsmoVodPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public OsmoVodPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    private Context context;
    /**
     * Both constructors run this. With attachToRoot true, inflate adds the layout's views as
     * children of this view and returns this view, so bindViews searches its own children.
     */
    private void initView() {
        context = getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_osmo_vod_player_view,this,true);
        bindViews(view);
    }
    private TXCloudVideoView videoView;
    private void bindViews(View view){
        videoView = view.findViewById(R.id.iv_player);
    }

    public void pausePlayback(){
        if(vodPlayerInterface != null){
            vodPlayerInterface.pause();
        }
    }

    public void resumePlayback(){
        if(vodPlayerInterface != null){
            vodPlayerInterface.resume();
        }
    }

    public TXCloudVideoView getmTXCloudVideoView(){
        return videoView;
    }

    private VodPlayerInterface vodPlayerInterface;

    /**
     * Package-private, so only classes in this package can read the registered interface.
     */
    VodPlayerInterface getVodPlayerInterface() {
        return vodPlayerInterface;
    }

    /**
     * Passing null turns pause and resume forwarding back into no-ops.
     */
    public void setVodPlayerInterface(VodPlayerInterface vodPlayerInterface) {
        this.vodPlayerInterface = vodPlayerInterface;
    }
}
