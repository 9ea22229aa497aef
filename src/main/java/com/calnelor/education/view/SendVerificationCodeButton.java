/*
 * A send-verification-code button with three looks: idle, loading with a spinner, and a disabled
 * countdown. The caller drives the state through showIdle, showLoading and showCountdown. The
 * click handler is attached to the text view, so clicks follow that view's enabled state.
 */
package com.calnelor.education.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.education.R;

//-----------------------------
//获取验证码的发送按钮的布局
//-----------------------------

public class SendVerificationCodeButton extends RelativeLayout {

    private Context context;
    public TextView sendCodeText;
    public ProgressBar progressBar;
    private RelativeLayout container;

    public SendVerificationCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        View view = View.inflate(context, R.layout.send_verification_code_button, this);
        sendCodeText = view.findViewById(R.id.send_code_text_view);
        container = view.findViewById(R.id.send_code_text_container);
        progressBar = view.findViewById(R.id.progress_bar);
    }

    /**
     * Disabling the text stops its click listener from firing. For a countdown of 30, it shows the
     * resend string followed by "（30s）".
     */
    public void showCountdown(int countdown) {
        sendCodeText.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        sendCodeText.setEnabled(false);
        sendCodeText.setText(context.getResources().getString(R.string.activity_verification_code_resend) + "（" + countdown + "s）");
    }

    public void showLoading() {
        // INVISIBLE keeps the text's space in the layout, so the button does not change size while
        // the spinner shows.
        sendCodeText.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * Resets the text, colour and background and re-enables the text, undoing the disabled state
     * that showCountdown leaves behind.
     */
    public void showIdle() {
        sendCodeText.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        sendCodeText.setText(context.getString(R.string.activity_verification_code_send));
        sendCodeText.setTextColor(context.getResources().getColor(R.color.blue));
        container.setBackgroundResource(R.drawable.round_rect_blank_2_shape);
        sendCodeText.setEnabled(true);
    }


    /**
     * The listener goes on the text view rather than the whole layout, so a disabled text view
     * ignores taps.
     */
    public void setSendVerifiCodeOnClickListener(OnClickListener onClickListener) {
        if (sendCodeText != null) {
            sendCodeText.setOnClickListener(onClickListener);
        }
    }

}
