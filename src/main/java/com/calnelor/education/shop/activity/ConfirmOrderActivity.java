/*
 * Runs checkout for one item: it shows the receiver address, offers payment methods, creates the
 * order and takes it to paid. onCreate wires the views and then reads the intent extras, builds
 * the method list and loads the default address. A tap on pay passes pay()'s checks and asks
 * orderPresenter for a free exchange, a WeChat order, an Alipay order or a scan-code order. Each
 * answer comes back through onResponse, which starts that method's flow and records orderNo. From
 * then on, onResume, a 3-second scan-code poll and the scan dialog's confirm button query the
 * order status, and a status of 30 leads to toPaid. Delayed steps and the Alipay result go through
 * the main-thread PayResultHandler, whose messages onDestroy drops.
 */
package com.calnelor.education.shop.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calnelor.baselib.activity.PortraitBaseRefreshFragmentActivity;
import com.calnelor.baselib.adapter.ItemClickListener;
import com.calnelor.baselib.model.BaseModel;
import com.calnelor.baselib.ApiConfig;
import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.core.Logger;
import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.baselib.present.BaseObserver;
import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.education.R;
import com.calnelor.education.present.goods.GoodsPresenter;
import com.calnelor.education.event.RefreshOrderModel;
import com.calnelor.education.event.WeiXinPayError;
import com.calnelor.education.shopping.presenter.AddressPresenter;
import com.calnelor.education.shopping.utils.AddressFormatter;
import com.calnelor.education.util.AppConstants;
import com.calnelor.education.util.Navigator;
import com.calnelor.education.shop.adapter.OrderPayAdapter;
import com.calnelor.education.shop.dialog.PayLoadingDialog;
import com.calnelor.education.shop.dialog.ScanCodeDialog;
import com.calnelor.education.shop.model.AddressData;
import com.calnelor.education.shop.model.AddressUpdateModel;
import com.calnelor.education.shop.model.AliOrderPayModel;
import com.calnelor.education.shop.model.DefaultOrNewAddressModel;
import com.calnelor.education.shop.model.ExchangeOrderPayModel;
import com.calnelor.education.shop.model.LocalPayData;
import com.calnelor.education.shop.model.OrderStatusModel;
import com.calnelor.education.shop.model.PayResult;
import com.calnelor.education.shop.model.ScanCodePayModel;
import com.calnelor.education.shop.model.WechatOrderPayModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.internal.CancelAdapt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 确认订单界面
 */
public class ConfirmOrderActivity extends PortraitBaseRefreshFragmentActivity implements CancelAdapt, View.OnClickListener {

    /**
     * The order of these views matters only through onCreate: initViews fills them before
     * initData writes any text.
     */
    private RelativeLayout addAddressLayout;
    /**
     * Only one of addAddressLayout and addressInfoLayout is visible at a time: showAddressInfo and
     * showAddAddress swap them depending on whether an address is known.
     */
    private RelativeLayout addressInfoLayout;
    private TextView receiverNameText;
    private TextView receiverPhoneText;
    private TextView addressText;
    private RecyclerView payMethodList;
    private TextView goodsNameText;
    private TextView priceText;
    private TextView originalPriceText;
    private TextView payButton;

