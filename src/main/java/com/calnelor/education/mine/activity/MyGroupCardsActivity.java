/*
 * Shows the user's cards of one group type for a curriculum in a six-column grid, sorted by time
 * or rarity. The curriculum id and type come from the launching intent; the type also picks the
 * header image and is sent with every fetch. The two tabs change sortOrder, restyle themselves and
 * fetch again. Results replace the whole list, are tagged with the page's type and go to a lazily
 * created adapter whose item clicks open card details.
 */
package com.calnelor.education.mine.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnelor.baselib.activity.BaseFragmentActivity;
import com.calnelor.baselib.adapter.ItemClickListener;
import com.calnelor.baselib.model.BaseModel;
import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.education.R;
import com.calnelor.education.mine.MinePresenter;
import com.calnelor.education.util.Navigator;
import com.calnelor.education.mine.adapter.SmallCardsAdapter;
import com.calnelor.education.mine.model.CardsData;
import com.calnelor.education.mine.model.MyGroupCardsModel;

import java.util.ArrayList;
import java.util.List;

public class MyGroupCardsActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView timeTab, rareTab;
    private LinearLayout backLayout;
    private RecyclerView cardsRecycler;
    private ImageView typeImage;

    private MinePresenter presenter;
    private String curriculumId;
    private SmallCardsAdapter adapter;
    /**
     * Defaults to 3, and initData also uses 3 when the intent has no "type" extra.
     */
    private int type = 3;
    private List<CardsData> cardsList = new ArrayList<>();
    /**
     * Sent as-is to the presenter, and only ever set to "time" or "rare". It starts as "time".
     */
    private String sortOrder = "time";

    private void initViews() {
        cardsRecycler = findViewById(R.id.act_recycler);
        timeTab = findViewById(R.id.group_cards_time);
        rareTab = findViewById(R.id.group_cards_rare);
        backLayout = findViewById(R.id.act_back);
        typeImage = findViewById(R.id.group_cards_type);
        GridLayoutManager manager = new GridLayoutManager(this, 6);
        cardsRecycler.setLayoutManager(manager);
        timeTab.setOnClickListener(this);
        rareTab.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    private void initData() {
        curriculumId = getIntent().getStringExtra("curriculum_id");
        type = getIntent().getIntExtra("type", 3);
        presenter = new MinePresenter(this);
        // Types 1 to 3 each pick their own header icon. Any other value leaves the image from the
        // layout.
        if (type == 3) typeImage.setImageResource(R.mipmap.icon_cards_type_3);
        else if (type == 2) typeImage.setImageResource(R.mipmap.icon_cards_type_2);
        else if (type == 1) typeImage.setImageResource(R.mipmap.icon_cards_type_1);
        loadCards();
    }

    /**
     * The first argument becomes the selected tab (orange background, white text) and the second
     * the unselected tab (white background, orange-red text).
     */
    private void switchTab(TextView priTab, TextView unPriTab) {
        priTab.setBackgroundResource(R.mipmap.shape_small_orange_bg);
        unPriTab.setBackgroundResource(R.drawable.card_white_bg);
        priTab.setTextColor(getResources().getColor(R.color.color_fff));
        unPriTab.setTextColor(getResources().getColor(R.color.color_orange_red));
    }

    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new SmallCardsAdapter(cardsList);
            cardsRecycler.setAdapter(adapter);
            adapter.setOnItemClickListener(new ItemClickListener<CardsData>() {
                @Override
                public void onItemClick(CardsData data, int position) {
                    // Cards with a null, empty or "0" count do nothing when tapped. Only cards
                    // with a count open the detail screen.
                    if (data == null || TextUtils.isEmpty(data.num)
                            || "0".equals(data.num)) return;
                    Navigator.openCardDetail(MyGroupCardsActivity.this, data);
                }
            });
        } else {
            adapter.setItems(cardsList);
        }
    }

    @Override
    public void onModelResult(BaseModel model) {
        if (model.code == 0) {
            if (model instanceof MyGroupCardsModel) {
                MyGroupCardsModel temp = (MyGroupCardsModel) model;
                // A null or empty result is ignored, so the grid keeps the last list shown. This
                // includes the list from before a sort change.
                if (temp.data != null && temp.data.size() > 0) {
                    cardsList = temp.data;
                    // Every returned card gets this page's type written into its type field before
                    // it reaches the adapter.
                    for (int i = 0; i < cardsList.size(); i++) {
                        cardsList.get(i).type = type;
                    }
                    refreshAdapter();
                }
            }
        } else {
            ToastUtils.show(model.msg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_back:
                finish();
                break;
            // Tapping a tab always fetches again, even when it is already the selected one.
            case R.id.group_cards_rare:
                sortOrder = "rare";
                switchTab(rareTab, timeTab);
                loadCards();
                break;
            case R.id.group_cards_time:
                sortOrder = "time";
                switchTab(timeTab, rareTab);
                loadCards();
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_group_cards);
        initViews();
        initData();
    }

    /**
     * Depends on the presenter created in initData, so calling it before onCreate has finished
     * would fail.
     */
    public void loadCards() {
        presenter.fetchMyGroupCards(curriculumId, type, sortOrder);
    }
}
