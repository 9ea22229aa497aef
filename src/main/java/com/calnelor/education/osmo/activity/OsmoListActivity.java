/*
 * Lists the sections of one Osmo module in a vertical RecyclerView that snaps items to the center,
 * with a retry view when loading fails. onCreate builds the views and an adapter over the
 * still-empty list before initData reads the curriculum and module ids and starts the request, so
 * the adapter already exists when data arrives. A successful response replaces the section list,
 * records the module's goods id and appends one blank section; refreshAdapter then hands the list
 * to the adapter. A click on a section leads to a message, the goods page or the loading screen,
 * depending on its id and purchase state.
 */
package com.calnelor.education.osmo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.calnelor.baselib.activity.BaseFragmentActivity;
import com.calnelor.baselib.adapter.ItemClickListener;
import com.calnelor.baselib.present.BaseObserver;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.education.R;
import com.calnelor.education.common.screen.ScreenAdapter;
import com.calnelor.education.request.StudyDataPresenter;
import com.calnelor.education.osmo.adapter.OsmoAdapter;
import com.calnelor.education.osmo.view.ZoomCenterLayoutManager;
import com.calnelor.education.util.Navigator;
import com.calnelor.education.study.model.ModuleData;
import com.calnelor.education.video.model.SectionData;
import com.calnelor.education.video.model.SectionModel;
import com.calnelor.education.view.NoVerticalRefreshContentView;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

public class OsmoListActivity extends BaseFragmentActivity implements CancelAdapt, View.OnClickListener {
    private RecyclerView recyclerView;
    private OsmoAdapter adapter;
    private StudyDataPresenter sectionPresenter;
    private String curriculumId;
    private String moduleId;
    private String goodsId;
    private ImageView logoView;
    private ImageView backView;
    private NoVerticalRefreshContentView refreshView;
    /**
     * Each successful load replaces this list wholesale. The first adapter is built over this
     * initial empty list.
     */
    private List<SectionData> sections = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_osmo_list);
        setFullScreen();
        initViews();
        initData();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.osmo_list_view);
        ImageView titleView = findViewById(R.id.osmo_list_title);
        logoView = findViewById(R.id.osmo_list_logo);
        backView = findViewById(R.id.back_view);
        refreshView = findViewById(R.id.refresh_view);
        backView.setOnClickListener(this);
        // The retry view calls loadSections again with the same ids.
        refreshView.setIRefreshListener(new NoVerticalRefreshContentView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadSections();
            }
        });
        adjustLayout();
        ZoomCenterLayoutManager layoutManager = new ZoomCenterLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // LinearSnapHelper settles each fling so that the item nearest the center ends up at the
        // center.
        SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        refreshAdapter();
    }

    private void initData() {
        curriculumId = getIntent().getStringExtra("curriculum_id");
        moduleId = getIntent().getStringExtra("module_id");
        sectionPresenter = new StudyDataPresenter(this);
        loadSections();
    }

    private void loadSections() {
        sectionPresenter.loadSections(curriculumId, moduleId, UserPrefs.getUserId(), new BaseObserver<SectionModel>() {
            @Override
            public void onNext(SectionModel sectionModel) {
                // Only code 0 with non-null data counts as success. Any other code, null data or
                // an error shows the retry view and leaves the old list on screen.
                if (sectionModel.code == 0) {
                    if (sectionModel.data != null) {
                        refreshView.setVisibility(View.GONE);
                        sections = sectionModel.data.list;
                        ModuleData moduleData = sectionModel.data.module;
                        if (moduleData != null) {
                            // goodsId keeps its previous value when the response carries no
                            // module.
                            goodsId = moduleData.goods_id;
                        }
                        // A blank SectionData is appended after the real sections as the last
                        // item.
                        sections.add(new SectionData());
                        refreshAdapter();
                    } else {
                        refreshView.setVisibility(View.VISIBLE);
                    }
                } else {
                    refreshView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.show(R.string.retry);
                refreshView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void adjustLayout() {
        ViewGroup.LayoutParams layoutParams = logoView.getLayoutParams();
        layoutParams.width = ScreenAdapter.scale(190, ScreenAdapter.screenWidth);
        logoView.setLayoutParams(layoutParams);

        ViewGroup.MarginLayoutParams backParams = (ViewGroup.MarginLayoutParams) backView.getLayoutParams();
        backParams.width = ScreenAdapter.scale(68, ScreenAdapter.screenWidth);
        backParams.bottomMargin = CommonUtils.dp2px(10.0F);
        backView.setLayoutParams(backParams);
        int padding = ScreenAdapter.scale(15, ScreenAdapter.screenWidth);
        backView.setPadding(padding, padding, padding, padding);
    }

    private void refreshAdapter() {
        // The adapter and its click listener are created once. Later calls only pass the new list
        // to setData.
        if (adapter == null) {
            adapter = new OsmoAdapter(sections);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new ItemClickListener<SectionData>() {
                @Override
                public void onItemClick(SectionData data, int position) {
                    // An empty id marks a section that cannot be opened, and a click on it shows
                    // the not-open message.
                    if (TextUtils.isEmpty(data.id)) {
                        ToastUtils.show(R.string.module_not_open);
                        return;
                    }
                    // A charged section (is_charge not zero) that has not been bought leads to the
                    // module's goods page. Free or bought sections open the loading screen with
                    // the whole SectionData.
                    if (data.is_charge != 0 && !data.is_buy) {
                        Navigator.toGoodsDetail(OsmoListActivity.this, goodsId, curriculumId);
                    } else {
                        Navigator.toOsmoLoading(OsmoListActivity.this, data);
                    }
                }
            });
        } else {
            adapter.setData(sections);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_view:
                finish();
                break;
        }
    }
}
