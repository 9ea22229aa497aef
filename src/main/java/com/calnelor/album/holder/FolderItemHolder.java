/*
 * View holder for one folder-list row; it binds the cover image, the title text and the selection
 * mark from album_item_folder.
 */
package com.calnelor.album.holder;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.calnelor.album.R;
import com.calnelor.baselib.adapter.LayoutDelegate;

/**
 * A row of the album's folder list: cover, "(count) name" and the checked mark.
 */
public class FolderItemHolder extends LayoutDelegate {

    public ImageView imageView;
    public TextView nameView;
    /**
     * The row's selection mark, found by rb_gallery_preview_check.
     */
    public AppCompatRadioButton checkBox;

    @Override
    public void bindView() {
        imageView = itemView.findViewById(R.id.iv_gallery_preview_image);
        nameView = itemView.findViewById(R.id.tv_gallery_preview_title);
        checkBox = itemView.findViewById(R.id.rb_gallery_preview_check);
    }

    @Override
    public int getLayoutResId(int viewType) {
        // Every view type gets the same row layout.
        return R.layout.album_item_folder;
    }
}
