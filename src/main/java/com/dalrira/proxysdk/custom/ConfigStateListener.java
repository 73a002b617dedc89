package com.dalrira.proxysdk.custom;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrira.configcenter.proxy.internal.IConfigStateListener;

/*Receives config changes from the config service.
 *
 * Changes are delivered on the looper given at construction, or directly on the
 * binder thread when no looper is available.
 */
public class ConfigStateListener {
    private Handler handler;

    IConfigStateListener stateListenerStub = new IConfigStateListener.Stub() {
        @Override
        public void onConfigChanged(Bundle changes) {
            if (null != handler) {
                Message.obtain(handler, 0, 0, 0, changes).sendToTarget();
            } else {
                ConfigStateListener.this.onConfigChanged(changes);
            }


        }

        @Override
        public Bundle getNewFilterInfo() {
            return ConfigStateListener.this.getNewFilterInfo();
        }
    };

    public ConfigStateListener() {
        this(Looper.myLooper());
    }

    public ConfigStateListener(Looper looper) {
        if (null != looper) {
            handler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    onConfigChanged((Bundle) msg.obj);
                }
            };
        }
    }

    public Bundle getNewFilterInfo() {
        return null;
    }
    public void onConfigChanged(Bundle changes) {}
}
