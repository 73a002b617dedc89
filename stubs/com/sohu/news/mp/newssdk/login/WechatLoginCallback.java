/*
 * Stand-in for the news plugin SDK (not served on Maven Central): the news SDK's callback for a WeChat sign-in result.
 */
package com.sohu.news.mp.newssdk.login;

public interface WechatLoginCallback {
    void onWechatLoginCallback(String result);
}
