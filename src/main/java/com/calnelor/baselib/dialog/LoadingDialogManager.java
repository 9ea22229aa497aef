/*
 * Process-wide holder of at most one LoadingDialog. showLoading closes the current one before
 * building, filling and showing a new one, and dismissLoading closes and forgets it. Exceptions
 * from either method are swallowed without any report.
 */
package com.calnelor.baselib.dialog;

import android.content.Context;

public class LoadingDialogManager {

    private LoadingDialog dialog;
    private static LoadingDialogManager instance;

    /**
     * Created lazily on the first call, with no locking.
     */
    public static LoadingDialogManager getInstance() {
        if(instance == null) {
            instance = new LoadingDialogManager();
        }
        return instance;
    }

    public void dismissLoading() {
        try {
            if(dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }catch(Exception e) {}
    }

    public void showLoading(Context context, boolean canCancel) {
        try {
            dismissLoading();
            if(dialog == null) {
                dialog = new LoadingDialog(context);
                dialog.showLoading(canCancel);
                dialog.show();
            }
        }catch (Exception e){}
    }

}
