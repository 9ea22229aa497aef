/*
 * Shows a dialog with a title and two QR code images built from the strings in a ScanCodePayModel.
 * The constructor keeps the title and the code pair. onCreate sizes the window and images from
 * AppGlobals.screenWidth, decodes both bitmaps and wires the close button. dismiss releases the
 * bitmaps. Pressing close calls the optional ConfirmListener first and then dismisses the dialog.
 */
package com.calnelor.education.shop.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.BitmapUtils;
import com.calnelor.education.R;
import com.calnelor.education.shop.model.ScanCodePayModel;

public class ScanCodeDialog extends AlertDialog {
    private String title;//标题
    private TextView titleText;
    private ImageView wxQrImage;//微信二维码
    private ImageView aliQrImage;//支付宝二维码
    private ImageView closeButton;//关闭
    private ConfirmListener confirmListener;
    /**
     * Stays null when the model had no data, so onCreate decodes nothing.
     */
    private ScanCodePayModel.QrCode qrCode;
    private Bitmap wxBitmap;
    private Bitmap aliBitmap;

    /**
     * The model must be non-null because its data field is read directly; only the qrcode part of
     * data is kept, while type and order number are dropped.
     */
    public ScanCodeDialog(@NonNull Context context, ScanCodePayModel scanCodePayModel,String title) {
        super(context, R.style.transparent_dialog);
        this.title = title;
        if (scanCodePayModel.data != null) {
            qrCode = scanCodePayModel.data.qrcode;
        }
    }

    /**
     * Recycles each decoded bitmap and clears the reference, so a second call finds null and does
     * nothing.
     */
    private void recycleBitmaps(){
        if(wxBitmap!=null){
            wxBitmap.recycle();
            wxBitmap = null;
        }
        if(aliBitmap!=null){
            aliBitmap.recycle();
            aliBitmap = null;
        }
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    @Override
    public void dismiss() {
        // Every dismiss call, from the close button or from outside, passes through here, so the
        // bitmaps are released either way.
        super.dismiss();
        recycleBitmaps();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_coupon);
        Window dialogWindow = getWindow();
        // The width is 90% of the screen, e.g. 972 px on a 1080 px screen, and the height follows
        // the content.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (AppGlobals.screenWidth * 0.9); // 宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        // The back key cannot cancel the dialog, which leaves the close button as its own way out.
        setCancelable(false);
        titleText = findViewById(R.id.tv_title);
        wxQrImage = findViewById(R.id.iv_wx);
        aliQrImage = findViewById(R.id.iv_ali);
        closeButton = findViewById(R.id.iv_close);
        LinearLayout wxLayout = findViewById(R.id.ll_wx);
        LinearLayout aliLayout = findViewById(R.id.ll_ali);
        LinearLayout.MarginLayoutParams wxParams = (LinearLayout.MarginLayoutParams) wxLayout.getLayoutParams();
        // Margins scale from a 375-unit design width. Multiplying before dividing stops integer
        // math from turning 17/375 into 0, e.g. 17*1080/375 = 48.
        wxParams.leftMargin = 17 * AppGlobals.screenWidth / 375;
        wxLayout.setLayoutParams(wxParams);
        LinearLayout.MarginLayoutParams aliParams = (LinearLayout.MarginLayoutParams) aliLayout.getLayoutParams();
        aliParams.rightMargin = 17 * AppGlobals.screenWidth / 375;
        aliLayout.setLayoutParams(aliParams);

        ViewGroup.LayoutParams wxqrParams = wxQrImage.getLayoutParams();
        // On a 1080 px screen the wx image is 432 x 432. The ali image is 446 wide (155*1080/375,
        // truncated) and 432 high, the same as the wx width.
        wxqrParams.width = wxqrParams.height = 150 * AppGlobals.screenWidth/375;
        wxQrImage.setLayoutParams(wxqrParams);
        ViewGroup.LayoutParams aliqrParams = aliQrImage.getLayoutParams();
        aliqrParams.width = 155 * AppGlobals.screenWidth/375;
        aliqrParams.height = wxqrParams.width;
        aliQrImage.setLayoutParams(aliqrParams);
        // Without codes (qrCode null) both images stay empty.
        if (qrCode != null) {
            wxBitmap = BitmapUtils.stringToBitmap(qrCode.wx);
            aliBitmap = BitmapUtils.stringToBitmap(qrCode.ali);
        }
        wxQrImage.setImageBitmap(wxBitmap);
        aliQrImage.setImageBitmap(aliBitmap);
        titleText.setText(title);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional and runs before dismiss, while the dialog is still
                // showing.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                dismiss();
            }
        });
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
