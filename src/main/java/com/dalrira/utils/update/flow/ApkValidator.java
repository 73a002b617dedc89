/*
 * Abstract base for the validation step of the update flow: it registers under the validator node
 * constant and keeps the Context for subclasses.
 */
package com.dalrira.utils.update.flow;

import android.content.Context;

import com.dalrira.utils.update.compon.Constants;
import com.dalrira.utils.update.compon.UpdateFlow;

public abstract class ApkValidator extends UpdateFlow{

    protected Context mContext;

    public ApkValidator(Context context){
        super(Constants.FLOW_NODE_APK_VALIDATOR);
        mContext = context;
    }
}
