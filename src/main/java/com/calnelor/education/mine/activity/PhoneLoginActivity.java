/*
 * Runs a login screen that signs the user in with a phone number and an SMS code. onCreate binds
 * the views and attaches the listeners, then initAgreementText creates the presenter and turns the
 * two agreement names into clickable links; bindViews must run first because the second step
 * writes into agreementText. Edits to either input refresh the login button image. The send-code
 * click validates the phone and starts a 60-second countdown held in countDownTimer, and
 * updateLoginButton reads that same field. A login click goes ahead only with the agreement box
 * checked, then saves the returned user, posts a LoginSucModel event and closes the screen.
 */
package com.calnelor.education.mine.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.core.Logger;
import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.baselib.present.BaseObserver;
import com.calnelor.baselib.span.LinkBuilder;
import com.calnelor.baselib.span.LinkSpec;
import com.calnelor.baselib.view.SimpleTextWatcher;
import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.education.R;
import com.calnelor.education.event.LoginSucModel;
import com.calnelor.education.mine.model.SendCodeModel;
import com.calnelor.education.mine.model.UserModel;
import com.calnelor.education.mine.MinePresenter;
import com.calnelor.education.util.AppConstants;
import com.calnelor.education.util.Navigator;
import com.calnelor.education.util.PhoneValidator;
import com.calnelor.education.view.ClearEditText;
import com.calnelor.education.view.SendVerificationCodeButton;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机号登录
 */
public class PhoneLoginActivity extends BaseLoginActivity implements View.OnClickListener{

    /**
     * Created in initAgreementText, not at declaration, so login and sendVerificationCode rely on
     * onCreate having run that method before any click arrives.
     */
    private MinePresenter loginPresenter;

    private ClearEditText phoneInput;
    private EditText codeInput;
    private SendVerificationCodeButton sendCodeButton;
    private ImageView loginButton;
    private TextView agreementText;
    private CheckBox agreeCheckBox;
    private LinearLayout agreeLayout;

