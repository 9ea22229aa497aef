/*
 * Runs one-tap phone-number login through OneKeyLoginManager. onCreate binds the views and asks
 * the SDK for the phone info. On result code 1022 that callback fills in the number and carrier
 * and builds the agreement text with three clickable links; any other code shows the SDK's
 * description. When the login image is tapped with the agreement box checked, the SDK supplies a
 * token, which is exchanged through the presenter's autoLogin. On success the user is saved in
 * UserPrefs, LoginSucModel is posted and the screen closes. A LoginSucModel event from elsewhere
 * closes it as well.
 */
package com.calnelor.education.mine.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener;
import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.baselib.present.BaseObserver;
import com.calnelor.baselib.span.LinkBuilder;
import com.calnelor.baselib.span.LinkSpec;
import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.education.R;
import com.calnelor.education.event.LoginSucModel;
import com.calnelor.education.mine.MinePresenter;
import com.calnelor.education.util.AppConstants;
import com.calnelor.education.util.Navigator;
import com.calnelor.education.mine.model.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class OneLoginActivity extends BaseLoginActivity implements View.OnClickListener {

    private TextView operatorText, phoneText, helpText, protocolText;
    private ImageView loginButton;
    private CheckBox agreeCheckBox;

    private MinePresenter presenter;
    private LinkBuilder linkHelper;
    /**
     * Holds the three link specs built after phone info succeeds. buildProtocolItems refills it
     * each time.
     */
    private List<LinkSpec> protocolItems = new ArrayList<>();
    /**
     * Both values come from the phone-info result. protocolName starts empty so the text and link
     * built from it are never null before then.
     */
    private String protocolUrl;
    private String protocolName = "";

    /**
     * The presenter is created here, before the SDK call, so it already exists when the login
     * button later calls loginWithToken.
     */
    private void initPhoneVerify() {
        presenter = new MinePresenter(this);
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
            @Override
            public void getPhoneInfoStatus(final int code, final String result) {
                Log.d("OneLogin", "getPhoneInfoStatus code = " + code + " result = " + result);
                try {
                    // Any parse error, including getString("innerDesc") on a failed result without
                    // that key, ends in printStackTrace and leaves the views unchanged.
                    JSONObject object = new JSONObject(result);
                    if (code == 1022) { //成功
                        String phone = object.optString("number"); //手机号
                        String operator = object.optString("telecom"); //运营商
                        protocolUrl = object.optString("protocolUrl");
                        protocolName = object.optString("protocolName");
                        phoneText.setText(phone);
                        // Carrier codes CTCC, CUCC and CMCC each map to a label. Any other code
                        // leaves operatorText as it was.
                        if (operator.equals("CTCC")) {
                            operatorText.setText(R.string.operator_ctcc);
                        } else if (operator.equals("CUCC")) {
                            operatorText.setText(R.string.operator_ccc);
                        } else if (operator.equals("CMCC")) {
                            operatorText.setText(R.string.operator_cmcc);
                        }
                        // The agreement sentence joins the prefix, the privacy agreement, "and",
                        // the user agreement, "and" and the carrier's protocol name. The three
                        // names in it are then made into links.
                        String msg = getString(R.string.login_read_and_allow)
                                + getString(R.string.privacy_agreement) + getString(R.string.and)
                                + getString(R.string.user_agreement) + getString(R.string.and) +
                                protocolName;
                        protocolText.setText(msg);
                        // A transparent highlight colour stops a coloured background from showing
                        // on the text when a link is pressed.
                        protocolText.setHighlightColor(getResources().
                                getColor(R.color.color_trans));
                        protocolItems = buildProtocolItems();
                        linkHelper = LinkBuilder.from(protocolText);
                        linkHelper.addLinks(protocolItems);
                        linkHelper.build();
                    } else { //失败
                        ToastUtils.show(object.getString("innerDesc"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loginWithToken() {
        OneKeyLoginManager.getInstance().loginAuth(new LoginAuthListener() {
            @Override
            public void getLoginTokenStatus(int code, String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Code 1000 is the only result for which a token is read and sent to the
                    // server. Other codes show the SDK's innerDesc, and parse errors only dismiss
                    // loading without any message.
                    if (code == 1000) {
                        String token = object.getString("token");
                        Log.d("OneLogin", "token received");
                        presenter.autoLogin(token, new BaseObserver<UserModel>() {
                            @Override
                            public void onNext(UserModel model) {
                                dismissLoading();
                                // When the code is 0 but data is null, nothing is saved and the
                                // screen stays open. A non-zero code shows the server message.
                                if (model.code == 0) {
                                    if (model.data != null) {
                                        UserModel.UserInfo userInfo = model.data;
                                        // Saves the user, token and token type together, before
                                        // the success event is posted, so subscribers see the
                                        // stored login.
                                        UserPrefs.saveLogin(userInfo.user, userInfo.token, userInfo.token_type);
                                        EventBus.getDefault().post(new LoginSucModel());
                                        finish();
                                    }
                                } else {
                                    ToastUtils.show(model.msg);
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                dismissLoading();
                                ToastUtils.showRes(R.string.msg_server_error);
                            }
                        });
                    } else {
                        ToastUtils.show(object.getString("innerDesc"));
                        dismissLoading();
                    }
                } catch (JSONException e) {
                    dismissLoading();
                }
            }
        });
    }

    /**
     * Specs are built in the same order as their names appear in the agreement text. The third one
     * uses the carrier protocol name and URL known at build time.
     */
    private List<LinkSpec> buildProtocolItems() {
        List<LinkSpec> list = new ArrayList<>();
        LinkSpec item1 = new LinkSpec(getString(R.string.privacy_agreement));
        item1.setClickListener(new LinkSpec.OnClickListener() {
            @Override
            public void onClick(String text) {
                Navigator.openNormalWeb(OneLoginActivity.this, getString(R.string.privacy_agreement),
                        AppConstants.privacyAgreementUrl);
            }
        });
        LinkSpec item2 = new LinkSpec(getString(R.string.user_agreement));
        item2.setClickListener(new LinkSpec.OnClickListener() {
            @Override
            public void onClick(String text) {
                Navigator.openNormalWeb(OneLoginActivity.this, getString(R.string.user_agreement),
                        AppConstants.userAgreementUrl);
            }
        });
        LinkSpec item3 = new LinkSpec(protocolName);
        item3.setClickListener(new LinkSpec.OnClickListener() {
            @Override
            public void onClick(String text) {
                // With an empty carrier protocol URL there is no page to open, so the tap is
                // ignored.
                if (TextUtils.isEmpty(protocolUrl)) return;
                Navigator.openNormalWeb(OneLoginActivity.this, protocolName, protocolUrl);
            }
        });
        list.add(item1);
        list.add(item2);
        list.add(item3);
        return list;
    }

    private void initViews() {
        operatorText = findViewById(R.id.login_operator);
        phoneText = findViewById(R.id.login_phone);
        helpText = findViewById(R.id.login_help);
        protocolText = findViewById(R.id.login_protocol);
        loginButton = findViewById(R.id.login_step);
        agreeCheckBox = findViewById(R.id.login_agree_check);
        helpText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_step:
                // Login only starts with the agreement box checked. Otherwise a toast asks the
                // user to accept first.
                if (!agreeCheckBox.isChecked()) {
                    ToastUtils.showRes(R.string.login_protocol_not_allow);
                    return;
                }
                loginWithToken();
                break;
            case R.id.login_help:
                // The help text sends the user to phone-number login instead of one-tap login.
                Navigator.openPhoneLogin(OneLoginActivity.this);
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No setContentView call here, so the views in initViews must come from the layout given
        // by getContentLayoutId.
        initViews();
        initPhoneVerify();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginSucModel event) {
        finish();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.act_oneclick_login;
    }

}
