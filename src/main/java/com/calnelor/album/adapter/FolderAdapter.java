/*
 * Binds AlbumFolder items into a single-choice list. Each row shows the file count, the folder
 * name, a check mark and a thumbnail of the folder's first file, and every row uses a
 * FolderItemHolder. A row tap moves the check mark to that folder by rebinding the old and new
 * rows through selectedPosition, then reports the tap to the ItemClickListener.
 */
package com.calnelor.album.adapter;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.View;

import com.calnelor.album.AlbumFile;
import com.calnelor.album.AlbumFolder;
import com.calnelor.album.holder.FolderItemHolder;
import com.calnelor.baselib.adapter.BaseAdapter;
import com.calnelor.baselib.adapter.ItemClickListener;
import com.calnelor.baselib.adapter.LayoutDelegate;
import com.calnelor.baselib.core.BitmapUtils;
import com.calnelor.baselib.image.ImageLoader;

import java.util.List;

public class FolderAdapter extends BaseAdapter<AlbumFolder, LayoutDelegate> {

    // position of the currently checked folder, shared by all item listeners
    private int selectedPosition = 0;
    private ItemClickListener<AlbumFolder> folderClickListener;

    public FolderAdapter(List<AlbumFolder> items, ColorStateList checkedTint) {
        super(items);
    }

    @Override
    public LayoutDelegate createDelegate(int viewType) {
        return new FolderItemHolder();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void bindViewHolder(LayoutDelegate holder, final AlbumFolder folder, final int position) {
        final FolderItemHolder folderItemHolder = (FolderItemHolder)holder;
        List<AlbumFile> albumFiles = folder.getAlbumFiles();
        // The count goes before the name, so a folder named Camera with 12 files shows "(12)
        // Camera".
        String countPrefix = "("+albumFiles.size()+") ";
        folderItemHolder.nameView.setText(countPrefix+folder.getName());
        folderItemHolder.checkBox.setChecked(folder.isChecked());


        // An empty folder, or one whose first entry is null, loads no thumbnail. A first file of
        // any type other than TYPE_IMAGE is loaded through the video URI.
        if (albumFiles.size()>0){
            AlbumFile albumFile = albumFiles.get(0);
            if (albumFile != null){
                if (albumFile.getMediaType() == AlbumFile.TYPE_IMAGE){
                    Uri contentUri = BitmapUtils.getImageUriFromPath(albumFile.getPath());
                    ImageLoader.loadUri(context,contentUri,folderItemHolder.imageView);
                }else {
                    Uri contentUri = BitmapUtils.getVideoUri(albumFile.getPath());
                    ImageLoader.loadUri(context,contentUri,folderItemHolder.imageView);
                }
            }
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the folder that is already checked only notifies the listener.
                // Otherwise, with selectedPosition 0 and a tap on row 3, folder 3 is checked,
                // folder 0 is unchecked, both rows are rebound, and selectedPosition becomes 3.
                // Because selectedPosition starts at 0, the folder at 0 must be the checked one at
                // first.
                if (!folder.isChecked()) {
                    folder.setChecked(true);
                    items.get(selectedPosition).setChecked(false);
                    updateItem(items.get(selectedPosition), selectedPosition);
                    updateItem(items.get(position), position);
                    selectedPosition = position;
                }
                if (folderClickListener != null) {
                    folderClickListener.onItemClick(folder, position);
                }
            }
        });
    }

    /** Told of every tap on a folder, after the checked mark has moved to it. */
    public void setFolderClickListener(ItemClickListener<AlbumFolder> listener) {
        folderClickListener = listener;
    }
}
