package com.sohu.newsclientshare.core.inter;

import android.widget.BaseAdapter;

/** The adapter of a list dialog. */
public abstract class DialogListAdapter extends BaseAdapter {
}
