/*
 * Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi, not served on Maven Central): a share request to a friend (scene 0) or to the friends' circle (scene 1).
 */
package com.alipay.share.sdk.openapi;

import android.os.Bundle;

public class SendMessageToZFB {
    public static class Req extends BaseReq {
        public APMediaMessage message;
        public int scene;

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("ap_scene", scene);
            if (message != null) {
                bundle.putString("ap_title", message.title);
                bundle.putString("ap_description", message.description);
                bundle.putByteArray("ap_thumb", message.thumbData);
                bundle.putString("ap_thumb_url", message.thumbUrl);
                if (message.mediaObject != null) {
                    bundle.putString("ap_media_type", message.mediaObject.getClass().getSimpleName());
                    bundle.putString("ap_media_url", message.mediaObject.url());
                }
            }
        }
    }
}
