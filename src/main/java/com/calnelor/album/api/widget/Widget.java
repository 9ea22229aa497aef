/*
 * Holds the album screen's title color, button color and button style as ColorStateLists, built
 * through WidgetBuilder and passed between components as a Parcelable. Each builder setter turns a
 * start and end color pair into a state list through ColorUtils. The private constructor fills any
 * field left null with defaults read from the album color resources, using the builder's Context.
 * createDefault sets the same pairs that the constructor would fall back to, so it gives the same
 * colors as builder(context).build(). ButtonStyle follows the same builder-and-parcel pattern for
 * a single color.
 */
package com.calnelor.album.api.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.calnelor.album.R;
import com.calnelor.album.util.ColorUtils;

public class Widget implements Parcelable {

    private Context context;

    private ColorStateList titleColor;
    private ColorStateList buttonColor;
    private ButtonStyle buttonStyle;

    /**
     * Resolves a color resource through the stored context, so it works only after context has
     * been assigned, as in the builder constructor.
     */
    private int getColor(@ColorRes int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static Widget createDefault(Context context) {
        WidgetBuilder widgetBuilder = Widget.builder(context);

        widgetBuilder.setTitleColors(
                ContextCompat.getColor(context, R.color.albumSelectorNormal),
                ContextCompat.getColor(context, R.color.albumColorPrimary));

        widgetBuilder.setButtonColors(
                ContextCompat.getColor(context, R.color.albumSelectorNormal),
                ContextCompat.getColor(context, R.color.albumColorPrimary));

        ButtonStyle.ButtonStyleBuilder buttonStyleBuilder = ButtonStyle.builder(context);
        buttonStyleBuilder.setColors(
                ContextCompat.getColor(context, R.color.albumColorPrimary),
                ContextCompat.getColor(context, R.color.albumColorPrimaryDark));
        widgetBuilder.setButtonStyle(buttonStyleBuilder.build());

        return widgetBuilder.build();
    }

    public static WidgetBuilder builder(Context context) {
        return new WidgetBuilder(context);
    }

    private Widget(WidgetBuilder widgetBuilder) {
        // Context is assigned first because the default branches below call getColor, which reads
        // it.
        this.context = widgetBuilder.context;
        // Unset title colors fall back to albumSelectorNormal and albumColorPrimary, the same pair
        // that createDefault passes; button colors fall back the same way.
        this.titleColor = widgetBuilder.titleColors == null ? ColorUtils.createColorStateList(
                getColor(R.color.albumSelectorNormal),
                getColor(R.color.albumColorPrimary)
        ) : widgetBuilder.titleColors;
        this.buttonColor = widgetBuilder.buttonColors == null ? ColorUtils.createColorStateList(
                getColor(R.color.albumSelectorNormal),
                getColor(R.color.albumColorPrimary)
        ) : widgetBuilder.buttonColors;
        // Without a style, a ButtonStyle with its own default colors is built from the same
        // context.
        this.buttonStyle = widgetBuilder.buttonStyle == null ? ButtonStyle.builder(context).build() : widgetBuilder.buttonStyle;
    }

    public ColorStateList getButtonColor() {
        return buttonColor;
    }

    public ColorStateList getTitleColor() {
        return titleColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the three color objects are written, in this order. The Context is not parcelled,
        // so a Widget read back from a parcel has a null context.
        dest.writeParcelable(this.titleColor, flags);
        dest.writeParcelable(this.buttonColor, flags);
        dest.writeParcelable(this.buttonStyle, flags);
    }

    protected Widget(Parcel in) {
        // Reads in the same order that writeToParcel wrote: title, then button, then style.
        this.titleColor = in.readParcelable(ColorStateList.class.getClassLoader());
        this.buttonColor = in.readParcelable(ColorStateList.class.getClassLoader());
        this.buttonStyle = in.readParcelable(ButtonStyle.class.getClassLoader());
    }

    public static final Creator<Widget> CREATOR = new Creator<Widget>() {
        @Override
        public Widget createFromParcel(Parcel source) {
            return new Widget(source);
        }

        @Override
        public Widget[] newArray(int size) {
            return new Widget[size];
        }
    };

    public static class WidgetBuilder {
        private Context context;
        private ColorStateList titleColors;
        private ColorStateList buttonColors;
        private ButtonStyle buttonStyle;

        private WidgetBuilder(Context context) {
            this.context = context;
        }

        /**
         * A later call replaces an earlier one. Fields that are never set stay null and get their
         * defaults in the Widget constructor.
         */
        public WidgetBuilder setTitleColors(@ColorInt int startColor, @ColorInt int endColor) {
            this.titleColors = ColorUtils.createColorStateList(startColor, endColor);
            return this;
        }

        public WidgetBuilder setButtonColors(@ColorInt int startColor, @ColorInt int endColor) {
            this.buttonColors = ColorUtils.createColorStateList(startColor, endColor);
            return this;
        }

        public WidgetBuilder setButtonStyle(ButtonStyle buttonStyle) {
            this.buttonStyle = buttonStyle;
            return this;
        }

        public Widget build() {
            return new Widget(this);
        }
    }

    public static class ButtonStyle implements Parcelable {

        private ButtonStyle(ButtonStyleBuilder buttonStyleBuilder) {
            this.context = buttonStyleBuilder.context;
            // Falls back to albumColorPrimary and albumColorPrimaryDark, the pair that
            // createDefault sets explicitly. Context must be assigned on the line above first.
            this.color = buttonStyleBuilder.colors == null ? ColorUtils.createColorStateList(
                    ContextCompat.getColor(context, R.color.albumColorPrimary),
                    ContextCompat.getColor(context, R.color.albumColorPrimaryDark)) : buttonStyleBuilder.colors;
        }

        private Context context;
        private ColorStateList color;

        public static ButtonStyleBuilder builder(Context context) {
            return new ButtonStyleBuilder(context);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // As with Widget, only the color travels in the parcel, so context is null after
            // reading.
            dest.writeParcelable(this.color, flags);
        }

        protected ButtonStyle(Parcel in) {
            this.color = in.readParcelable(ColorStateList.class.getClassLoader());
        }

        public static final Creator<ButtonStyle> CREATOR = new Creator<ButtonStyle>() {
            @Override
            public ButtonStyle createFromParcel(Parcel source) {
                return new ButtonStyle(source);
            }

            @Override
            public ButtonStyle[] newArray(int size) {
                return new ButtonStyle[size];
            }
        };

        public static class ButtonStyleBuilder {
            private Context context;
            private ColorStateList colors;

            private ButtonStyleBuilder(Context context) {
                this.context = context;
            }
            public ButtonStyleBuilder setColors(@ColorInt int startColor, @ColorInt int endColor) {
                this.colors = ColorUtils.createColorStateList(startColor, endColor);
                return this;
            }

            public ButtonStyle build() {
                return new ButtonStyle(this);
            }

        }
    }
}
