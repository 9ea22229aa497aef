/*
 * Pages a list of AlbumFile items in a ViewPager, with one CornorImageView per page.
 * instantiateItem creates the view, adds it to the container, wraps it in a PhotoViewAttacher, and
 * loads the file at a size chosen from its width and the screen width. The view itself serves as
 * the page key, which isViewFromObject and destroyItem depend on. When a drawable arrives, tall
 * images switch to long-image mode. Taps on a page are forwarded to the listener given to
 * setTapListener.
 */
package com.calnelor.album.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.calnelor.album.AlbumFile;
import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.BitmapUtils;
import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.showpicture.CornorImageView;
import com.calnelor.showpicture.photoview.PhotoViewAttacher;
import com.calnelor.showpicture.photoview.PhotoViewListener;

import java.util.List;

public class PreviewAdapter extends PagerAdapter implements PhotoViewListener.OnViewTapListener, View.OnLongClickListener {

    private List<AlbumFile> files;

    public PreviewAdapter(Context context,List<AlbumFile> files) {
        super();
        this.files = files;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return files == null?0:files.size();
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull final ViewGroup container, int position) {
        final CornorImageView view = new CornorImageView(container.getContext());
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final PhotoViewAttacher attacher = new PhotoViewAttacher(view);

        // Registration is checked page by page, so setTapListener must be called before pages are
        // instantiated. Pages created earlier never route taps, and onViewTap only runs for pages
        // registered here.
        if (tapListener != null) {
            attacher.setOnViewTapListener(this);
        }

        view.setDelegate(new CornorImageView.DrawableCallback() {
            // This runs each time the view's drawable changes. An image that is taller than it is
            // wide and taller than AppGlobals.screenHeight is fitted as a long image; any other
            // drawable, including null, only calls attacher.update().
            @Override
            public void onDrawableChanged(Drawable drawable) {
                //长图
                if (drawable != null && drawable.getIntrinsicHeight() > drawable.getIntrinsicWidth() && drawable.getIntrinsicHeight() > AppGlobals.screenHeight) {
                    attacher.setLongImage(true);
                    attacher.fitLongImage();
                } else {
                    attacher.update();
                }
            }
        });

        AlbumFile albumFile = files.get(position);
        if (albumFile != null) {
            Uri contentUri;
            // Any media type other than TYPE_IMAGE is loaded through the video URI.
            if(albumFile.getMediaType() == AlbumFile.TYPE_IMAGE) {
                contentUri = BitmapUtils.getImageUriFromPath(albumFile.getPath());
            }else {
                contentUri = BitmapUtils.getVideoUri(albumFile.getPath());
            }
            // A width of 0 means no stored size, so the file is loaded without resizing.
            if (albumFile.getWidth()!=0) {
                if (albumFile.getWidth() < AppGlobals.screenWidth) {
                    //小于屏幕宽的图片
                    ImageLoader.loadUriResized(container.getContext(), contentUri, view, albumFile.getWidth(), albumFile.getHeight());
                }else {
                    // Wider files are scaled down to the screen width, keeping their aspect ratio.
                    // With a 1080 px screen and a 4320x3240 file, the scale is 0.25 and the load
                    // size is 1080x810; the int cast truncates the height toward zero.
                    float scrollScale = (float) AppGlobals.screenWidth / albumFile.getWidth();
                    float scrollImageHeight = scrollScale * albumFile.getHeight();
                    ImageLoader.loadUriResized(container.getContext(), contentUri, view, AppGlobals.screenWidth, (int) scrollImageHeight);
                }
            }else {
                ImageLoader.loadUri(container.getContext(), contentUri, view);
            }
        }

        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        tapListener.onClick(view);
    }

    @Override
    public boolean onLongClick(View v) {
        longClickListener.onClick(v);
        return true;
    }

    public void setTapListener(View.OnClickListener listener) {
        tapListener = listener;
    }
    private View.OnClickListener tapListener;
    private View.OnClickListener longClickListener;
}
