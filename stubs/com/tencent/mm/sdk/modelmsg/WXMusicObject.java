/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk): a shared piece of music, by its address.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;

    @Override
    public String url() {
        return musicUrl;
    }
}
