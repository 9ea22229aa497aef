/*
 * Settings for one link: the text or pattern to match, an optional prefix and suffix, listeners,
 * and drawing style. A linkColor or highlightTextColor of 0 makes StyledLinkSpan read the colour
 * from the theme. LinkBuilder expands a pattern spec into copies made with the copy constructor,
 * each given its matched text through setText.
 */
package com.calnelor.baselib.span;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.regex.Pattern;

public class LinkSpec {
    /**
     * This is also the fallback StyledLinkSpan uses when the theme gives no colour, and the value
     * it compares the resolved highlight colour against.
     */
    public static final int defaultColor = Color.parseColor("#AF554C");

    /**
     * 必须有；所有要设置Link的文字
     */
    public String text;
    /**
     * 可选；会统一加到pattern的文字前
     */
    public String prefix;
    /**
     * 可选；会统一加到pattern的文字后
     */
    public String suffix;
    /**
     * 用于将text作为正则表达式解析
     */
    public Pattern pattern;
    /**
     * 一般link的点击事件
     */
    public OnClickListener clickListener;
    /**
     * 长按事件
     */
    public OnLongClickListener longClickListener;
    /**
     * Link的文字颜色
     */
    public int linkColor;
    /**
     * Link的点击后颜色
     */
    public int highlightTextColor;
    /**
     * Link点击后背景的透明度（0~1）
     */
    public float bgAlpha = 0f;
    /**
     * Link文字是否带下划线
     */
    public boolean underline;

    /**
     * Applied as fake bold on the paint, not as a bold typeface.
     */
    public boolean bold;
    /**
     * 字体
     */
    public Typeface typeface;

    public LinkSpec(String text) {
        this.text = text;
        this.pattern = null;
    }

    /**
     * Listener and Typeface objects are shared with the source, not copied.
     */
    public LinkSpec(LinkSpec spec) {
        this.text = spec.text;
        this.prefix = spec.prefix;
        this.suffix = spec.suffix;
        this.pattern = spec.pattern;
        this.clickListener = spec.clickListener;
        this.longClickListener = spec.longClickListener;
        this.linkColor = spec.linkColor;
        this.highlightTextColor = spec.highlightTextColor;
        this.bgAlpha = spec.bgAlpha;
        this.underline = spec.underline;
        this.bold = spec.bold;
        this.typeface = spec.typeface;
    }

    /**
     * link被点击时的事件监听器
     */
    public interface OnClickListener {
        void onClick(String clickedText);
    }

    /**
     * 长按事件的监听器
     */
    public interface OnLongClickListener {
        void onLongClick(String clickedText);
    }

    /**
     * 清除监听器
     */
    public void clearListeners() {
        longClickListener = null;
        clickListener = null;
    }

    /**
     * 设置clickListener
     */
    public LinkSpec setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /**
     * Clearing pattern makes the spec literal, so expanded copies are never expanded again.
     */
    public LinkSpec setText(String text) {
        this.text = text;
        this.pattern = null;
        return this;
    }
}
