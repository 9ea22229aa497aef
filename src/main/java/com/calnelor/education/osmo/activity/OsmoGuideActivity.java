/*
 * Shows a full-screen guide image before the Osmo list, with start, skip and back controls. The
 * curriculum and module ids arrive as intent extras in onCreate. Start and skip pass them
 * unchanged to the list screen, and skip also turns off the show-guide flag in UserPrefs.
 * adjustLayout sizes every view in pixels from the screen width, except the banner height, which
 * comes from a 375:911 ratio, and then loads the banner image.
 */
package com.calnelor.education.osmo.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.baselib.activity.BaseFragmentActivity;
import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.education.R;
import com.calnelor.education.common.screen.ScreenAdapter;
import com.calnelor.education.util.Navigator;

import me.jessyan.autosize.internal.CancelAdapt;

public class OsmoGuideActivity extends BaseFragmentActivity implements View.OnClickListener, CancelAdapt {
    private String curriculumId;
    private String moduleId;
    private ImageView bannerView;
    private TextView startView;
    private TextView skipView;
    private ImageView backView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_osmo_guide);
        setFullScreen();
        bannerView = findViewById(R.id.banner_view);
        startView = findViewById(R.id.guide_start);
        skipView = findViewById(R.id.guide_skip);
        backView = findViewById(R.id.back_view);
        startView.setOnClickListener(this);
        skipView.setOnClickListener(this);
        backView.setOnClickListener(this);
        // Either extra may be null if the caller omitted it, and the value is passed on as it is.
        curriculumId = getIntent().getStringExtra("curriculum_id");
        moduleId = getIntent().getStringExtra("module_id");
        adjustLayout();
    }

    @Override
    public void onClick(View v) {
        // Start and skip both finish this screen after opening the list, so going back from the
        // list does not return here. Back only finishes.
        switch (v.getId()) {
            case R.id.guide_start:
                Navigator.toOsmoList(this, curriculumId, moduleId);
                finish();
                break;
            case R.id.guide_skip:
                // Skip clears the flag before navigating, while start leaves the preference as it
                // was.
                UserPrefs.setShowOsmoGuide(false);
                Navigator.toOsmoList(this, curriculumId, moduleId);
                finish();
                break;
            case R.id.back_view:
                finish();
                break;
        }
    }

    private void adjustLayout() {
        // w is the scaled width of the start button. It is also the base for the back margin and
        // both text sizes below, each of which keeps its ratio to a width of 335.
        int w = ScreenAdapter.scale(335, ScreenAdapter.screenWidth);
        int imageWidth = AppGlobals.screenWidth;
        // Integer math keeps the 375:911 ratio. For a screen 1080 px wide the height is 1080 * 911
        // / 375 = 2623 after truncation.
        int imageHeight = imageWidth * 911 / 375;
        ViewGroup.LayoutParams layoutParams = bannerView.getLayoutParams();
        layoutParams.width = imageWidth;
        layoutParams.height = imageHeight;
        bannerView.setLayoutParams(layoutParams);
        ImageLoader.loadImage(this, R.mipmap.bg_osmo_guide, bannerView);

        ViewGroup.MarginLayoutParams backParams = (ViewGroup.MarginLayoutParams) backView.getLayoutParams();
        backParams.width = ScreenAdapter.scale(39, ScreenAdapter.screenWidth);
        // With w equal to 335 this gives 17, and the same value is reused below as the start
        // button's text size in pixels.
        backParams.topMargin = 17 * w / 335;
        int padding = ScreenAdapter.scale(15, ScreenAdapter.screenWidth);
        backView.setPadding(padding, padding, padding, padding);
        backView.setLayoutParams(backParams);

        ViewGroup.MarginLayoutParams startParams = (ViewGroup.MarginLayoutParams) startView.getLayoutParams();
        startParams.width = w;
        startParams.bottomMargin = 15 * w / 335;
        startView.setLayoutParams(startParams);
        startView.setTextSize(TypedValue.COMPLEX_UNIT_PX, backParams.topMargin);

        ViewGroup.MarginLayoutParams skipParams = (ViewGroup.MarginLayoutParams) skipView.getLayoutParams();
        skipParams.width = ScreenAdapter.scale(80, ScreenAdapter.screenWidth);
        // The height follows an 80:24 ratio, so a skip button 80 px wide is 24 px tall.
        skipParams.height = skipParams.width * 24 / 80;
        skipParams.bottomMargin = ScreenAdapter.scaleRatio(26, ScreenAdapter.screenHeight, 911);
        skipView.setLayoutParams(skipParams);
        // The size is derived from the start button's width, so with w at 335 the skip text is 12
        // px.
        skipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, startParams.width * 12 / 335);
    }
}
