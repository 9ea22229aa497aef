/*
 * Lists the user's goods-exchange records. A presenter fetch fills a vertical RecyclerView, or
 * shows a NoContentView hint when the list is empty or the request fails. onCreate binds the views
 * and then starts the fetch, and onModelResult and onRequestError decide which of the two is
 * visible. Tapping a record opens a mini program at that record's page.
 */
package com.calnelor.education.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnelor.baselib.activity.BaseActivity;
import com.calnelor.baselib.adapter.ItemClickListener;
import com.calnelor.baselib.model.BaseModel;
import com.calnelor.baselib.view.NoContentView;
import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.education.R;
import com.calnelor.education.mine.MinePresenter;
import com.calnelor.education.util.AppConstants;
import com.calnelor.education.util.Navigator;
import com.calnelor.education.mine.adapter.MineExchangeAdapter;
import com.calnelor.education.mine.model.ExchangeLogModel;

import java.util.ArrayList;
import java.util.List;

public class MineGoodsExchangeActivity extends BaseActivity {

    private LinearLayout backLayout;
    private RecyclerView recyclerView;
    private NoContentView noContentView;

    private MinePresenter presenter;
    private MineExchangeAdapter exchangeAdapter;
    /**
     * Starts empty and is replaced whole by each non-empty result before bindAdapter runs.
     */
    private List<ExchangeLogModel.ExchangeLogData> exchangeList = new ArrayList<>();

    private void initViews() {
        backLayout = findViewById(R.id.act_back);
        noContentView = findViewById(R.id.mine_exchange_log_nocontent);
        recyclerView = findViewById(R.id.act_recycler);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The presenter is created here, not in a separate init step, so this must run once before any
     * other presenter use. onCreate calls it once.
     */
    private void loadLogs() {
        presenter = new MinePresenter(this);
        presenter.fetchExchangeLog();
    }

    /**
     * The adapter and its click listener are set up on the first non-empty result. Later results
     * only swap in the new list through setItems.
     */
    private void bindAdapter() {
        if (exchangeAdapter == null) {
            exchangeAdapter = new MineExchangeAdapter(exchangeList);
            recyclerView.setAdapter(exchangeAdapter);
            exchangeAdapter.setOnItemClickListener(new ItemClickListener<ExchangeLogModel.ExchangeLogData>() {
                @Override
                public void onItemClick(ExchangeLogModel.ExchangeLogData data, int position) {
                    // Each record opens the mini program identified by AppConstants.serviceUrl, at
                    // the page path stored in that record.
                    Navigator.openMiniProgram(MineGoodsExchangeActivity.this, AppConstants.serviceUrl, data.page);
                }
            });
        } else {
            exchangeAdapter.setItems(exchangeList);
        }
    }

    @Override
    public void onModelResult(BaseModel model) {
        if (model.code == 0) {
            if (model instanceof ExchangeLogModel) {
                ExchangeLogModel temp = (ExchangeLogModel) model;
                // A successful but empty or null list shows the "no exchange" hint with its icon.
                // A non-empty list hides the hint and shows the records.
                if (temp.data != null && temp.data.size() > 0) {
                    noContentView.setVisibility(View.GONE);
                    exchangeList = temp.data;
                    bindAdapter();
                } else {
                    noContentView.showHint(getString(R.string.msg_empty_exchange), R.mipmap.icon_no_logs_data);
                    noContentView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // A non-zero code shows the server message as a toast and also the server-error hint,
            // so the screen is not left blank.
            ToastUtils.show(model.msg);
            noContentView.showHint(getString(R.string.msg_server_error), R.mipmap.icon_server_error);
            noContentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestError(Throwable t) {
        // Transport failures get the base class handling first, then the same server-error hint as
        // a non-zero code.
        super.onRequestError(t);
        noContentView.showHint(getString(R.string.msg_server_error), R.mipmap.icon_server_error);
        noContentView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mine_goods_exchange);
        initViews();
        loadLogs();
    }
}