    /**
     * orderPresenter loads the default address, creates every kind of order and checks order
     * status; payPresenter is used only for the reportAction call in pay().
     */
    private AddressPresenter orderPresenter;
    private GoodsPresenter payPresenter;
    /**
     * These values come from intent extras in initData, and price is kept as a string; the exact
     * string "0" marks a free exchange, both in initPayMethods and in pay().
     */
    private String exchangeId;
    private String goodsId;
    private int orderType;
    private String curriculumId;
    private String goodsDesc;
    private String originalPrice;
    private String price;
    private AddressData address;
    private int selectedPayIndex;//选择的支付方式（在本地列表的下标）
    private OrderPayAdapter payAdapter;
    /**
     * Entries are in a fixed order (0 WeChat, 1 Alipay, 2 the other methods), and pay() picks its
     * branch by these indexes.
     */
    private List<LocalPayData> payMethods = new ArrayList<>();
    private IWXAPI wxApi;
    /**
     * Set once an order request is sent and cleared when its answer arrives or reloadOrder runs,
     * so a second tap cannot create a second order meanwhile.
     */
    private boolean paying = false;
    private ScanCodeDialog scanCodeDialog;
    private PayLoadingDialog payTypeDialog;
    /**
     * Message codes for handler: a delayed jump after a paid event, the Alipay result, one status
     * poll, and the end of a free exchange.
     */
    private static int MSG_ORDER_REFRESHED = 1;
    private static int MSG_ALI_PAY_RESULT = 2;
    private static int MSG_POLL_ORDER_STATUS = 3;
    private static int MSG_EXCHANGE_DONE = 4;
    private Handler handler = new PayResultHandler();
    /**
     * Set when an order is created and cleared by toPaid or toBought; while it is non-empty,
     * onResume and the poll message query its status.
     */
    private String orderNo;

    /**
     * Nulling the field makes a repeated dismiss do nothing, and lets showPayTypeDialog always
     * start from a fresh dialog.
     */
    private void dismissPayTypeDialog() {
        if (payTypeDialog != null) {
            payTypeDialog.dismiss();
            payTypeDialog = null;
        }
    }

    private void dismissScanCodeDialog() {
        if (scanCodeDialog != null) {
            scanCodeDialog.dismiss();
            scanCodeDialog = null;
        }
    }

    /**
     * Returns the first chosen entry. The item click listener keeps at most one chosen, so -1
     * means the user has picked nothing.
     */
    private int getSelectedPayIndex() {
        for (int i = 0; i < payMethods.size(); i++) {
            if (payMethods.get(i).choose) {
                return i;
            }
        }
        return -1;
    }

