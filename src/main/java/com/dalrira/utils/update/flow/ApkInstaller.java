/*
 * Abstract base for the install step of the update flow: it registers under the installer node
 * constant and keeps the Context for subclasses.
 */
package com.dalrira.utils.update.flow;

import android.content.Context;

import com.dalrira.utils.update.compon.Constants;
import com.dalrira.utils.update.compon.UpdateFlow;

public abstract class ApkInstaller extends UpdateFlow{

    protected Context mContext;

    public ApkInstaller(Context context){
        super(Constants.FLOW_NODE_APK_INSTALLER);
        mContext = context;
    }
}
