/*
 * Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi, not served on Maven Central): the message of a share request.
 */
package com.alipay.share.sdk.openapi;

public class APMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public String thumbUrl;
    public IMediaObject mediaObject;

    /** What a share carries: a web page or an image. */
    public interface IMediaObject {
        String url();
    }
}
