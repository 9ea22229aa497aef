/*
 * Shows the sections of one curriculum module in a horizontal list and routes taps to video
 * playback, a goods page or purchase prompts. The curriculum and module ids come from the
 * launching intent, and StudyDataPresenter loads the sections. The loaded list and the paid flag
 * decide whether a tapped section plays or leads to showBuyDialog. Three dialogs live in fields;
 * each is dismissed and nulled before a new one is made, and again in onDestroy. Subscribed events
 * reload the list, open the purchase prompt or refresh the coin count on the main thread.
 */
package com.calnelor.education.video.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnelor.baselib.activity.BaseActivity;
import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.baselib.present.BaseObserver;
import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.education.R;
import com.calnelor.education.event.CoinUpdateModel;
import com.calnelor.education.event.MarketEvent;
import com.calnelor.education.request.StudyDataPresenter;
import com.calnelor.education.study.model.MarketModel;
import com.calnelor.education.util.AppConstants;
import com.calnelor.education.utils.EventTracker;
import com.calnelor.education.util.Navigator;
import com.calnelor.education.video.adapter.VideoModuleAdapter;
import com.calnelor.education.video.dialog.AdvertDialog;
import com.calnelor.education.video.dialog.BuyVideoTipDialog;
import com.calnelor.education.video.dialog.SuggestDialog;
import com.calnelor.education.video.model.SectionData;
import com.calnelor.education.video.model.SectionModel;
import com.calnelor.education.video.model.VideoBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoModuleActivity extends BaseActivity {
    private TextView coinText;
    private ImageView backButton;
    private RecyclerView recyclerView;
    private String curriculumId;
    private String moduleId;
    private StudyDataPresenter presenter;
    /**
     * Set while a section request is in flight, so a second loadSections call is dropped; both the
     * success and error callbacks clear it.
     */
    private volatile boolean loading = false;
    private List<SectionData> sections = new ArrayList<>();
    private VideoModuleAdapter adapter;
    /**
     * Taken from the first section's is_buy only. While it is false, charged sections lead to the
     * purchase prompt.
     */
    private boolean paid = false;

    private SuggestDialog suggestDialog;
    private BuyVideoTipDialog buyDialog;
    private int coinCount;
    private int moduleType;
    private AdvertDialog advertDialog;

    private void dismissBuyDialog() {
        if (buyDialog != null) {
            // dismiss, not cancel: cancel would report onCancel back here.
            buyDialog.dismiss();
            // Nulling the field makes later dismiss calls do nothing and lets showBuyDialog build
            // a fresh dialog.
            buyDialog = null;
        }
    }

    private void dismissAdvertDialog() {
        if (advertDialog != null) {
            advertDialog.dismiss();
            advertDialog = null;
        }
    }

    private void dismissSuggestDialog() {
        if (suggestDialog != null) {
            suggestDialog.dismiss();
            suggestDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_module);
        initViews();
        initData();
    }

    private void initViews() {
        coinText = findViewById(R.id.coinText);
        backButton = findViewById(R.id.backButton);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Sections scroll sideways, and bindAdapter picks the starting position.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSound.play();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any open dialog so none is left showing after the activity is destroyed.
        dismissSuggestDialog();
        dismissBuyDialog();
        dismissAdvertDialog();
    }

    private void initData() {
        // The coin count is read from preferences once here; later changes arrive as
        // CoinUpdateModel events.
        coinCount = UserPrefs.getCoin();
        coinText.setText(String.valueOf(coinCount));
        // A missing extra gives null, which is passed to the presenter unchanged.
        curriculumId = getIntent().getStringExtra("curriculum_id");
        moduleId = getIntent().getStringExtra("module_id");
        presenter = new StudyDataPresenter(this);
        loadSections();
    }

    private void loadSections() {
        if (!loading) {
            loading = true;
            presenter.loadSections(curriculumId, moduleId,
                    UserPrefs.getUserId(), new BaseObserver<SectionModel>() {
                        @Override
                        public void onNext(SectionModel result) {
                            // A non-zero code shows the server message. Code 0 with an empty or
                            // missing list keeps the previous sections and adapter.
                            if (result.code == 0) {
                                if (result.data != null && result.data.list != null && result.data.list.size() > 0) {
                                    sections = result.data.list;
                                    paid = result.data.list.get(0).is_buy;
                                    moduleType = result.data.module.type;
                                    bindAdapter();
                                }
                            } else {
                                ToastUtils.show(result.msg);
                            }
                            // Cleared after either outcome so the next event can trigger a reload.
                            loading = false;
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            loading = false;
                        }
                    });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VideoBean dataBean) { //刷新目录
        // Any VideoBean event reloads the sections, so the list reflects the server's current
        // data.
        loadSections();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MarketEvent dataBean) {
        showBuyDialog(3);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CoinUpdateModel dataBean) {
        // The count is re-read from preferences rather than taken from the event.
        int coins = UserPrefs.getCoin();
        coinText.setText(String.valueOf(coins));
    }

    private void showBuyDialog(int pageType) {
        // Every caller passes page type 3. Code 0 with data opens the purchase dialog, null data
        // or a non-zero code falls back to the advert dialog, and a network error only shows a
        // toast.
        presenter.getMarketInfo(curriculumId, pageType, new BaseObserver<MarketModel>() {
            @Override
            public void onNext(MarketModel result) {
                if (result.code == 0) {
                    if (result.data == null) {
                        showAdvertDialog();
                    } else {
                        // Any earlier purchase dialog is closed first, so only one is held at a
                        // time.
                        dismissBuyDialog();
                        buyDialog = new BuyVideoTipDialog(VideoModuleActivity.this, 3, result.data);
                        buyDialog.show();
                        buyDialog.setListener(new BuyVideoTipDialog.BuyVideoTipListener() {
                            @Override
                            public void onCancel() {
                                dismissBuyDialog();
                            }

                            @Override
                            public void onBuy(MarketModel.MarketData data) {
                                // The dialog is closed before opening the goods page for its goods
                                // id within the current curriculum.
                                dismissBuyDialog();
                                EventTracker.onEvent(VideoModuleActivity.this, "advert_dialog");
                                Navigator.openGoods(VideoModuleActivity.this, data.goods_id, curriculumId);
                            }
                        });
                    }
                } else {
                    showAdvertDialog();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils.showRes(R.string.video_network_error);
            }
        });
    }

    private void showAdvertDialog() {
        // Replaces any advert dialog still held, so only one is kept in the field.
        dismissAdvertDialog();
        advertDialog = new AdvertDialog(this);
        advertDialog.show();
        advertDialog.setListener(new AdvertDialog.AdvertListener() {
            @Override
            public void onConfirm() {
                Navigator.openAdvert(VideoModuleActivity.this, AppConstants.wxMiniProgramId, AppConstants.homeUrl);
            }
        });
    }

    private void showSuggestDialog(SectionData section, int position) {
        dismissSuggestDialog();
        suggestDialog = new SuggestDialog(this, section.suggest);
        suggestDialog.setListener(new SuggestDialog.SuggestListener() {
            @Override
            public void onCancel() {
                dismissSuggestDialog();
            }

            @Override
            public void onConfirm() {
                dismissSuggestDialog();
                // Same rule as a list tap: a charged section opens the purchase prompt instead of
                // playback while nothing is paid.
                if (section.is_charge == 1 && !paid) {
                    showBuyDialog(3);
                } else {
                    // The adapter position counts banners; the player counts video sections only.
                    Navigator.openVideoPlay(VideoModuleActivity.this, curriculumId, moduleId, 1, sectionIndex(position));
                }
            }
        });
        suggestDialog.show();
    }

    private int sectionIndex(int position) {
        // Counts the sections of type 0 that come before position. For types [1, 0, 0, 1, 0] and
        // position 4, indices 1 and 2 count, giving 2. A position at or past the end counts every
        // type-0 section.
        int index = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (i == position) {
                break;
            }
            if (sections.get(i).type == 0) {
                index = index + 1;
            }
        }
        return index;
    }

    private void bindAdapter() {
        // The adapter and its listener are created once; later loads only hand over the new list.
        if (adapter == null) {
            adapter = new VideoModuleAdapter(sections, paid);
            recyclerView.setAdapter(adapter);
            adapter.setListener(new VideoModuleAdapter.OnSectionClickListener() {
                @Override
                public void onItemClick(SectionData data, int position) {
                    clickSound.play();
                    // The index is computed before the charge check but used only when playback
                    // opens.
                    int index = sectionIndex(position);
                    Log.d("devtag", "data.is_charge = " + data.is_charge + ",is_pay = " + paid);
                    if (data.is_charge == 1 && !paid) {
                        showBuyDialog(3);
                    } else {
                        Navigator.openVideoPlay(VideoModuleActivity.this, curriculumId, moduleId, 1, index);
                    }
                }

                @Override
                public void onBannerClick(SectionData data, int position) {
                    clickSound.play();
                    // Banner taps go straight to the goods page with no payment check.
                    EventTracker.onEvent(VideoModuleActivity.this, "advert_module");
                    Navigator.openGoods(VideoModuleActivity.this, data.goods_id, curriculumId);
                }

                @Override
                public void onBuyClick(SectionData data, int position) {
                    clickSound.play();
                    // A buy tap first shows the section's suggestion, and that dialog's confirm
                    // chooses between purchase and playback.
                    showSuggestDialog(data, position);
                }
            });
        } else {
            adapter.setData(sections);
        }

        // Scrolls to the first section with status 1, or to the start when none has it; statuses
        // [2, 2, 1, 1] scroll to position 2.
        int scrollPosition = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).status == 1) {
                scrollPosition = i;
                break;
            }
        }

        recyclerView.scrollToPosition(scrollPosition);
    }
}
