/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk, not served on Maven Central): the base of a
 * request the app hands to WeChat. toBundle puts the fields into the intent that goes to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    public void toBundle(Bundle bundle) {
        bundle.putString("wx_transaction", transaction);
    }
}
