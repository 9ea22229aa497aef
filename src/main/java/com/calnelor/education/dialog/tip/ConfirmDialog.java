/*
 * Confirmation dialog with an optional title and message. The message's user-agreement and
 * privacy-agreement phrases become links that open the matching web pages. The constructor stores
 * the texts and disables cancelling. onCreate inflates the layout and then wires views and
 * buttons. Button taps reach the listener, which the dialog reads only at tap time. Neither button
 * dismisses the dialog, so closing it is up to the listener.
 */
package com.calnelor.education.dialog.tip;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calnelor.baselib.dialog.ActionListener;
import com.calnelor.baselib.dialog.NegativeListener;
import com.calnelor.baselib.span.LinkBuilder;
import com.calnelor.baselib.span.LinkSpec;
import com.calnelor.education.R;
import com.calnelor.education.util.AppConstants;
import com.calnelor.education.util.Navigator;

import java.util.ArrayList;
import java.util.List;

public class ConfirmDialog extends AlertDialog {

    /**
     * This is the listener for both buttons. A null listener makes the taps do nothing. The cancel
     * paths cast it to NegativeListener, so a listener used with cancel must implement that as
     * well.
     */
    private ActionListener listener;
    private TextView titleView;
    private TextView contentView;
    private TextView confirmView;
    private TextView cancelView;
    private String title;
    private String message;

    /**
     * This starts empty and is replaced by createSpans only when a message is shown.
     */
    private List<LinkSpec> spans = new ArrayList<>();
    private LinkBuilder linkHelper;

    public ConfirmDialog(@NonNull Context context, String title, String message) {
        super(context, R.style.TrsDialog);
        this.title = title;
        this.message = message;
        // Outside taps and the back key cannot close it, so the user must pick a button.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void initViews() {
        setContentView(R.layout.dialog_confirm_layout);
        titleView = findViewById(R.id.dialog_title);
        contentView = findViewById(R.id.dialog_content);
        confirmView = findViewById(R.id.dialog_confirm);
        cancelView = findViewById(R.id.dialog_cancel);
    }

    private void setupViews() {
        // Cancelling is disabled in the constructor, so this runs only when code calls cancel().
        // It uses the same cast as the cancel button.
        setOnCancelListener(dialog -> {
            if (listener != null) {
                ((NegativeListener) listener).onNegative();
            }
        });
        // A null or empty title removes the title view from the layout (GONE) rather than leaving
        // a blank line.
        if (TextUtils.isEmpty(title))
            titleView.setVisibility(View.GONE);
        else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        if (TextUtils.isEmpty(message))
            contentView.setVisibility(View.GONE);
        else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(message);
            // A transparent highlight stops a tapped link from flashing a background color.
            contentView.setHighlightColor(getContext().getResources().getColor(R.color.transparent));
            // Links are built only for a visible message, after its text is set, so LinkBuilder
            // works on the final text.
            spans = createSpans();
            linkHelper = LinkBuilder.from(contentView);
            linkHelper.addLinks(spans);
            linkHelper.build();
        }
        // Confirm only calls onAction and never dismisses the dialog.
        confirmView.setOnClickListener(view -> {
            if (listener != null) {

                listener.onAction();
            }
        });
        cancelView.setOnClickListener(view -> {
            if (listener != null) {
                ((NegativeListener) listener).onNegative();
            }
        });
    }

    /**
     * Makes two link specs whose text is the user-agreement and privacy-agreement strings. Tapping
     * one opens its AppConstants URL in a web page titled with that same string.
     */
    private List<LinkSpec> createSpans() {
        List<LinkSpec> result = new ArrayList<>();
        LinkSpec user = new LinkSpec(getContext().getString(R.string.app_user_agreement));
        user.setClickListener(text -> Navigator.openNormalWeb(
                getContext(),
                getContext().getString(R.string.app_user_agreement),
                AppConstants.userAgreementUrl
        ));
        LinkSpec privacy = new LinkSpec(getContext().getString(R.string.app_privacy_agreement));
        privacy.setClickListener(text -> Navigator.openNormalWeb(
                getContext(),
                getContext().getString(R.string.app_privacy_agreement),
                AppConstants.privacyAgreementUrl
        ));
        // The user link is added before the privacy link.
        result.add(user);
        result.add(privacy);
        return result;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before setupViews, which uses the views that initViews finds.
        super.onCreate(savedInstanceState);
        initViews();
        setupViews();
    }
}
