/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk): a shared video, by its address.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;

    @Override
    public String url() {
        return videoUrl;
    }
}
