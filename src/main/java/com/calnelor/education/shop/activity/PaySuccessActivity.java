/*
 * Shows the payment-success screen for the curriculum id from the intent. Back is disabled and the
 * title bar's back button is hidden. The study button announces the curriculum on EventBus, marks
 * it as paid in shared preferences, opens its study page and closes this screen. The order-detail
 * button opens a web page on top and leaves this screen open.
 */
package com.calnelor.education.shop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calnelor.baselib.activity.PortraitBaseActivity;
import com.calnelor.baselib.ApiConfig;
import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.SpUtils;
import com.calnelor.baselib.view.TitleBar;
import com.calnelor.education.R;
import com.calnelor.education.event.MoveToCurrentStudyItemModel;
import com.calnelor.education.util.AppConstants;
import com.calnelor.education.util.Navigator;

import me.jessyan.autosize.internal.CancelAdapt;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付成功界面
 */

public class PaySuccessActivity extends PortraitBaseActivity implements View.OnClickListener, CancelAdapt {
    private TextView studyButton;
    private TextView goodsDetailText;
    private String curriculumId;
    private TitleBar titleBar;

    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        studyButton = findViewById(R.id.btnStudy);
        goodsDetailText = findViewById(R.id.btnGoodsDetail);
        studyButton.setOnClickListener(this);
        goodsDetailText.setOnClickListener(this);
    }

    private void initData() {
        curriculumId = getIntent().getStringExtra("curriculum_id");
        titleBar.setTitle(R.string.pay_success);
        titleBar.setLeftLayoutVisibility(View.GONE);
    }

    /**
     * Back does nothing here, so the study button is the only control on this screen that closes
     * it.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnStudy:
                MoveToCurrentStudyItemModel moveToCurrentStudyItemModel = new MoveToCurrentStudyItemModel();
                moveToCurrentStudyItemModel.curriculumID = curriculumId;
                EventBus.getDefault().post(moveToCurrentStudyItemModel);
                // The key is the curriculum id followed by "is_pay", so id "42" is stored under
                // "42is_pay".
                SpUtils.putBoolean(AppGlobals.appContext, moveToCurrentStudyItemModel.curriculumID + "is_pay", true);
                Navigator.toCurriculumStudy(this, curriculumId);
                finish();
                break;
            case R.id.btnGoodsDetail:
                // The path is the order-detail path plus a title query parameter taken from a
                // string resource, opened against ApiConfig.baseUrl.
                Navigator.toWebPage(this, ApiConfig.baseUrl, AppConstants.orderDetailPath + "?title=" + getString(R.string.m_e_d));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        initViews();
        initData();
    }

}
