/*
 * Feeds a ViewPager with one zoomable page per image path, loading each picture through
 * ImageLoader into a Glide target. Each page is a CornorImageView wrapped by a PhotoViewAttacher,
 * which forwards taps to the listener given to the constructor. A drawable callback on the view
 * tells the attacher whether to treat the picture as a long image. Pages are keyed by their own
 * view, so destroyItem only has to remove that view.
 */
package com.calnelor.showpicture;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.showpicture.photoview.PhotoViewAttacher;
import com.calnelor.showpicture.photoview.PhotoViewListener;

import java.util.ArrayList;

public class PhotoPageAdapter extends PagerAdapter {

    private ArrayList<String> photoPaths;
    private PhotoViewListener.OnViewTapListener photoListener;

    public PhotoPageAdapter(ArrayList<String> photoPaths, PhotoViewListener.OnViewTapListener photoListener) {
        this.photoPaths = photoPaths;
        this.photoListener = photoListener;
    }

    @Override
    public int getCount() {
        // A null list counts as an empty pager rather than failing.
        return photoPaths == null ? 0 : photoPaths.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE for anything not found in the list makes the pager destroy and rebuild
        // that page after notifyDataSetChanged; a found index moves the page to that slot.
        int index = photoPaths.indexOf(object);
        if (index == -1) {
            return POSITION_NONE;
        } else {
            return index;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so identity is the whole match.
        return view == object;
    }

    @NonNull
    @Override
    public View instantiateItem(@NonNull ViewGroup container, int position) {
        final CornorImageView imageView = new CornorImageView(container.getContext());
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
        attacher.setOnViewTapListener(photoListener);

        imageView.setDelegate(new CornorImageView.DrawableCallback() {
            @Override
            public void onDrawableChanged(Drawable drawable) {
                // Only portrait drawables taller than the screen get long-image fitting; e.g. a
                // 1080x5000 picture on a 2340-pixel-high screen takes that branch, while a
                // 1080x1920, landscape or null drawable just calls update on the attacher.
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

        ImageLoader.loadIntoTarget(container.getContext(), photoPaths.get(position), new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // Only bitmap and GIF resources yield a bitmap to measure; any other drawable type
                // leaves it null and the page stays empty.
                Bitmap bitmap = null;
                if (resource instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) resource).getBitmap();
                } else if (resource instanceof GifDrawable) {
                    // A GIF is measured by its first frame, but the whole GifDrawable is still
                    // what gets shown, started here because a plain target does not start it.
                    bitmap = ((GifDrawable) resource).getFirstFrame();
                    ((GifDrawable) resource).start();
                }
                if (bitmap != null) {
                    // Both branches show the same drawable; a picture at least as wide as the
                    // screen also gets its maximum width capped, e.g. 2000 px wide on a 1080 px
                    // screen is limited to 1080.
                    if (bitmap.getWidth() < AppGlobals.screenWidth) {
                        imageView.setImageDrawable(resource);

                    } else {
                        imageView.setImageDrawable(resource);
                        imageView.setMaxWidth(AppGlobals.screenWidth);
                    }
                }
            }
        });
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view returned by instantiateItem, so removing it is all the cleanup a
        // page needs.
        container.removeView((View) object);
    }

}
