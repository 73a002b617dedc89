package com.sohu.newsclientshare.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** Sets a view's colours and images from the given context's resources. */
public class ThemeSettingsHelper {
    public static void setTextViewColor(Context context, TextView view, int colorRes) {
        view.setTextColor(context.getResources().getColorStateList(colorRes, null));
    }

    public static void setButtonColor(Context context, TextView button, int colorRes) {
        setTextViewColor(context, button, colorRes);
    }

    public static void setImageViewSrc(Context context, ImageView view, int drawableRes) {
        view.setImageDrawable(context.getDrawable(drawableRes));
    }

    public static void setViewBackgroud(Context context, View view, int drawableRes) {
        if (view != null) {
            view.setBackground(context.getDrawable(drawableRes));
        }
    }

    public static void setViewBackgroudColor(Context context, View view, int colorRes) {
        view.setBackgroundColor(context.getColor(colorRes));
    }
}
