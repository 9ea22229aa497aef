/*
 * Plays a loading animation while the two files a drawing section needs are downloaded, then opens
 * the drawing screen. onCreate reads the SectionData extra and starts both the animation and
 * downloadResources. Progress comes back as DownloadEvent posts, which update handles on the main
 * thread. Each finished download raises the percentage, and reaching 100 opens the drawing screen
 * and closes this one. An error swaps the animation for the retry view, whose refresh restarts the
 * animation and both downloads. onDestroy stops the animation and cancels all downloader tasks.
 */
package com.calnelor.education.osmo.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnelor.baselib.activity.BaseFragmentActivity;
import com.calnelor.baselib.core.Logger;
import com.calnelor.education.R;
import com.calnelor.education.common.download.DownloadEvent;
import com.calnelor.education.common.download.manager.ResourceDownloader;
import com.calnelor.education.common.screen.ScreenAdapter;
import com.calnelor.education.osmo.view.OsmoPagView;
import com.calnelor.education.util.Navigator;
import com.calnelor.education.video.model.SectionData;
import com.calnelor.education.view.NoVerticalRefreshContentView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OsmoLoadingActivity extends BaseFragmentActivity {
    /**
     * downloadResources fills this list anew on each call, and its size is the divisor for the
     * percentage.
     */
    private List<String> resourcePaths = new ArrayList<>();
    private int downloadedCount = 0;
    private SectionData section;
    private OsmoPagView pagView;
    private TextView progressText;
    private NoVerticalRefreshContentView refreshView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_osmo_loading);
        setFullScreen();
        initViews();
        loadSection();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPag();
        // Cancelling here keeps downloads from running on once the screen is gone.
        ResourceDownloader.getInstance().cancelAll();
    }

    private void stopPag() {
        if (pagView != null) {
            pagView.stop();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void update(DownloadEvent event) {
        Logger.debug("yunli", "url = " + event.getUrl() + ",status = " + event.getStatus() + ",process = " + event.getProgress() + ",total = " + event.getTotal() + ",file = " + event.getFile());
        if ("over".equals(event.getStatus())) {
            downloadedCount++;
            // With two paths, the first finished download gives 1 * 100 / 2 = 50 and the second
            // gives 100, which opens the drawing screen.
            int percent = downloadedCount * 100 / resourcePaths.size();
            // The ? in the module_loading text is replaced by the percentage, so at 50 the text
            // shows 50 where the mark was.
            progressText.setText(getString(R.string.module_loading).replace("?", String.valueOf(percent)));
            if (percent == 100) {
                Navigator.toOsmoDraw(this, section);
                finish();
            }
        } else if ("error".equals(event.getStatus())) {
            // The failed task is dropped from the downloader before the retry view appears and the
            // animation is stopped and hidden.
            ResourceDownloader.getInstance().removeTask(event);
            refreshView.setVisibility(View.VISIBLE);
            stopPag();
            pagView.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        pagView = findViewById(R.id.loading_view);
        progressText = findViewById(R.id.loading_text);
        refreshView = findViewById(R.id.refresh_view);
        refreshView.setIRefreshListener(new NoVerticalRefreshContentView.RefreshListener() {
            @Override
            public void onRefresh() {
                pagView.setVisibility(View.VISIBLE);
                playPag();
                refreshView.setVisibility(View.GONE);
                downloadResources();
            }
        });
        adjustLayout();
    }

    private void loadSection() {
        section = getIntent().getParcelableExtra("section_data");
        // Without a section or its draw data, nothing plays or downloads and the screen stays as
        // laid out.
        if (section == null || section.draw == null) {
            // 参数错误
            return;
        }
        playPag();
        downloadResources();
    }

    private void downloadResources() {
        refreshView.setVisibility(View.GONE);
        // Two resources, draw_list and product_path, are requested. The progress steps in 50%
        // increments, counted afresh on a retry.
        resourcePaths.clear();
        downloadedCount = 0;
        resourcePaths.add(section.draw.draw_list);
        resourcePaths.add(section.draw.product_path);

        for (int i = 0; i < resourcePaths.size(); i++) {
            ResourceDownloader.getInstance().download(resourcePaths.get(i));
        }
    }

    private void adjustLayout() {
        ViewGroup.LayoutParams layoutParams = pagView.getLayoutParams();
        int pagViewWidth = ScreenAdapter.scale(90, ScreenAdapter.screenWidth);
        layoutParams.width = pagViewWidth;
        pagView.setLayoutParams(layoutParams);

        ViewGroup.MarginLayoutParams progressParams = (ViewGroup.MarginLayoutParams) progressText.getLayoutParams();
        progressParams.topMargin = ScreenAdapter.scale(30, ScreenAdapter.screenHeight);
        progressText.setLayoutParams(progressParams);
        // The text size is scaled from screen height, like the top margin above, and is set in
        // pixels.
        int textSize = ScreenAdapter.scale(16, ScreenAdapter.screenHeight);
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private void playPag() {
        // Stopping first means each call, including one from the retry view, starts the
        // loading.pag asset afresh.
        stopPag();
        pagView.setRepeatCount(0);
        pagView.playFromAssets(this, "loading.pag");
    }
}
