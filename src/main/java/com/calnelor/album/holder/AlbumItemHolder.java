/*
 * View holder for one grid tile; bindView looks up the image, the check box and the mask once in
 * itemView.
 */
package com.calnelor.album.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.calnelor.album.R;
import com.calnelor.baselib.adapter.LayoutDelegate;

/**
 * A picture tile of the album grid.
 */
public class AlbumItemHolder extends LayoutDelegate {

    public ImageView imageView;
    public AppCompatCheckBox checkBox;
    public View maskView;

    @Override
    public void bindView() {
        imageView = itemView.findViewById(R.id.iv_album_content_image);
        checkBox = itemView.findViewById(R.id.check_box);
        // All three ids must exist in the layout below, or the matching field stays null.
        maskView = itemView.findViewById(R.id.layout_layer);
    }

    @Override
    public int getLayoutResId(int viewType) {
        return R.layout.album_item_content_image;
    }
}
