/*
 * Single callback that the dialogs run when their confirm button is tapped.
 */
package com.calnelor.baselib.dialog;

/**
 * 通用弹框点击事件处理
 */
public interface ActionListener {

    void onAction();
}
