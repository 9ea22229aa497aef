package com.calnelor.baselib.dialog;

/**
 * 通用弹框取消事件处理
 */
public abstract class NegativeListener implements ActionListener{

    /**
     * The confirm button: the dialogs call onAction, which lands here.
     */
    public void onPositive() {
    }

    @Override
    public void onAction() {
        onPositive();
    }

    /**
     * Dialogs test for this type with instanceof to show the cancel button and route cancels.
     */
    public void onNegative() {
    }
}
