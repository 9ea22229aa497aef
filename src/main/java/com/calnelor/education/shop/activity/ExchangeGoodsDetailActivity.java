/*
 * Shows the detail of an exchangeable item, fetched by the exchange id from the intent through the
 * shared goods-detail base screen. onCreate reads the id and builds the presenter, and reloadGoods
 * then asks for the detail. onResponse binds a successful GoodsDetailModel or toasts the server
 * message, and ends the loading state either way. A login event reloads the page, and the
 * ExchangeOrderPayModel that checkout posts after a free exchange closes it.
 */
package com.calnelor.education.shop.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.calnelor.baselib.model.BaseModel;
import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.education.event.LoginSucModel;
import com.calnelor.education.shopping.presenter.AddressPresenter;
import com.calnelor.education.shop.model.ExchangeOrderPayModel;
import com.calnelor.education.shop.model.GoodsDetailModel;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 兑换商品详情界面
 */
public class ExchangeGoodsDetailActivity extends BaseGoodsDetalActivity {
    private String exchangeId;
    private AddressPresenter exchangePresenter;

    /**
     * exchangeId and the presenter must be set before reloadGoods, which uses both to request the
     * detail.
     */
    private void loadGoodsDetail() {
        exchangeId = getIntent().getStringExtra("exchange_id");
        exchangePresenter = new AddressPresenter(this);
        reloadGoods();
    }

    @Override
    public void onResponse(BaseModel baseModel) {
        if (baseModel.code == 0) {
            if (baseModel instanceof GoodsDetailModel) {
                GoodsDetailModel goodsDetailModel = (GoodsDetailModel) baseModel;
                bindGoodsDetail(goodsDetailModel);
            }
        } else {
            ToastUtils.showText(baseModel.msg);
        }
        finishLoading();
    }

    @Override
    public void reloadGoods() {
        // The base reload runs first; the detail request follows, and its answer arrives in
        // onResponse.
        super.reloadGoods();
        exchangePresenter.requestExchangeGoodsDetail(exchangeId, this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadGoodsDetail();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginSucModel loginSucModel) {
        //登录完成后重新请求页面
        reloadGoods();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExchangeOrderPayModel exchangeOrderPayModel) {
        //兑换成功后关闭当前界面
        finish();
    }
}
