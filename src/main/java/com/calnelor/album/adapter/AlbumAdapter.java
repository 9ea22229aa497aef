/*
 * Binds a list of AlbumFile items into image and video cells for a BaseAdapter list.
 * getItemViewType splits items into view type 2 (non-video) and 3 (video), and createDelegate
 * builds the matching holder. bindViewHolder recomputes the type from the position to cast the
 * holder and call bindAlbumItem or bindVideoItem. Both bind paths read the shared selectMode,
 * checkMode and checkTint fields and write a disabled flag back onto each AlbumFile. Taps go, with
 * the bound position or file, to the one OnAlbumItemListener set through setItemListener, and are
 * dropped while it is null.
 */
package com.calnelor.album.adapter;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;

import com.calnelor.album.AlbumFile;
import com.calnelor.album.holder.AlbumItemHolder;
import com.calnelor.album.holder.VideoItemHolder;
import com.calnelor.album.util.ColorUtils;
import com.calnelor.baselib.adapter.BaseAdapter;
import com.calnelor.baselib.adapter.LayoutDelegate;
import com.calnelor.baselib.core.BitmapUtils;
import com.calnelor.baselib.image.ImageLoader;

import java.util.List;

public class AlbumAdapter extends BaseAdapter<AlbumFile, LayoutDelegate> {

    /**
     * Tint for the check box and its text, applied only when selectMode is 1.
     */
    private ColorStateList checkTint;
    /**
     * In bindAlbumItem, 1 shows the tinted check box on image cells and any other value hides it.
     */
    private int selectMode;
    // 0: no mask, 1: image items masked, 2: video items masked
    private int checkMode = 0;
    private OnAlbumItemListener itemListener;

    public AlbumAdapter(List<AlbumFile> items, int selectMode, ColorStateList checkTint) {
        super(items);
        this.selectMode = selectMode;
        this.checkTint = checkTint;
    }

    @Override
    public int getItemViewType(int position) {
        AlbumFile albumFile = items.get(position);
        // Any media type other than AlbumFile.TYPE_VIDEO, including unknown ones, is bound as an
        // image cell with type 2.
        int viewType;
        // media type 2 is a video
        if(albumFile.getMediaType() == AlbumFile.TYPE_VIDEO) {
            viewType = 3;
        }else {
            viewType = 2;
        }
        return viewType;
    }

    @Override
    public LayoutDelegate createDelegate(int viewType) {
        // The values must match those returned by getItemViewType; any other value throws an
        // AssertionError instead of producing an empty cell.
        switch (viewType) {
            case 2:
                return new AlbumItemHolder();
            case 3:
                return new VideoItemHolder();
            default:
                throw new AssertionError("This should not be the case.");
        }
    }

    @Override
    public void bindViewHolder(LayoutDelegate holder, AlbumFile album, int position) {
        // The type is recomputed from the position rather than stored on the holder, so the cast
        // below holds only while the item at that position keeps the type it had when
        // createDelegate ran.
        switch (getItemViewType(position)) {
            case 2:
                bindAlbumItem((AlbumItemHolder) holder, album, position);
                break;
            case 3:
                bindVideoItem((VideoItemHolder) holder, album, position);
                break;
            default:
                throw new AssertionError("This should not be the case.");
        }
    }

    @SuppressLint("RestrictedApi")
    private void bindAlbumItem(final AlbumItemHolder holder, AlbumFile album, final int position) {
        if(selectMode == 1) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setSupportButtonTintList(checkTint);
            holder.checkBox.setTextColor(checkTint);
        }else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // The check state is read from the model, so the cell shows album.isChecked() as of each
        // bind.
        holder.checkBox.setChecked(album.isChecked());


        Uri contentUri = BitmapUtils.getImageUriFromPath(album.getPath());
        ImageLoader.loadUri(context, contentUri, holder.imageView);

        // Besides showing or hiding the mask, each branch records the disabled state on the
        // AlbumFile itself, so the model's flag follows the checkMode in force at the last bind.
        // For images only mode 1 disables.
        switch (checkMode) {
            case 0: {
                holder.maskView.setVisibility(View.GONE);
                album.setDisabled(false);
                break;
            }
            case 1: {
                holder.maskView.setVisibility(View.VISIBLE);
                album.setDisabled(true);
                break;
            }
            case 2: {
                holder.maskView.setVisibility(View.GONE);
                album.setDisabled(false);
                break;
            }
        }

        // The listeners capture the position passed to this bind call. Tapping the mask also
        // forwards to onItemClick, so a masked image still reports item taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) itemListener.onItemClick(holder.itemView, position);
            }
        });

        // Only the check box reports onCheckedClick, passing the clicked view cast to
        // CompoundButton.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) itemListener.onCheckedClick((CompoundButton)v, position);
            }
        });

        holder.maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) itemListener.onItemClick(holder.itemView, position);
            }
        });
    }

    @SuppressLint("RestrictedApi")
    private void bindVideoItem(VideoItemHolder holder, final AlbumFile album, final int position) {
        if(selectMode == 1) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setSupportButtonTintList(checkTint);
            holder.checkBox.setTextColor(checkTint);
        }else {
            holder.checkBox.setVisibility(View.GONE);
        }

        Uri contentUri = BitmapUtils.getVideoUri(album.getPath());
        ImageLoader.loadUri(context, contentUri, holder.imageView);

        holder.checkBox.setVisibility(View.GONE);
        holder.durationView.setText(ColorUtils.formatDuration(album.getDuration()));

        // Video cells invert the image rule: only mode 2 masks and disables them, and mode 1
        // leaves them enabled.
        switch (checkMode) {
            case 0: {
                holder.maskView.setVisibility(View.GONE);
                album.setDisabled(false);
                break;
            }
            case 1: {
                holder.maskView.setVisibility(View.GONE);
                album.setDisabled(false);
                break;
            }
            case 2: {
                holder.maskView.setVisibility(View.VISIBLE);
                album.setDisabled(true);
                break;
            }
        }

        // Video cells report onPreviewClick with the AlbumFile rather than a position, and they
        // report nothing while checkMode is 2, when they are masked.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkMode != 2) {
                    if (itemListener != null)
                        itemListener.onPreviewClick(holder.itemView, album);
                }
            }
        });
    }

    public void setItemListener(OnAlbumItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * onItemClick and onCheckedClick come from image cells with the bound position; onPreviewClick
     * comes from video cells with the file.
     */
    public interface OnAlbumItemListener{
        void onItemClick(View view, int position);
        void onPreviewClick(View view, AlbumFile album);
        void onCheckedClick(CompoundButton button,int position);
    }
}
