/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk): the message of a share request.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    void toBundle(Bundle bundle) {
        bundle.putString("wx_title", title);
        bundle.putString("wx_description", description);
        bundle.putByteArray("wx_thumb", thumbData);
        if (mediaObject != null) {
            bundle.putString("wx_media_type", mediaObject.getClass().getSimpleName());
            bundle.putString("wx_media_url", mediaObject.url());
        }
    }

    /** What a share carries: a web page, an image, music or a video. */
    public interface IMediaObject {
        String url();
    }
}
