/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk): a shared web page, by its address.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    @Override
    public String url() {
        return webpageUrl;
    }
}
