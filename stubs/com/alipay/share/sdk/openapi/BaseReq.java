/*
 * Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi, not served on Maven Central): the base of a request the app hands to Alipay.
 */
package com.alipay.share.sdk.openapi;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    public void toBundle(Bundle bundle) {
        bundle.putString("ap_transaction", transaction);
    }
}
