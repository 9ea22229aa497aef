/*
 * Shows a curriculum's bosses as a cover-flow carousel, along with the user's coins and remaining
 * attempts, and routes a tap on a boss to a purchase dialog, a toast or the boss loading screen.
 * onCreate runs initViews before initData, so the adapter and views exist before the first
 * boss-list request goes out through AnswerRequester. That request answers in onResponse or
 * onError, which update bossList and restNum and call refreshBossList. selectedPosition is shared
 * by the cover-flow listener, the click handler, refreshBossList and the refresh event, so a
 * reload returns to the card the user had chosen.
 */
package com.calnelor.education.answer.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.baselib.activity.BaseActivity;
import com.calnelor.baselib.adapter.ItemClickListener;
import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.baselib.model.BaseModel;
import com.calnelor.baselib.present.BaseObserver;
import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.education.R;
import com.calnelor.education.answer.adapter.BossListAdapter;
import com.calnelor.education.answer.model.BossData;
import com.calnelor.education.answer.model.BossModel;
import com.calnelor.education.answer.model.RefreshAnswerData;
import com.calnelor.education.quiz.presenter.AnswerRequester;
import com.calnelor.education.event.CoinUpdateModel;
import com.calnelor.education.request.StudyDataPresenter;
import com.calnelor.education.utils.EventTracker;
import com.calnelor.education.util.Navigator;
import com.calnelor.education.study.model.MarketModel;
import com.calnelor.education.video.dialog.BuyVideoTipDialog;
import com.calnelor.education.view.NoRefreshContentView;
import com.calnelor.education.view.coverflow.CoverFlowLayoutManger;
import com.calnelor.education.view.coverflow.RecyclerCoverFlow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class BossListActivity extends BaseActivity {
    private NoRefreshContentView emptyView;
    private ImageView backButton;
    private TextView coinText;
    private List<BossData> bossList = new ArrayList<>();
    private RecyclerCoverFlow coverFlow;
    private BossListAdapter adapter;
    private TextView restNumText;
    /**
     * Attempts left, taken from the last non-empty boss-list response; an empty response leaves
     * the previous value in place.
     */
    private int restNum;
    /**
     * Index of the centred card, written by the cover-flow listener and by the refresh event, and
     * read when a card is tapped and after a reload.
     */
    private int selectedPosition = 0;
    private AnswerRequester bossPresenter;
    private StudyDataPresenter marketPresenter;
    private String curriculumId;
    /**
     * Holds the single open purchase dialog so it can be cancelled before a new one is shown and
     * when the screen is destroyed.
     */
    private BuyVideoTipDialog buyDialog;

    private void initViews() {
        emptyView = findViewById(R.id.empty_box);
        backButton = findViewById(R.id.iv_back);
        coinText = findViewById(R.id.gold_number);
        coverFlow = findViewById(R.id.recycler_cover_flow);
        restNumText = findViewById(R.id.rest_num);
        // Started without the home screen, the screen size is not known yet: take the display's.
        if (AppGlobals.screenWidth == 0) {
            AppGlobals.screenWidth = getResources().getDisplayMetrics().widthPixels;
            AppGlobals.screenHeight = getResources().getDisplayMetrics().heightPixels;
        }

        // Size the cover flow from the screen, keeping the 214:245 card ratio
        int min = AppGlobals.screenWidth - CommonUtils.dp2px(120.0f);
        int height = AppGlobals.screenHeight - CommonUtils.dp2px(130.0f);
        int width = height * 214 / 245 * 3 - CommonUtils.dp2px(50.0f);
        if (width > min) {
            width = min;
            height = (width + CommonUtils.dp2px(50.0f)) / 3 * 245 / 214;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) coverFlow.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        coverFlow.setLayoutParams(layoutParams);
        coverFlow.setIntervalRatio(0.89f);
        // Creates the adapter only once; it shares the bossList reference that refreshBossList
        // later passes to setData.
        if (adapter == null) {
            adapter = new BossListAdapter(bossList, height);
            coverFlow.setAdapter(adapter);
        }
        coverFlow.setOnItemSelectedListener(new CoverFlowLayoutManger.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                selectedPosition = position;
            }
        });
        // A tap on a card that is not centred only scrolls it to the centre. Only a tap on the
        // already selected card acts on the boss.
        adapter.setOnItemClickListener(new ItemClickListener<BossData>() {
            @Override
            public void onItemClick(BossData data, int position) {
                if (coverFlow != null) {
                    if (selectedPosition == position) {
                        onBossClicked(data, position);
                    } else {
                        coverFlow.smoothScrollToPosition(position);
                    }

                }
            }
        });
        // The retry view simply repeats the boss-list request; its result arrives through
        // onResponse.
        emptyView.setIRefreshListener(new NoRefreshContentView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadBossList();
            }
        });
    }

    private void initData() {
        curriculumId = getIntent().getStringExtra("curriculum_id");
        bossPresenter = new AnswerRequester(this);
        marketPresenter = new StudyDataPresenter(this);
        // Shows the coin count stored in UserPrefs before any network result arrives.
        updateCoinCount();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSound.play();
                finish();
            }
        });
        loadBossList();
    }

    private void loadBossList() {
        bossPresenter.requestBossList(curriculumId);
    }

    private void requestBuyInfo(int curriculumType) {
        // Asks for purchase info for this curriculum. A code of 0 with no data does nothing. Any
        // other code shows a data-error toast, and a failed call shows a network toast.
        marketPresenter.getMarketInfo(curriculumId, curriculumType, new BaseObserver<MarketModel>(){
            @Override
            public void onNext(MarketModel marketModel) {
                if (marketModel.code == 0) {
                    if (marketModel.data == null) {
                        return;
                    }
                    // Cancels any earlier dialog first, so repeated taps do not stack purchase
                    // dialogs.
                    dismissBuyDialog();
                    buyDialog = new BuyVideoTipDialog(BossListActivity.this, 3, marketModel.data);
                    buyDialog.show();
                    buyDialog.setListener(new BuyVideoTipDialog.BuyVideoTipListener(){

                        @Override
                        public void onCancel() {
                            dismissBuyDialog();
                        }

                        @Override
                        public void onBuy(MarketModel.MarketData data) {
                            dismissBuyDialog();
                            EventTracker.onEvent(BossListActivity.this, "advert_dialog");
                            // Opens the purchase screen for the chosen goods and passes the
                            // curriculum along.
                            Navigator.toBuyGoods(BossListActivity.this, data.goods_id, curriculumId);
                        }
                    });
                } else {
                    ToastUtils.showRes(R.string.toast_get_data_error);
                }
            }

            @Override
            public void onError(Throwable t) {
                ToastUtils.showRes(R.string.toast_no_network);
            }
        });
    }

    /**
     * Pushes the current list to the adapter. When the list is non-empty, it restores the
     * remembered card and centres it. Position 0 needs no scroll, so only a nonzero index is
     * scrolled to first.
     */
    private void refreshBossList() {
        if (adapter != null) {
            adapter.setData(this.bossList);
        }
        if (bossList != null && bossList.size() != 0) {
            if (selectedPosition != 0) {
                coverFlow.getCoverFlowLayout().scrollToPosition(selectedPosition);
            }
            coverFlow.getCoverFlowLayout().centerSelectedItem();
        }
    }

    private void updateCoinCount() {
        int coinCount = UserPrefs.getCoin();
        coinText.setText(String.valueOf(coinCount));
    }

    /**
     * The branch order matters. Status 1 opens the purchase flow and status 2 reports a locked
     * boss, both regardless of attempts. Only after that is restNum checked, so a boss with status
     * 3 or 4 opens the loading screen only while attempts remain. Any other status with attempts
     * left does nothing.
     */
    private void onBossClicked(BossData data, int position) {
        clickSound.play();
        if (data.boss_status == 1) {
            requestBuyInfo(3);
        } else if (data.boss_status == 2) {
            ToastUtils.showRes(R.string.toast_boss_locked);
        } else if (restNum <= 0) {
            ToastUtils.showRes(R.string.toast_rest_num_zero);
        } else if (data.boss_status == 3 || data.boss_status == 4){
            Navigator.toBossLoading(this, curriculumId, data.id);
        }
    }

    private void dismissBuyDialog() {
        // Reads the field into a local, cancels that dialog, then clears the field so a later call
        // finds nothing to cancel.
        Dialog buyDialog = this.buyDialog;
        if (buyDialog != null) {
            buyDialog.cancel();
            this.buyDialog = null;
        }
    }

    @Override
    public void onResponse(BaseModel baseModel) {
        if (baseModel.code == 0) {
            if (baseModel instanceof BossModel) {
                BossModel responseModel = (BossModel) baseModel;

                // A null data, null list or empty list clears the cards and shows the empty view,
                // which doubles as a retry button.
                if (responseModel.data == null || responseModel.data.list == null || responseModel.data.list.size() <= 0) {
                    bossList.clear();
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    // Replaces the list reference with the response's list, and refreshBossList
                    // then hands it to the adapter.
                    bossList = responseModel.data.list;
                    restNum = responseModel.data.rest_num;
                    // Prefixes the count with the localised title, for example title plus 3.
                    restNumText.setText(String.format("%s%d", getString(R.string.title_rest_num), responseModel.data.rest_num));
                }
                refreshBossList();
            }
        } else {
            // A failed code shows the empty view only for a boss-list response; for any model the
            // server message is shown as a toast.
            if (baseModel instanceof BossModel) {
                emptyView.setVisibility(View.VISIBLE);
            }
            ToastUtils.showText(baseModel.msg);
        }
    }

    @Override
    public void onError(Throwable t) {
        // A failed boss-list request offers the retry view, as a failed answer does.
        emptyView.setVisibility(View.VISIBLE);
        ToastUtils.showRes(R.string.toast_no_network);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boss_list);
        // BaseActivity registers this screen with EventBus (it subscribes) before data loading, so
        // coin and refresh events are not missed.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any purchase dialog still open so it does not outlive the activity window.
        dismissBuyDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CoinUpdateModel updateModel) {
        updateCoinCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshAnswerData refreshAnswerData) {
        for (int index = 0; index < bossList.size(); index++) {
            if (bossList.get(index).id.equals(refreshAnswerData.boos_id)) {
                selectedPosition = index;
                break;
            }
        }
        loadBossList();
    }
}
