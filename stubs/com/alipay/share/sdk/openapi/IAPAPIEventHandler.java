/*
 * Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi, not served on Maven Central): receives what Alipay sends back.
 */
package com.alipay.share.sdk.openapi;

public interface IAPAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
