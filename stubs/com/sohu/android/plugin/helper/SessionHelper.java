/*
 * Stand-in for the news plugin SDK (com.sohu.android.plugin, not served on Maven Central): the SDK's session id, made once per process.
 */
package com.sohu.android.plugin.helper;

import android.content.Context;

import java.util.UUID;

public class SessionHelper {
    private static SessionHelper instance;
    private final String sid = UUID.randomUUID().toString();

    public static synchronized SessionHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SessionHelper();
        }
        return instance;
    }

    public String getSid() {
        return sid;
    }
}
