/*
 * Lists the user's shipping addresses and lets them add, edit or pick one. onCreate sets up the
 * title bar and list, then calls loadAddresses. Each UpdateAddressListModel answer replaces the
 * list and shows the empty view when the list is empty, and refreshAddressList builds the adapter
 * once and only updates it after that. Opened from checkout, picking an address posts it on
 * EventBus and closes the screen; from anywhere else, picking an address opens the editor.
 * Pull-to-refresh and AddressUpdateModel events both load the list again.
 */
package com.calnelor.education.shop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.calnelor.baselib.activity.PortraitBaseRefreshActivity;
import com.calnelor.baselib.model.BaseModel;
import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.education.R;
import com.calnelor.education.shopping.presenter.AddressPresenter;
import com.calnelor.education.util.Navigator;
import com.calnelor.education.shop.adapter.ShippingAddressListAdapter;
import com.calnelor.education.shop.model.AddressData;
import com.calnelor.education.shop.model.AddressUpdateModel;
import com.calnelor.education.shop.model.UpdateAddressListModel;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 地址管理界面
 */
public class MyAddressActivity extends PortraitBaseRefreshActivity implements CancelAdapt {

    private RecyclerView addressRecyclerView;
    /**
     * Replaced by the server's list on a non-empty answer; the adapter is created with whichever
     * list is current at the time.
     */
    private List<AddressData> addressList = new ArrayList<>();
    private ShippingAddressListAdapter shippingAdapter;
    private AddressPresenter addressPresenter;
    private TextView emptyView;
    /**
     * Holds the opener's simple class name from the intent; it is compared with
     * ConfirmOrderActivity's name when an address is picked.
     */
    private String shopResource;

    private void refreshAddressList() {
        // The adapter and its listener are built on the first answer only; later answers only hand
        // the new list to updateData.
        if (shippingAdapter == null) {
            shippingAdapter = new ShippingAddressListAdapter(addressList);
            addressRecyclerView.setAdapter(shippingAdapter);
            shippingAdapter.setListener(new ShippingAddressListAdapter.OnAddressActionListener() {
                @Override
                public void onEditAddress(int position, AddressData addressData) {
                    Navigator.toEditAddress(MyAddressActivity.this, addressData);
                }

                @Override
                public void onSelectAddress(int position, AddressData addressData) {
                    // Only when opened from checkout does picking post the address, which
                    // checkout's AddressData subscriber takes, and then close. Otherwise picking
                    // behaves like edit.
                    if (ConfirmOrderActivity.class.getSimpleName().equals(shopResource)) {
                        //将地址传回确认订单界面，关闭当前界面
                        EventBus.getDefault().post(addressData);
                        finish();
                    } else {
                        Navigator.toEditAddress(MyAddressActivity.this, addressData);
                    }
                }
            });
        } else {
            shippingAdapter.updateData(addressList);
        }
    }

    public void loadAddresses() {
        // A new presenter is built on every load, including each pull-to-refresh and each update
        // event.
        addressPresenter = new AddressPresenter(this);
        addressPresenter.loadAddressList();
    }

    @Override
    public void onResponse(BaseModel baseModel) {
        // The spinner stops before the result is checked, so it also stops when the request fails.
        finishRefresh();
        if (baseModel.code == 0) {
            //地址列表
            if (baseModel instanceof UpdateAddressListModel) {
                UpdateAddressListModel updateAddressListModel = (UpdateAddressListModel) baseModel;
                // A null or empty list shows the empty view and clears the current list, so no old
                // rows remain.
                if (updateAddressListModel.data != null && updateAddressListModel.data.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    addressList = updateAddressListModel.data;
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    addressList.clear();
                }
                refreshAddressList();
            }
        } else {
            ToastUtils.showText(baseModel.msg);
        }
    }


    @Override
    public int getContentLayoutId() {
        return R.layout.activity_my_address;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopResource = getIntent().getStringExtra("shop_resource");
        titleBar.setTitle(getString(R.string.manage_receive_address));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightTextViewVisibility(View.VISIBLE);
        titleBar.setRightText(getString(R.string.add));
        titleBar.setRightTextColor(getResources().getColor(R.color.color_2391ff));
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null opens the editor for a new address instead of an existing one.
                Navigator.toEditAddress(MyAddressActivity.this, null);
            }
        });
        addressRecyclerView = findViewById(R.id.addressRecyclerView);
        emptyView = findViewById(R.id.tvEmptyView);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        addressRecyclerView.setLayoutManager(manager);
        setRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadAddresses();
            }
        });
        loadAddresses();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AddressUpdateModel model) {
        //地址更新后重新获取地址列表
        loadAddresses();
    }

}
