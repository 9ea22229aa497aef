/*
 * Draws a link in the colours and style of its LinkSpec and passes clicks and long clicks to the
 * spec's listeners with its text. Colours are fixed at construction, and a zero colour in the spec
 * is read from the theme's linkBuilderStyle. At draw time, the pressed flag set by the touch
 * handling chooses between the link colour and the highlight colour.
 */
package com.calnelor.baselib.span;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;

import com.calnelor.baselib.R;

public class StyledLinkSpan extends ClickableLinkSpan {
    private Context context;

    private LinkSpec spec; //为了接到点击的回调
    private int linkColor;
    private int highlightColor;

    public StyledLinkSpan(Context context, LinkSpec spec) {
        this.context = context;
        this.spec = spec;
        applyStyle();
    }

    private int resolveColor(Context context, int resId) {
        TypedArray typedArray = obtainStyledArray(context, R.attr.linkBuilderStyle, R.styleable.LinkBuilder);
        // Falls back to LinkSpec.defaultColor when the style lacks the attribute; the TypedArray
        // is recycled once the value is read.
        int color = typedArray.getColor(resId, LinkSpec.defaultColor);
        typedArray.recycle();

        return color;
    }

    private void applyStyle() {
        if (spec.linkColor == 0) {
            linkColor = resolveColor(context, R.styleable.LinkBuilder_defaultLinkColor);
        } else {
            linkColor = spec.linkColor;
        }

        if (spec.highlightTextColor == 0) {
            highlightColor = resolveColor(context, R.styleable.LinkBuilder_defaultTextColorOfHighlightedLink);
            // A resolved highlight equal to the default colour counts as unset, so pressed text
            // keeps the link colour.
            if (highlightColor == LinkSpec.defaultColor) {
                highlightColor = linkColor;
            }
        } else {
            highlightColor = spec.highlightTextColor;
        }
    }

    private TypedArray obtainStyledArray(Context context, int styleAttr, int[] attrs) {
        TypedValue styleValue = new TypedValue();
        context.getTheme().resolveAttribute(styleAttr, styleValue, true);
        return context.obtainStyledAttributes(styleValue.resourceId, attrs);
    }

    @Override
    public void onLongClick(View widget) {

        if (spec != null && spec.longClickListener != null && spec.text != null) {
            spec.longClickListener.onLongClick(spec.text);
        }

        super.onLongClick(widget);
    }

    public int withAlpha(int color, float ratio) {
        // Scales only the alpha channel: alpha 255 with ratio 0.4 gives 102, and ratio 0 gives a
        // fully transparent colour.
        return Color.argb(Math.round(Color.alpha(color) * ratio), Color.red(color), Color.green(color),
                Color.blue(color));
    }

    @Override
    public void onClick(View widget) {
        // The listener runs first; super then schedules the press guard to be cleared.
        if (spec != null && spec.clickListener != null && spec.text != null) {
            spec.clickListener.onClick(spec.text);
        }

        super.onClick(widget);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);

        ds.setUnderlineText(spec.underline);
        ds.setFakeBoldText(spec.bold);
        ds.setColor(pressed ? highlightColor : linkColor);
        // The pressed background is the link colour faded by bgAlpha; the default of 0 leaves no
        // visible background.
        ds.bgColor = pressed ? withAlpha(linkColor, spec.bgAlpha) : 0;

        if (spec.typeface != null) {
            ds.setTypeface(spec.typeface);
        }
    }
}
