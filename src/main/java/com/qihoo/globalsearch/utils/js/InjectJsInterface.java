/*
 * Registers JavaScript bridge objects on an MWebView. JsNode pairs each bridge with the window
 * name scripts use, and with either a shared instance or a class to instantiate. injectAll walks
 * every node and skips those that yield no object or are disabled. The rest get the context and
 * the inner WebView before being added under their name.
 */
package com.qihoo.globalsearch.utils.js;

import android.content.Context;

import com.qihoo.globalsearch.card.preview.MWebView;

import java.lang.reflect.Constructor;

import unnamed.BridgeObject;
import unnamed.LocationBridge;

public class InjectJsInterface {
    /**
     * 将所有可用的JsNode对象注入MWebView
     *
     * @param mWebView 需要注入JS的MWebview
     *
     * @return MWebView为空时返回false，否则返回true
     */
    public static boolean injectAll(Context context, MWebView mWebView){
        if (mWebView == null){
            return false;
        }
        // A node whose object cannot be obtained or is disabled is skipped silently, and the
        // method still returns true.
        for (JsNode node : JsNode.values()){
            BridgeObject bridgeObject = node.GetObject();
            if (bridgeObject != null){
                if(bridgeObject.isEnabled()){
                    bridgeObject.setContext(context);
                    bridgeObject.setWebView(mWebView.getWebview());
                    // Android exposes the object to page scripts as a global of this name, such as
                    // window.position for JS_LOCATION.
                    mWebView.addJavascriptInterface(bridgeObject, node.name);
                }

            }
        }
        return true;
    }

    /**
     * 枚举所有的JS bridge对象及JS对应的window变量名
     */
    public enum JsNode {
            /**
             * Passes the singleton and no class, so every injection reuses one LocationBridge.
             */
            JS_LOCATION("position", LocationBridge.getInstance(), null);

        /**
         * A shared instance wins; otherwise each call builds a new object through the public
         * no-argument constructor, and any reflection failure gives null.
         */
        public BridgeObject GetObject(){
            if (this.bridge != null){
                return this.bridge;
            } else if (this.bridgeClass != null) {
                try {
                    Constructor<? extends BridgeObject> constructor = this.bridgeClass.getConstructor();
                    if (constructor != null){
                        return constructor.newInstance();
                    }
                } catch (Exception ignore) {
                    return null;
                }
            }
            return null;
        }
        private String name;
        private BridgeObject bridge;
        private Class<? extends BridgeObject> bridgeClass;
        JsNode(String name, BridgeObject bridge, Class<? extends BridgeObject> bridgeClass){
            this.name = name;
            this.bridge = bridge;
            this.bridgeClass = bridgeClass;
        }
    }
}
