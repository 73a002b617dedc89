/*
 * Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi, not served on Maven Central): Alipay's answer, read from the intent that Alipay sends back to the app's entry activity.
 */
package com.alipay.share.sdk.openapi;

import android.os.Bundle;

public class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("ap_errcode");
        errStr = bundle.getString("ap_errstr");
        transaction = bundle.getString("ap_transaction");
    }
}
