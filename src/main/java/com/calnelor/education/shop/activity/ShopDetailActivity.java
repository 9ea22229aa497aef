/*
 * Shows the detail of a shop item, fetched by the goods id from the intent through the shared
 * goods-detail base screen. onCreate reads the id and builds the presenter, and reloadGoods then
 * asks for the detail. onResponse binds a successful GoodsDetailModel or toasts the server
 * message, and ends the loading state either way. A login event loads the page again.
 */
package com.calnelor.education.shop.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.calnelor.baselib.model.BaseModel;
import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.education.event.LoginSucModel;
import com.calnelor.education.shopping.presenter.AddressPresenter;
import com.calnelor.education.shop.model.GoodsDetailModel;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 商城商品详情界面
 */
public class ShopDetailActivity extends BaseGoodsDetalActivity {

    private String goodsId;
    private AddressPresenter shopPresenter;

    /**
     * goodsId and the presenter must be set before reloadGoods, which uses both to request the
     * detail.
     */
    private void loadGoodsDetail() {
        goodsId = getIntent().getStringExtra("goods_id");
        shopPresenter = new AddressPresenter(this);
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
        shopPresenter.requestGoodsDetail(goodsId, this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadGoodsDetail();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginSucModel loginSucModel) {
        //登陆完成后重新请求页面
        reloadGoods();
    }
}
