/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk): a share request to a chat (session) or to
 * the timeline, and WeChat's answer to it.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;
        public WXMediaMessage message;
        public int scene;

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("wx_scene", scene);
            if (message != null) {
                message.toBundle(bundle);
            }
        }
    }

    public static class Resp extends BaseResp {
    }
}
