/*
 * Abstract base for the download step of the update flow: it registers under the download node
 * constant and keeps the Context for subclasses.
 */
package com.dalrira.utils.update.flow;

import android.content.Context;

import com.dalrira.utils.update.compon.Constants;
import com.dalrira.utils.update.compon.UpdateFlow;

public abstract class ApkDownloader extends UpdateFlow {

    protected Context mContext;

    public ApkDownloader(Context context) {
        super(Constants.FLOW_NODE_APK_DOWNLOADER);
        mContext = context;
    }

}
