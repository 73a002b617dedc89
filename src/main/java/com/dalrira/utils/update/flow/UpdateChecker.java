/*
 * Base flow node for the step that fetches the latest version information. It registers under
 * FLOW_NODE_UPDATE_CHECKER and keeps the context for subclasses.
 */
package com.dalrira.utils.update.flow;

import android.content.Context;

import com.dalrira.utils.update.compon.Constants;
import com.dalrira.utils.update.compon.UpdateFlow;

/**
 * 获取当前最新版本信息
 */
public abstract class UpdateChecker extends UpdateFlow {
    public static final int STATUS_ERROR = 0;
    public static final int STATUS_LATEST_VER = 1;
    public static final int STATUS_UPDATING = 2;

    protected Context mContext;

    public UpdateChecker(Context context) {
        super(Constants.FLOW_NODE_UPDATE_CHECKER);
        mContext = context;
    }
}
