/*
 * Grid tile for a video: the picture tile's views plus a duration text, taken from its own layout.
 */
package com.calnelor.album.holder;

import android.widget.TextView;

import com.calnelor.album.R;

/**
 * A video tile of the album grid: a picture tile with the video's duration.
 */
public class VideoItemHolder extends AlbumItemHolder {

    public TextView durationView;

    @Override
    public void bindView() {
        // Called first so the image, check box and mask are bound too; the video layout must hold
        // their ids.
        super.bindView();
        durationView = itemView.findViewById(R.id.tv_duration);
    }

    @Override
    public int getLayoutResId(int viewType) {
        return R.layout.album_item_content_video;
    }
}
