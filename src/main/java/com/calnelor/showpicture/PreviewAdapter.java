/*
 * Generic ViewPager adapter that shows each item, either a String file path or an AlbumFileModel,
 * as a zoomable CornorImageView driven by a PhotoViewAttacher. Bitmaps are decoded synchronously
 * inside instantiateItem through BitmapUtils, and a video entry shows its thumbnail. The adapter
 * itself is the tap listener and forwards taps to the click listener set from outside. setItems
 * swaps the list and asks the pager to redraw.
 */
package com.calnelor.showpicture;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.BitmapUtils;
import com.calnelor.showpicture.model.AlbumFileModel;
import com.calnelor.showpicture.photoview.PhotoViewAttacher;
import com.calnelor.showpicture.photoview.PhotoViewListener;

import java.util.ArrayList;
import java.util.List;

public class PreviewAdapter<T> extends PagerAdapter implements PhotoViewListener.OnViewTapListener {

    private View.OnClickListener onItemClickListener;
    /**
     * Elements are handled as String paths or AlbumFileModel; an element of any other type yields
     * a blank page.
     */
    private List<T> items;

    public PreviewAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position,@NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // An item not found reports POSITION_NONE, which makes the pager rebuild that page on
        // notifyDataSetChanged, as after setItems.
        int index = items.indexOf(object);
        if (index == -1) {
            return POSITION_NONE;
        } else {
            return index;
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final CornorImageView imageView = new CornorImageView(container.getContext());
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
        // The tap hook is attached only if a click listener exists when the page is built, so
        // pages created earlier never forward taps; this also keeps onViewTap from meeting a null
        // listener.
        if (onItemClickListener != null) {
            attacher.setOnViewTapListener(this);
        }
        imageView.setDelegate(new CornorImageView.DrawableCallback() {
            @Override
            public void onDrawableChanged(Drawable drawable) {
                // Portrait drawables taller than the screen switch the attacher to long-image
                // mode; all others just get update.
                if (drawable != null && drawable.getIntrinsicHeight() > drawable.getIntrinsicWidth()) {
                    if (drawable.getIntrinsicHeight() > AppGlobals.screenHeight) {
                        attacher.setLongImage(true);
                        attacher.fitLongImage();
                    } else {
                        attacher.update();
                    }
                } else {
                    attacher.update();
                }
            }
        });
        if (items.get(position) instanceof AlbumFileModel) {
            AlbumFileModel imageItem = (AlbumFileModel) items.get(position);
            Bitmap bitmap;
            if (imageItem != null) {
                // media type 1 is an image, 2 is a video
                if (imageItem.mMediaType == 1) {
                    bitmap = BitmapUtils.decodeFromPath(imageItem.mPath);
                } else if(imageItem.mMediaType == 2){
                    bitmap = BitmapUtils.getVideoThumbnail(imageItem.mPath);
                }else{
                    // Any other media type leaves the page empty.
                    bitmap = null;
                }
                if (bitmap != null){
                    showBitmap(bitmap,imageView);
                }

            }
        } else if (items.get(position) instanceof String) {
            Bitmap bitmap = BitmapUtils.decodeFromPath((String) items.get(position));
            if (bitmap != null) {
                showBitmap(bitmap,imageView);
            }
        }
        return imageView;
    }
    private void showBitmap(Bitmap bitmap, CornorImageView imageView){
        // Both branches set the bitmap; one at least as wide as the screen also caps the view's
        // maximum width at the screen width.
        if (bitmap.getWidth() < AppGlobals.screenWidth) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageBitmap(bitmap);
            imageView.setMaxWidth(AppGlobals.screenWidth);
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        onItemClickListener.onClick(view);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return items == null ? 0 : items.size();
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
        // notifyDataSetChanged makes the pager query getItemPosition for each live page and
        // rebuild those reported as POSITION_NONE.
        notifyDataSetChanged();
    }
}
