package com.sohu.newsclientshare.utils;

import android.view.View;

/** One icon of a dialog's grid: the share type, its title, its icon and the tap handler. */
public class LayerEntity {
    public int type;
    public String title;
    public int titleRes;
    public int iconRes;
    public View.OnClickListener clickListener;
}
