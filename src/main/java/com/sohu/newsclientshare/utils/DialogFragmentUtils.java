package com.sohu.newsclientshare.utils;

import android.app.Activity;

import android.view.View;

import java.util.List;

/** Shows the common dialogs. */
public class DialogFragmentUtils {

    /** A bottom dialog with a title, a grid of icons and a close button. */
    public static CommonDialogFragment showIconGridDialog(Activity activity, int titleRes, int closeIconRes,
            View.OnClickListener closeListener, List<LayerEntity> icons) {
        CommonDialogFragment dialog = CommonDialogFragment.newInstance()
                .setType(CommonDialogFragment.TYPE_LOGIN_OR_SHARE | CommonDialogFragment.GRAVITY_BOTTOM
                        | CommonDialogFragment.BUTTON_IMAGE)
                .setDialogTitle(activity.getString(titleRes)).setImageNegative(closeIconRes)
                .setNegativeListener(closeListener).setIconGrid(icons);
        dialog.show(activity.getFragmentManager(), CommonDialogFragment.class.getName());
        return dialog;
    }
}