    private void initViews() {
        titleBar.setTitle(R.string.confirm_order);
        titleBar.setLeftLayoutClickListener(v -> {
            onBackClicked(v);
        });
        addAddressLayout = findViewById(R.id.rlAddAddress);
        addressInfoLayout = findViewById(R.id.rlAddressInfo);
        receiverNameText = findViewById(R.id.tvReceiverName);
        receiverPhoneText = findViewById(R.id.tvReceiverPhone);
        addressText = findViewById(R.id.tvAddress);
        priceText = findViewById(R.id.tvPrice);
        originalPriceText = findViewById(R.id.tvOriginalPrice);
        payButton = findViewById(R.id.tvPayOrder);
        payMethodList = findViewById(R.id.recyclerView);
        goodsNameText = findViewById(R.id.tvGoodsName);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        payMethodList.setLayoutManager(manager);
        // Pulling down refreshes only the address, through reloadOrder.
        setRefreshListener(refreshLayout -> onRefresh(refreshLayout));
        addAddressLayout.setOnClickListener(this);
        addressInfoLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    private void initData() {
        payPresenter = new GoodsPresenter(this);
        orderPresenter = new AddressPresenter(this);
        // The extras are read before initPayMethods because that method checks price when it
        // decides which entries to offer.
        exchangeId = getIntent().getStringExtra("exchange_id");
        goodsId = getIntent().getStringExtra("goods_id");
        goodsDesc = getIntent().getStringExtra("goods_desc");
        curriculumId = getIntent().getStringExtra("curriculum_id");
        orderType = getIntent().getIntExtra("order_type", 0);
        originalPrice = getIntent().getStringExtra("original_price");
        price = getIntent().getStringExtra("price");
        // The app id is registered here, once, before startWechatPay can send any request through
        // wxApi.
        wxApi = WXAPIFactory.createWXAPI(AppGlobals.appContext, null);
        wxApi.registerApp(AppConstants.wxAppId);
        initPayMethods();
        goodsNameText.setText(goodsDesc);
        priceText.setText("¥" + price);
        originalPriceText.setText("原价¥" + originalPrice);
        // The default address arrives later in onResponse as a DefaultOrNewAddressModel.
        reloadOrder();
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        reloadOrder();
    }

    /**
     * The checks run in a fixed order (address, then payment method, then in-flight order), so
     * each toast names the first thing missing.
     */
    private void pay() {
        //判断是否填写了地址
        if (address == null) {
            ToastUtils.showRes(R.string.please_add_receive_address_info);
            return;
        }

        //判断是否选择了支付方式
        selectedPayIndex = getSelectedPayIndex();
        if (selectedPayIndex == -1) {
            ToastUtils.showRes(R.string.please_choose_pay_type);
            return;
        }

        //判断是否可以重复点，避免重复下单
        if (paying) {
            ToastUtils.showRes(R.string.paying);
            return;
        }

        // The report goes out only after every check passes, and its empty observer ignores the
        // answer.
        payPresenter.reportAction(3, curriculumId, new BaseObserver<>());

        paying = true;
        // The free branch sends the list index plus one: WeChat at index 0 sends 1, and Alipay at
        // index 1 sends 2.
        if ("0".equals(price)) {
            //免费兑换
            orderPresenter.exchangeOrder(exchangeId, goodsId, address.id, selectedPayIndex + 1);
        } else if (selectedPayIndex == 0) {
            //微信支付
            if (!CommonUtils.isPackageInstalled(this, "com.tencent.mm")) {
                // paying is undone here because no request was sent, so the user can pick another
                // method and tap again.
                paying = false;
                ToastUtils.showRes(R.string.wx_not_exist);
                return;
            }
            orderPresenter.createWechatOrder(goodsId, orderType, address.id);
        } else if (selectedPayIndex == 1) {
            //支付宝支付
            orderPresenter.createAliOrder(goodsId, orderType, address.id);
        } else if (selectedPayIndex == 2) {
            //扫码支付
            orderPresenter.createScanCodeOrder(goodsId, orderType, address.id);
        }
    }

    private void showPayTypeDialog() {
        // Any earlier dialog is closed first, so at most one loading dialog is shown.
        dismissPayTypeDialog();
        payTypeDialog = new PayLoadingDialog(this);
        payTypeDialog.show();
    }


    private void showAddressInfo() {
        addressInfoLayout.setVisibility(View.VISIBLE);
        addAddressLayout.setVisibility(View.GONE);
    }

    private void showAddAddress() {
        addressInfoLayout.setVisibility(View.GONE);
        addAddressLayout.setVisibility(View.VISIBLE);
    }

    private void showScanCodeDialog(ScanCodePayModel scanCodePayModel) {
        dismissScanCodeDialog();
        // The dialog title includes price. The dialog is replaced on each call, so only one scan
        // dialog is ever open.
        scanCodeDialog = new ScanCodeDialog(this, scanCodePayModel, getString(R.string.shop_scan_title, price));
        scanCodeDialog.setConfirmListener(new ScanCodeDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // The pending poll is cancelled so that it does not query at the same moment as
                // this manual check.
                handler.removeMessages(MSG_POLL_ORDER_STATUS);
                orderPresenter.checkOrderStatus(orderNo, new BaseObserver<OrderStatusModel>() {
                    @Override
                    public void onNext(OrderStatusModel orderStatusModel) {
                        // Only status 30 counts as paid. Anything else leaves the dialog open with
                        // a "not paid yet" toast.
                        if (orderStatusModel.data != null && orderStatusModel.data.status == 30) {
                            toPaid();
                        } else {
                            ToastUtils.showRes(R.string.not_paid_yet);
                        }
                    }
                });
            }
        });
        scanCodeDialog.show();
        Message message = handler.obtainMessage();
        message.what = MSG_POLL_ORDER_STATUS;
        // The first poll fires 3000 ms after the dialog appears; onResponse schedules each further
        // poll for as long as the order stays unpaid.
        handler.sendMessageDelayed(message, 3000);
    }

    private void initPayMethods() {
        payMethods.clear();
        LocalPayData wechatPay = new LocalPayData();
        wechatPay.nameRes = R.string.wechat_pay;
        wechatPay.drawableRes = R.mipmap.icon_wechat_pay;

        LocalPayData aliPay = new LocalPayData();
        aliPay.nameRes = R.string.ali_pay;
        aliPay.drawableRes = R.mipmap.icon_ali_pay;

        LocalPayData testPay = new LocalPayData();
        testPay.nameRes = R.string.other_pay_methods;
        testPay.drawableRes = R.mipmap.icon_other_pay;

        // In review mode the third entry starts out chosen. If price is "0", that entry is never
        // added, so nothing is chosen until the user taps an entry.
        if (ApiConfig.isReviewMode()) {
            wechatPay.choose = false;
            aliPay.choose = false;
            testPay.choose = true;
        } else {
            wechatPay.choose = true;
            aliPay.choose = false;
            testPay.choose = false;
        }

        payMethods.add(wechatPay);
        payMethods.add(aliPay);
        // A free exchange offers only WeChat and Alipay, which keeps its index at 0 or 1.
        if (!"0".equals(price)) {
            payMethods.add(testPay);
        }

        payAdapter = new OrderPayAdapter(payMethods);
        payMethodList.setAdapter(payAdapter);
        payAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(Object data, int position) {
                // Exactly the tapped position ends up chosen. The adapter then gets the same list
                // back to redraw the marks.
                for (int i = 0; i < payMethods.size(); i++) {
                    if (i != position) {
                        payMethods.get(i).choose = false;
                    } else {
                        payMethods.get(i).choose = true;
                    }
                }
                payAdapter.updateData(payMethods);
            }
        });
    }

    private void refreshAddressView() {
        receiverNameText.setText(address.name);
        receiverPhoneText.setText(address.phone);
        String province = address.province_name;
        String city = AddressFormatter.formatCity(address.city_name);
        String region = address.district_name;
        String detail = address.address_info;
        // The parts are joined with no separator, and only the city passes through
        // AddressFormatter.
        addressText.setText(province + city + region + detail);
        showAddressInfo();
    }

    /**
     * Answers are told apart by model type. The code == 0 branch handles success, while the else
     * branch toasts the server message after handling a code of 1 with is_buy.
     */
    @Override
    public void onResponse(BaseModel data) {
        if (data.code == 0) {
            if (data instanceof DefaultOrNewAddressModel) {
                DefaultOrNewAddressModel addressModel = (DefaultOrNewAddressModel) data;
                if (addressModel.data != null) {
                    address = addressModel.data;
                    refreshAddressView();
                } else {
                    showAddAddress();
                }
            } else if (data instanceof WechatOrderPayModel) {
                WechatOrderPayModel payModel = (WechatOrderPayModel) data;
                // paying is cleared first, even when data is null, so the user can tap pay again.
                paying = false;
                if (payModel.data != null && payModel.data.info != null) {
                    orderNo = payModel.data.order_no;
                    startWechatPay(payModel);
                }
            } else if (data instanceof AliOrderPayModel) {
                AliOrderPayModel payModel = (AliOrderPayModel) data;
                // An empty info string starts no Alipay flow, but the order is still released by
                // clearing paying afterwards.
                if (payModel.data != null && !TextUtils.isEmpty(payModel.data.info)) {
                    orderNo = payModel.data.order_no;
                    startAliPay(payModel.data.info);
                }
                paying = false;
            } else if (data instanceof ScanCodePayModel) {
                // The scan dialog is only shown when data is present. orderNo is set before the
                // dialog opens so that the first poll has an order to query.
                paying = false;
                ScanCodePayModel codeModel = (ScanCodePayModel) data;
                if (codeModel.data != null) {
                    orderNo = codeModel.data.order_no;
                    showScanCodeDialog(codeModel);
                }
            } else if (data instanceof OrderStatusModel) {
                OrderStatusModel orderStatusModel = (OrderStatusModel) data;
                if (orderStatusModel.data != null && orderStatusModel.data.status == 30) {
                    //已经支付成功的跳到当前学习页面
                    toPaid();
                } else {
                    // With scan code chosen, an unpaid answer schedules another query 3 s later;
                    // this is the only place that keeps the poll going.
                    if (selectedPayIndex == 2) {
                        //扫码支付时延时再次查询
                        Message message = handler.obtainMessage();
                        message.what = MSG_POLL_ORDER_STATUS;
                        handler.sendMessageDelayed(message, 3000);
                    } else if (orderStatusModel.data != null && orderStatusModel.data.status != 11) {
                        ToastUtils.showText(getString(R.string.confirm_later));
                    }
                }
            } else if (data instanceof ExchangeOrderPayModel) {
                paying = false;
                // A successful free exchange shows the loading dialog, then posts the exchange so
                // this screen and the exchange goods page close.
                showPayTypeDialog();
                // The model rides in the message as obj. 1.5 s later, PayResultHandler posts it
                // back onto EventBus.
                Message message = handler.obtainMessage(MSG_EXCHANGE_DONE, data);
                handler.sendMessageDelayed(message, 1500);
            }
        } else {
            if (data instanceof WechatOrderPayModel) {
                // Code 1 with is_buy means the item is already owned, so the user goes to the
                // course instead. The message toast still follows below.
                if (data.code == 1) {
                    WechatOrderPayModel wechatOrderPayModel = (WechatOrderPayModel) data;
                    if (wechatOrderPayModel.data != null && wechatOrderPayModel.data.is_buy) {
                        //已购买，跳转到当前学习页面
                        toBought();
                    }
                }
                paying = false;
            } else if (data instanceof AliOrderPayModel) {
                if (data.code == 1) {
                    AliOrderPayModel aliOrderPayModel = (AliOrderPayModel) data;
                    if (aliOrderPayModel.data != null && aliOrderPayModel.data.is_buy) {
                        //已购买，跳转到当前学习页面
                        toBought();
                    }
                }
                paying = false;
            } else if (data instanceof ScanCodePayModel) {
                if (data.code == 1) {
                    ScanCodePayModel scanCodePayModel = (ScanCodePayModel) data;
                    if (scanCodePayModel.data != null && scanCodePayModel.data.is_buy) {
                        //已购买，跳转到当前学习页面
                        toBought();
                    }
                }
                paying = false;
            } else if (data instanceof ExchangeOrderPayModel) {
                paying = false;
            }
            // Every failed answer ends with the server's message as a toast, including the
            // already-bought case.
            ToastUtils.showText(data.msg);
        }
        // The pull-to-refresh spinner stops after every answer, including order and status
        // answers.
        finishRefresh();
    }

    /**
     * Paid (status 30, Alipay's "9000" or already bought): the success screen, once. The order is
     * forgotten, so neither a poll, a resume nor a late status answer opens it again.
     */
    private void toPaid() {
        // This guard stops a second jump when two status answers both report 30, for example the
        // confirm button and a poll.
        if (isFinishing()) {
            return;
        }
        orderNo = null;
        // Pending polls are removed and orderNo is cleared, so neither a poll nor onResume queries
        // again before finish takes effect.
        handler.removeMessages(MSG_POLL_ORDER_STATUS);
        dismissScanCodeDialog();
        Navigator.toPaidCurriculum(this, curriculumId);
        finish();
    }

    /** The course was bought before: its study page instead of paying again. */
    private void toBought() {
        // Clearing orderNo keeps onResume from querying the status of an order that was never
        // paid.
        orderNo = null;
        Navigator.toCourseDetail(this, curriculumId);
        finish();
    }

    public void reloadOrder() {
        // paying is reset so that an address change cannot leave the pay button blocked.
        paying = false;
        orderPresenter.loadDefaultAddress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlAddAddress:
            case R.id.rlAddressInfo:
                // The simple class name tells MyAddressActivity to post the chosen address back
                // over EventBus and close, rather than open the editor.
                Navigator.toMyAddress(this, ConfirmOrderActivity.class.getSimpleName());
                break;
            case R.id.tvPayOrder:
                // Taps within 800 ms of the previous one are ignored, on top of the paying guard.
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                // Users who are not logged in go to the login screen, and pay() is not run for
                // them.
                if (UserPrefs.isLoggedIn()) {
                    pay();
                } else {
                    Navigator.toLogin(this);
                }
                break;
        }
    }


    @Override
    public int getContentLayoutId() {
        return R.layout.activity_confirm_order;
    }

    @Override
    public int getBottomLayoutId() {
        return R.layout.layout_bottom_button;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first, because initData writes into the views and the RecyclerView
        // that it looks up.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // All pending polls, delayed jumps and exchange posts are dropped. The field is then
            // nulled, which makes a late Alipay result be thrown away.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AddressData model) {
        // Posted by MyAddressActivity when an address is picked there; it replaces the loaded
        // default address.
        address = model;
        refreshAddressView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground, for example back from the WeChat app, asks for the status
        // of the open order.
        if (!TextUtils.isEmpty(orderNo)) {
            orderPresenter.queryOrderStatus(orderNo);
        }
    }

    private void startWechatPay(WechatOrderPayModel payModel) {
        // Each field is copied from the server's info object into the request that the WeChat SDK
        // sends to its app.
        PayReq request = new PayReq();
        request.appId = payModel.data.info.appid;
        request.partnerId = payModel.data.info.partnerid;
        request.prepayId = payModel.data.info.prepayid;
        request.packageValue = payModel.data.info.packageX;
        request.nonceStr = payModel.data.info.noncestr;
        request.timeStamp = payModel.data.info.timestamp;
        request.sign = payModel.data.info.sign;
        wxApi.sendReq(request);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WeiXinPayError errorModel) {
        //预留
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshOrderModel refreshOrderModel) {
        // Only type 1 is acted on. It shows loading, and 1 s later MSG_ORDER_REFRESHED hides it
        // and calls toPaid.
        if (refreshOrderModel.type == 1) {
            showLoading();
            //支付成功后延时1秒跳转
            Message message = handler.obtainMessage();
            message.what = MSG_ORDER_REFRESHED;
            handler.sendMessageDelayed(message, 1000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExchangeOrderPayModel exchangeOrderPayModel) {
        //兑换成功后关闭当前界面
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AddressUpdateModel model) {
        //地址刷新了重新获取默认地址
        reloadOrder();
    }

    //发起支付宝支付
    public void startAliPay(String payInfo) {
        // payV2 blocks until the Alipay flow ends, so it runs on its own thread, and the result
        // comes back to the main thread through handler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(ConfirmOrderActivity.this);
                Map<String, String> result = alipay.payV2(payInfo, true);
                Message msg = new Message();
                msg.what = MSG_ALI_PAY_RESULT;
                msg.obj = result;
                // handler is null after onDestroy, and the result is dropped then. It is read once,
                // as onDestroy may null it meanwhile on the main thread.
                Handler target = handler;
                if (target != null) {
                    target.sendMessage(msg);
                }
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The handler is created with the activity on the main thread, so every branch runs there and
     * may touch views.
     */
    private class PayResultHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_ALI_PAY_RESULT) {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                // "9000" is Alipay's success code. Success travels as a RefreshOrderModel of type
                // 1, which takes the same path as any other paid event; any other code is only
                // logged.
                if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                    RefreshOrderModel refreshOrderModel = new RefreshOrderModel();
                    refreshOrderModel.type = 1;
                    EventBus.getDefault().post(refreshOrderModel);
                } else {
                    Logger.log("Lei", payResult.toString());
                }
            } else if (msg.what == MSG_ORDER_REFRESHED) {
                hideLoading();
                toPaid();
            } else if (msg.what == MSG_POLL_ORDER_STATUS) {
                // A single query. It does not schedule the next poll itself; the OrderStatusModel
                // answer does that.
                if (!TextUtils.isEmpty(orderNo)) {
                    orderPresenter.queryOrderStatus(orderNo);
                }
            } else if (msg.what == MSG_EXCHANGE_DONE) {
                // The loading dialog from the exchange branch closes just before the model is
                // posted, and the post closes this screen and the exchange detail screen.
                dismissPayTypeDialog();
                EventBus.getDefault().post(msg.obj);
            }

        }
    }
}
