package com.calnelor.baselib.dialog;

/**
 * 通用弹框取消事件处理
 */
public abstract class NegativeListener implements ActionListener{

    /**
     * Dialogs test for this type with instanceof to show the cancel button and route cancels.
     */
    public abstract void onNegative();
}