    private LinkBuilder linkHelper;
    /**
     * The initial empty list is replaced in initAgreementText by the two links from
     * createAgreementLinks.
     */
    private List<LinkSpec> agreementLinks = new ArrayList<>();
    /**
     * Non-null only while a send-code countdown runs; cancelCountDown resets it to null, and
     * updateLoginButton treats null as permission to return the send button to idle.
     */
    private CountDownTimer countDownTimer;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_phone_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bindViews();
        initAgreementText();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so its ticks no longer update the send button once the screen
        // is destroyed.
        cancelCountDown();
        //清除超链接
        if(linkHelper != null){
            linkHelper.clear();
            linkHelper = null;
        }
    }

    /**
     * Each link is built from an agreement's display string, the same string initAgreementText
     * puts in the prompt, and opens a web page titled with that string; the privacy link is added
     * first.
     */
    private List<LinkSpec> createAgreementLinks(){
        List<LinkSpec> linkSpecList = new ArrayList<>();
        LinkSpec privacyLink = new LinkSpec(getString(R.string.privacy_agreement));
        privacyLink.setClickListener(new LinkSpec.OnClickListener() { //隐私协议
            @Override
            public void onClick(String text) {
                Navigator.openNormalWeb(PhoneLoginActivity.this,
                        getString(R.string.privacy_agreement),AppConstants.privacyAgreementUrl);
            }
        });
        LinkSpec userAgreementLink = new LinkSpec(getString(R.string.user_agreement));
        userAgreementLink.setClickListener(new LinkSpec.OnClickListener() { //用户协议
            @Override
            public void onClick(String text) {
                Navigator.openNormalWeb(PhoneLoginActivity.this,
                        getString(R.string.user_agreement),AppConstants.userAgreementUrl);
            }
        });
        linkSpecList.add(privacyLink);
        linkSpecList.add(userAgreementLink);
        return linkSpecList;
    }

    /**
     * 绑定视图
     */
    private void bindViews(){
        phoneInput = findViewById(R.id.phoneInput);
        codeInput = findViewById(R.id.codeInput);
        sendCodeButton = findViewById(R.id.sendCodeButton);
        loginButton = findViewById(R.id.loginButton);
        agreementText = findViewById(R.id.agreementText);
        agreeCheckBox = findViewById(R.id.checkbox);
        agreeLayout = findViewById(R.id.layout_agree_wrapper);

        // Every change, a cleared field included, refreshes the login button state.
        phoneInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButton();
            }
        });

        codeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButton();
            }
        });

        // Clicks on the send-code control, the login button and the agreement row all reach
        // onClick, which dispatches by view id.
        sendCodeButton.setSendVerifiCodeOnClickListener(this);
        loginButton.setOnClickListener(this);
        agreeLayout.setOnClickListener(this);
    }

    /**
     * 初始化协议字符串
     */
    private void initAgreementText(){
        //presenter
        loginPresenter = new MinePresenter(this);

        //setText
        String agreementStr = getString(R.string.yk_agreement_prompt) +
                getString(R.string.privacy_agreement) +
                getString(R.string.yk_and) +
                getString(R.string.user_agreement);

        // The prompt is a plain concatenation of prompt, privacy name, joiner and user agreement
        // name, so both link strings from createAgreementLinks are part of the displayed text.
        agreementText.setText(agreementStr);
        // A transparent highlight color keeps a tapped link from flashing the default selection
        // background.
        agreementText.setHighlightColor(getResources().getColor(R.color.transparent));

        //超链接
        agreementLinks = createAgreementLinks();
        linkHelper = LinkBuilder.from(agreementText);
        linkHelper.addLinks(agreementLinks);
        linkHelper.build();
    }

    /**
     * 请求登录接口
     */
    private void login(){
        // A rapid second tap returns here, before any validation or request.
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        // The phone is trimmed, so surrounding spaces neither fail validation nor reach the
        // server; an empty result and an invalid number each show their own toast.
        String phone = phoneInput.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            ToastUtils.showRes(R.string.yk_phone_hint);
            return;
        }else if(!PhoneValidator.isValidPhone(phone)){
            ToastUtils.showMsg(getString(R.string.yk_phone_is_not_right));
            return;
        }

        String code = codeInput.getText().toString().trim();
        if(TextUtils.isEmpty(code)){
            ToastUtils.showRes(R.string.yk_code_hint);
            return;
        }

        //请求登录接口
        showLoading();
        loginPresenter.loginWithCode(phone, code, new BaseObserver<UserModel>() {
            @Override
            public void onNext(UserModel userModel) {
                PhoneLoginActivity.this.dismissLoading();
                // Code 0 marks success, and any other code shows the server's msg; on success with
                // null data nothing is saved and the screen stays open without a message.
                if(userModel.code == 0) {
                    // 存储用户信息
                    if (userModel.data != null) {
                        UserModel.UserInfo userInfo = userModel.data;
                        // Saving before posting LoginSucModel means listeners reacting to the
                        // event can already read the stored login.
                        UserPrefs.saveLogin(userInfo.user, userInfo.token, userInfo.token_type);

                        //通知刷新用户信息
                        EventBus.getDefault().post(new LoginSucModel());
                        finish();
                    }
                }else{
                    ToastUtils.showMsg(userModel.msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                PhoneLoginActivity.this.dismissLoading();
                // Failures reported through onError show a fixed failure message, since no server
                // msg is available here.
                ToastUtils.showRes(R.string.yk_login_failed);
            }
        });
    }

    /**
     * 请求手机验证码接口
     */
    private void sendVerificationCode(){
        String phone = phoneInput.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            ToastUtils.showMsg(getString(R.string.yk_phone_hint));
            return;
        }else if(!PhoneValidator.isValidPhone(phone)){
            ToastUtils.showMsg(getString(R.string.yk_phone_is_not_right));
            return;
        }

        loginPresenter.sendCode(phone, new BaseObserver<SendCodeModel>() {
            @Override
            public void onNext(SendCodeModel sendCodeModel) {
                if(sendCodeModel.code == 0){
                    // Any earlier timer is cancelled first so two countdowns never drive the
                    // button at once.
                    cancelCountDown();
                    countDownTimer = new CountDownTimer(60000,1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Integer division gives whole seconds, e.g. 59500 ms remaining shows
                            // 59.
                            int secondsLeft = (int) (millisUntilFinished / 1000);
                            updateSendCodeButton(false, secondsLeft, false);
                        }

                        @Override
                        public void onFinish() {
                            // The button returns to idle and the field is cleared, which lets
                            // later updateLoginButton calls reset the button again.
                            updateSendCodeButton(true, 0, false);
                            cancelCountDown();
                        }
                    };
                    countDownTimer.start();
                }else{
                    ToastUtils.showMsg(sendCodeModel.msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed request only clears the timer field; the button is not updated and no
                // message is shown.
                cancelCountDown();
            }
        });
    }

    /**
     * showLoading takes precedence over isNormal; both calls in this class pass false for it, so
     * only the idle and countdown states are reached from here.
     */
    private void updateSendCodeButton(boolean isNormal, int secondsLeft, boolean showLoading){
        if(showLoading){
            sendCodeButton.showLoading();
        }else if(isNormal){
            sendCodeButton.showIdle();
        }else{
            sendCodeButton.showCountdown(secondsLeft);
        }
    }

    private void cancelCountDown(){
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 更新登录按钮
     */
    private void updateLoginButton(){
        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        // Uses the active image only when the code is non-empty and the phone is valid; a valid
        // phone alone keeps the inactive image but may reset the send button, and an invalid phone
        // only sets the inactive image.
        if(!TextUtils.isEmpty(code) && PhoneValidator.isValidPhone(phone)){
            loginButton.setImageResource(R.mipmap.iv_login_button);
        }else if(PhoneValidator.isValidPhone(phone)){
            loginButton.setImageResource(R.mipmap.iv_unlogin_button);
            // A running countdown keeps the send button until it ends.
            if(countDownTimer == null){
                sendCodeButton.showIdle();
            }
        }else{
            loginButton.setImageResource(R.mipmap.iv_unlogin_button);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_code_text_view: {
                sendVerificationCode();
                break;
            }
            case R.id.loginButton: {
                // The agreement must be accepted before login runs; otherwise only a prompt toast
                // appears.
                if(agreeCheckBox.isChecked()){
                    login();
                }else{
                    ToastUtils.showRes(R.string.yk_please_agree_the_agreement);
                }
                break;
            }
            // Tapping anywhere in the agreement row toggles the checkbox, so the row acts as a
            // larger tap target.
            case R.id.layout_agree_wrapper:
                boolean isCheck = agreeCheckBox.isChecked();
                Logger.debug("jdoe","is_check = " + isCheck);
                agreeCheckBox.setChecked(!isCheck);
                break;
        }
    }
}
