/*
 * Shows the user's card collection for one curriculum: how many cards they hold of each of three
 * groups, and the first active exchange event with its cover, dates, stock and required cards.
 * onCreate binds the views, then reads the curriculum id and starts two presenter requests. Their
 * results come back separately through onModelResult, which tells them apart by model class: group
 * counts go straight into three text views, and exchange data is stored and then bound. A
 * DrawCardsData event on the main thread repeats both requests. Taps on the group rows, share,
 * help, login icon or card grid open other screens through Navigator.
 */
package com.calnelor.education.mine.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnelor.baselib.activity.BaseFragmentActivity;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.baselib.model.BaseModel;
import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.education.R;
import com.calnelor.education.mine.MinePresenter;
import com.calnelor.education.util.DateUtils;
import com.calnelor.education.util.Navigator;
import com.calnelor.education.mine.adapter.ActiveCardsAdapter;
import com.calnelor.education.mine.model.ActiveExchangeModel;
import com.calnelor.education.mine.model.CardsData;
import com.calnelor.education.mine.model.CardsGroupModel;
import com.calnelor.education.mine.model.DrawCardsData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen state is filled in two steps: views in initViews, then curriculumId and presenter in
 * initData. Both must be done before any presenter result arrives.
 */
public class MineCardsActivity extends BaseFragmentActivity implements View.OnClickListener {

    private LinearLayout backLayout;
    private RecyclerView cardsRecycler;
    private ImageView shareImage, coverImage, loginImage, helpImage;
    private TextView dateText, rareCountText, normalCountText, commonCountText;
    private TextView nameText, stockNumText, totalStockText;
    private RelativeLayout type1Layout, type2Layout, type3Layout;
    private NestedScrollView scrollView;

    private MinePresenter presenter;
    private String curriculumId;
    private ActiveCardsAdapter cardsAdapter;
    /**
     * Starts as an empty list so the adapter always has a list to hold. It is later replaced by
     * the cards of the current exchange.
     */
    private List<CardsData> conditionCards = new ArrayList<>();
    /**
     * The first entry of the latest ActiveExchangeModel result, or null until one arrives.
     * bindExchangeData reads it without a null check.
     */
    private ActiveExchangeModel.ActiveExchangeData exchangeData;

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        backLayout = findViewById(R.id.act_back);
        shareImage = findViewById(R.id.act_share);
        scrollView = findViewById(R.id.mine_card_scroll);
        cardsRecycler = findViewById(R.id.act_cards_cur);
        dateText = findViewById(R.id.mine_cards_date);
        rareCountText = findViewById(R.id.mine_cards_rare_count);
        normalCountText = findViewById(R.id.mine_cards_normal_count);
        commonCountText = findViewById(R.id.mine_cards_common_count);
        nameText = findViewById(R.id.mine_cards_name);
        coverImage = findViewById(R.id.mine_cards_cover);
        stockNumText = findViewById(R.id.mine_cards_stock_num);
        totalStockText = findViewById(R.id.mine_cards_total_stock);
        loginImage = findViewById(R.id.mine_cards_login);
        helpImage = findViewById(R.id.mine_cards_help);
        type3Layout = findViewById(R.id.mine_cards_group_3);
        type2Layout = findViewById(R.id.mine_cards_group_2);
        type1Layout = findViewById(R.id.mine_cards_group_1);
        type3Layout.setOnClickListener(this);
        type2Layout.setOnClickListener(this);
        type1Layout.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        loginImage.setOnClickListener(this);
        helpImage.setOnClickListener(this);
        // Five columns, vertical and not reversed, so the required cards of an exchange lay out in
        // rows of five.
        GridLayoutManager manager = new GridLayoutManager(this, 5, RecyclerView.VERTICAL, false);
        cardsRecycler.setLayoutManager(manager);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The detector only acts on a single tap, which opens the goods exchange screen. Every
        // callback returns false, so the RecyclerView still gets and handles the same touch events
        // and keeps scrolling.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                openGoodsExchange();
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        // Every touch on the card grid goes through the gesture detector. The detector's return
        // value is passed on, which is false for the callbacks above.
        cardsRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    private void initData() {
        curriculumId = getIntent().getStringExtra("curriculum_id");
        presenter = new MinePresenter(this);
        loadData();
    }

    /**
     * Runs both requests together, and their results may come back in either order. It is used at
     * start-up and again after a DrawCardsData event.
     */
    private void loadData() {
        presenter.fetchCardsGroup(curriculumId);
        presenter.fetchActiveExchanges();
    }

