/*
 * Shows the list of activities fetched through AnswerRequester. onCreate sets the layout, runs
 * initViews and then initPresenter, which starts loading at once. That order matters because the
 * result callback touches noContentView and recyclerView, so both must already be found. A reply
 * with code 0 and a non-empty list hides the empty view and shows the rows. Code 0 with missing or
 * empty data shows the empty view. Any other code toasts msg and also shows the empty view.
 * Tapping a row opens its url through Navigator.openLink.
 */
package com.calnelor.education.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.calnelor.baselib.activity.BaseFragmentActivity;
import com.calnelor.baselib.adapter.ItemClickListener;
import com.calnelor.baselib.present.BaseObserver;
import com.calnelor.baselib.view.NoContentView;
import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.education.R;
import com.calnelor.education.quiz.presenter.AnswerRequester;
import com.calnelor.education.util.Navigator;
import com.calnelor.education.main.adapter.ActivesAdapter;
import com.calnelor.education.main.model.ActivesModel;

import java.util.List;

public class ActivesActivity extends BaseFragmentActivity implements View.OnClickListener {

    private LinearLayout backButton;
    private NoContentView noContentView;
    private RecyclerView recyclerView;

    private AnswerRequester presenter;
    /**
     * Stays null until the first non-empty result arrives, then is reused for later loads.
     */
    private ActivesAdapter adapter;

    private void initViews() {
        noContentView = findViewById(R.id.noContentView);
        noContentView.setContent(getString(R.string.no_content_action_msg), R.mipmap.pic_no_content);

        backButton = findViewById(R.id.backLayout);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickSound is inherited from BaseFragmentActivity.
                clickSound.play();
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
    }

    private void initPresenter() {
        presenter = new AnswerRequester(this);
        loadActives();
    }

    private void loadActives() {
        presenter.getActives(new BaseObserver<ActivesModel>() {
            @Override
            public void onNext(ActivesModel item) {
                if (item.code == 0) {
                    // Each level is checked separately, because data or list can be absent from a
                    // reply whose code is 0.
                    if (item.data != null && item.data.list != null && item.data.list.size() > 0) {
                        noContentView.setVisibility(View.GONE);
                        showActives(item.data.list);
                    } else {
                        // 暂无任何活动
                        noContentView.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtils.show(item.msg);
                    noContentView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showActives(List<ActivesModel.ActivesItemData> data) {
        // The first load creates the adapter and attaches it. Later loads push the new list into
        // the same adapter, so the RecyclerView keeps a single adapter.
        if (adapter == null) {
            adapter = new ActivesAdapter(data);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(data);
        }
        // Runs on every load, and each call replaces the listener set by the load before it.
        adapter.setOnItemClickListener(new ItemClickListener<ActivesModel.ActivesItemData>() {
            @Override
            public void onItemClick(ActivesModel.ActivesItemData item, int position) {
                Navigator.openLink(ActivesActivity.this, item.url);
            }
        });
    }

    @Override
    public void onClick(View v) {
        clickSound.play();
        switch (v.getId()) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actives);
        initViews();
        initPresenter();
    }

}
