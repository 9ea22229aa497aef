/*
 * Reads the picture list and the tapped thumbnail's position and size from the launching intent,
 * then builds a pager adapter that makes one ImageFragment per picture. A page-change listener
 * keeps currentPosition and the "n/total" counter in step with the visible page. The entry index,
 * current index and the firstEnter and closing flags are exposed through public accessors:
 * canAnimateBack compares current against entry, and setClosing blocks back presses while a close
 * runs. Back asks the visible fragment to dismiss itself and falls back to an immediate finish
 * without a transition.
 */
package com.calnelor.showpicture;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calnelor.baselib.activity.BaseActivity;
import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.showpicture.model.ContentImg;

import java.util.ArrayList;

/**
 * The picture viewer: pages through "imgdata" (ContentImg) from "cur_pos", one ImageFragment a
 * page. The tapped page flies in from the thumbnail at "posx"/"posy" sized "item_width" x
 * "item_height" and flies back there on close; other pages just close.
 */
public class SimpleShowPictureActivity extends BaseActivity {

    private HackyViewPager viewPager;
    private TextView indicatorView;
    private FragmentStatePagerAdapter pagerAdapter;
    private ArrayList<ContentImg> images;
    private int enterPosition;
    private int currentPosition;
    private boolean firstEnter = true;
    private boolean closing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen size is cached globally once, with the larger side stored as width and the
        // smaller as height, so a display reported as 1080x1920 gives width 1920 and height 1080.
        if (AppGlobals.screenWidth == 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            AppGlobals.screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
            AppGlobals.screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_picture);
        viewPager = findViewById(R.id.vp_show_picture);
        indicatorView = findViewById(R.id.tv_picture_indicator);
        // A missing extras bundle is replaced by an empty one, so the reads below yield null or 0
        // instead of throwing.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        images = extras.getParcelableArrayList("imgdata");
        // With nothing to show, the activity finishes at once; the return leaves pagerAdapter
        // null, which onBackPressed checks for.
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }
        // Clamps the requested start page into 0..size-1: with 5 images, cur_pos 7 becomes 4 and
        // -2 becomes 0.
        enterPosition = Math.max(0, Math.min(extras.getInt("cur_pos"), images.size() - 1));
        currentPosition = enterPosition;
        // Thumbnail position and size default to 0 when absent; they are final because the
        // anonymous adapter passes them to every page it builds.
        final int x = extras.getInt("posx");
        final int y = extras.getInt("posy");
        final int width = extras.getInt("item_width");
        final int height = extras.getInt("item_height");
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page resumed; a state
        // adapter also destroys far pages and recreates them through getItem.
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                ContentImg img = images.get(position);
                // Every page gets the same thumbnail geometry, plus its own position so it can be
                // compared with the entry index.
                return ImageFragment.newInstance(img.img_url, img.min_img_url, width, height, position, x, y);
            }

            @Override
            public int getCount() {
                return images.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // Jumps without a smooth scroll; the listener is added only afterwards, so it is not told
        // about this page, which is why showIndicator is called explicitly below.
        viewPager.setCurrentItem(enterPosition, false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                showIndicator();
            }
        });
        // A single picture gets no counter at all.
        indicatorView.setVisibility(images.size() > 1 ? View.VISIBLE : View.GONE);
        showIndicator();
    }

    private void showIndicator() {
        // The label is 1-based: index 2 of 5 shows "3/5".
        indicatorView.setText((currentPosition + 1) + "/" + images.size());
    }

    public int getEnterPosition() {
        return enterPosition;
    }

    public boolean isFirstEnter() {
        return firstEnter;
    }

    public void setFirstEnter(boolean firstEnter) {
        this.firstEnter = firstEnter;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setClosing(boolean closing) {
        this.closing = closing;
    }

    /** Only the page that was tapped to open the viewer flies back to its thumbnail. */
    public boolean canAnimateBack() {
        return currentPosition == enterPosition;
    }

    /**
     * Passing 0 for both animations removes the window transition, so the close looks instant.
     */
    public void closePage() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // While a close is in progress, further back presses are ignored, so a second close cannot
        // start.
        if (closing) {
            return;
        }
        // On a FragmentStatePagerAdapter, instantiateItem returns the fragment already kept for
        // that position, or creates one through getItem.
        Object page = pagerAdapter == null ? null : pagerAdapter.instantiateItem(viewPager, currentPosition);
        // Only a fragment whose view exists is asked to dismiss; with no adapter, no fragment or
        // no view, the activity closes immediately.
        if (page instanceof ImageFragment && ((ImageFragment) page).getView() != null) {
            ((ImageFragment) page).dismiss();
        } else {
            closePage();
        }
    }
}