    private void openGoodsExchange() {
        // Shared by the card-grid tap and the login icon, so a quick double tap on either one
        // opens the exchange screen only once.
        if (CommonUtils.isFastDoubleClick()) return;
        Navigator.openGoodsExchange(this);
    }

    /**
     * The adapter is created once on first data. Later calls hand the current conditionCards list
     * to setItems, so the RecyclerView keeps the same adapter.
     */
    private void refreshCards() {
        if (cardsAdapter == null) {
            cardsAdapter = new ActiveCardsAdapter(conditionCards);
            cardsRecycler.setAdapter(cardsAdapter);
        } else {
            cardsAdapter.setItems(conditionCards);
        }
    }

    /**
     * Precondition: exchangeData is not null. Its only caller sets it just before calling.
     */
    private void bindExchangeData() {
        // Let the OSS image service scale the cover down to the display width
        String path = exchangeData.img_path + "?x-oss-process=image/resize,w_" + CommonUtils.dp2px(224.0F);
        // The cover is drawn with rounded corners of 15dp, converted to pixels like the width.
        ImageLoader.loadRounded(this, path, coverImage, CommonUtils.dp2px(15.0F));
        // Builds text of the form "<exchange_time label>:<start>-<end>", with both dates formatted
        // by DateUtils.formatDotDate.
        String end = String.format("%s:%s-%s", getString(R.string.exchange_time),
                DateUtils.formatDotDate(exchangeData.start_at),
                DateUtils.formatDotDate(exchangeData.end_at));
        dateText.setText(end);
        nameText.setText(exchangeData.name);
        stockNumText.setText(exchangeData.stock_num);
        // Shown after stockNumText, so the two read together as "remaining/total".
        totalStockText.setText(String.format("/%s", exchangeData.total_stock));
        // The required-card list is refreshed last, after the header fields of the same exchange.
        refreshCards();
    }

    @Override
    public void onModelResult(BaseModel model) {
        // A non-zero code from either request only shows the server message as a toast, and the
        // views keep what they showed before.
        if (model.code == 0) {
            if (model instanceof CardsGroupModel) {
                CardsGroupModel temp = (CardsGroupModel) model;
                // An empty or null group list leaves the three counts unchanged. Group type 1
                // fills the common count, 2 the normal count and 3 the rare count; any other type
                // is skipped.
                if (temp.data != null && temp.data.size() > 0) {
                    List<CardsGroupModel.CardsGroupData> list = temp.data;
                    for (int i = 0; i < list.size(); i++) {
                        CardsGroupModel.CardsGroupData groupData = list.get(i);
                        if (groupData.type == 1) {
                            commonCountText.setText(groupData.num);
                        } else if (groupData.type == 2) {
                            normalCountText.setText(groupData.num);
                        } else if (groupData.type == 3) {
                            rareCountText.setText(groupData.num);
                        }
                    }
                }
            } else if (model instanceof ActiveExchangeModel) {
                ActiveExchangeModel temp = (ActiveExchangeModel) model;
                // Only the first exchange is shown, even if more are returned. After binding, the
                // scroll view goes back to the top so the new cover is in view.
                if (temp.data != null && temp.data.size() > 0) {
                    exchangeData = temp.data.get(0);
                    conditionCards = exchangeData.condition_cards;
                    bindExchangeData();
                    scrollView.scrollTo(0, 0);
                }
            }
        } else {
            ToastUtils.show(model.msg);
        }
    }

    @Override
    public void onClick(View v) {
        // The three group rows map to type numbers 3, 2 and 1 and open the group screen for this
        // curriculum with that type. The share icon opens the draw-cards screen.
        switch (v.getId()) {
            case R.id.mine_cards_help:
                Navigator.openMineGoodsExchange(this);
                break;
            case R.id.mine_cards_login:
                openGoodsExchange();
                break;
            case R.id.mine_cards_group_3:
                Navigator.openMyGroupCards(this, curriculumId, 3);
                break;
            case R.id.mine_cards_group_2:
                Navigator.openMyGroupCards(this, curriculumId, 2);
                break;
            case R.id.mine_cards_group_1:
                Navigator.openMyGroupCards(this, curriculumId, 1);
                break;
            case R.id.act_share:
                Navigator.openDrawCards(this, curriculumId);
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cards_detail);
        // initViews has to run before initData, because the presenter results written by
        // onModelResult go into the views it binds.
        initViews();
        initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DrawCardsData data) {
        loadData();
    }
}
