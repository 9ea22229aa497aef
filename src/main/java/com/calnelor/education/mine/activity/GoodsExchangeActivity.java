/*
 * Shows the first active exchange campaign: its cover, end time, stock against total stock,
 * explanation, the cards it requires in a five-column grid, and an exchange button whose image
 * shows whether the exchange is still open. initPresenter asks MinePresenter for active exchanges,
 * and onModelResult handles the ActiveExchangeModel result, storing the campaign and its card list
 * before bindData fills the views. A failure code, an empty list or a request error shows the
 * no-content view instead. A successful exchange marks the campaign as exchanged and opens the
 * page returned by the server in a mini program.
 */
package com.calnelor.education.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnelor.baselib.activity.BaseActivity;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.baselib.model.BaseModel;
import com.calnelor.baselib.present.BaseObserver;
import com.calnelor.baselib.view.NoContentView;
import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.education.R;
import com.calnelor.education.mine.MinePresenter;
import com.calnelor.education.mine.adapter.GoodsExchangeAdapter;
import com.calnelor.education.mine.model.ActiveExchangeModel;
import com.calnelor.education.mine.model.CardsData;
import com.calnelor.education.mine.model.SubmitExchangeModel;
import com.calnelor.education.util.AppConstants;
import com.calnelor.education.util.DateUtils;
import com.calnelor.education.util.Navigator;

import java.util.ArrayList;
import java.util.List;

public class GoodsExchangeActivity extends BaseActivity {
    private LinearLayout backLayout;
    private ImageView coverImage;
    private TextView nameView;
    private TextView endTimeView;
    private TextView stockView;
    private TextView explainView;
    private TextView totalStockView;
    private RecyclerView recyclerView;
    private ImageView exchangeButton;
    private NoContentView noContentView;
    private GoodsExchangeAdapter adapter;
    private MinePresenter presenter;
    /**
     * Null until a fetch returns at least one campaign; the exchange button ignores taps until
     * then.
     */
    private ActiveExchangeModel.ActiveExchangeData activityData;
    /**
     * Replaced by the campaign's condition_cards list, which the adapter then shows.
     */
    private List<CardsData> cards = new ArrayList<>();
    private void initViews() {
        noContentView = findViewById(R.id.no_content_view);
        backLayout = findViewById(R.id.back_layout);
        coverImage = findViewById(R.id.cover_image);
        exchangeButton = findViewById(R.id.exchange_button);
        stockView = findViewById(R.id.stock_view);
        totalStockView = findViewById(R.id.total_stock_view);
        explainView = findViewById(R.id.explain_view);
        nameView = findViewById(R.id.name_view);
        endTimeView = findViewById(R.id.end_time_view);
        recyclerView = findViewById(R.id.card_recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        recyclerView.setLayoutManager(layoutManager);
        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // is_exchange must be true to submit, and success sets it false, so a second tap
                // after a successful exchange sends nothing.
                if (activityData != null && activityData.is_exchange) {
                    presenter.submitExchange(activityData.id, new BaseObserver<SubmitExchangeModel>() {
                        @Override
                        public void onNext(SubmitExchangeModel model) {
                            if (model.code == 0) {
                                // A zero code with no data leaves the button exchangeable and
                                // opens nothing.
                                if (model.data != null) {
                                    activityData.is_exchange = false;
                                    exchangeButton.setImageResource(R.mipmap.tem_img_exchanged);
                                    Navigator.openMiniProgram(GoodsExchangeActivity.this, AppConstants.serviceUrl, model.data.page);
                                }
                            } else {
                                ToastUtils.show(model.msg);
                            }
                        }
                    });
                }
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    /**
     * Must follow initViews, since the fetched result is bound straight into the views.
     */
    private void initPresenter() {
        presenter = new MinePresenter(this);
        presenter.fetchActiveExchanges();
    }
    /**
     * The first call creates the adapter with the list; later calls hand it the new list.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new GoodsExchangeAdapter(cards);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(cards);
        }
    }
    private void bindData() {
        // The cover is requested at the pixel width of 224 dp, with 15 dp rounded corners.
        ImageLoader.loadRounded(this, activityData.img_path + "?x-oss-process=image/resize,w_" + CommonUtils.dp2px(224), coverImage, CommonUtils.dp2px(15));
        String expireTime = DateUtils.formatChineseDateTime(activityData.end_at);
        // The resource text holds a literal %s that is replaced by the formatted end time; without
        // it the text is shown unchanged.
        String endTimeText = getString(R.string.end_time).replace("%s", expireTime);
        endTimeView.setText(endTimeText);
        nameView.setText(activityData.name);
        stockView.setText(activityData.stock_num);
        explainView.setText(activityData.explain);
        // A total_stock of 50 gives "/50", shown after the current stock.
        totalStockView.setText(String.format("/%s", activityData.total_stock));
        if (activityData.is_exchange) {
            exchangeButton.setImageResource(R.mipmap.tem_img_exchange);
        } else {
            exchangeButton.setImageResource(R.mipmap.tem_img_exchanged);
        }
        refreshAdapter();
    }

    @Override
    public void onModelResult(BaseModel model) {
        if (model.code == 0) {
            if (model instanceof ActiveExchangeModel) {
                ActiveExchangeModel result = (ActiveExchangeModel) model;
                // Only the first campaign is shown; any others in the list are ignored.
                if (result.data != null && result.data.size() > 0) {
                    noContentView.setVisibility(View.GONE);
                    activityData = result.data.get(0);
                    cards = activityData.condition_cards;
                    bindData();
                } else {
                    noContentView.setContent(getString(R.string.not_have_activities), R.mipmap.img_default_nocontent);
                    noContentView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            ToastUtils.show(model.msg);
            noContentView.setContent(getString(R.string.not_have_activities), R.mipmap.img_default_nocontent);
            noContentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestError(Throwable throwable) {
        super.onRequestError(throwable);
        // A request that fails outright gets the same no-content view as an empty result.
        noContentView.setContent(getString(R.string.not_have_activities), R.mipmap.img_default_nocontent);
        noContentView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_exchange);
        initViews();
        initPresenter();
    }
}
