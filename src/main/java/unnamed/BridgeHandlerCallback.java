package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.WindowManager;

import com.dalrira.cardhostsdk.R;
import com.dalrira.cardhostsdk.model.CardModel;
import com.dalrira.cardmanager.cmengraft.bridge.BridgeBinder;
import com.dalrira.cardmanager.overlay.IBridgeOverlayCallback;

import java.util.Map;

/**
 * Handles, on the main thread, what a remote host asks of the bridge overlay (BridgeBinder's
 * messages): 101 attaches a card window on the host's window token, 0 and 111 take it down,
 * 106 to 108 pass enter, leave and sliding to the card host, 109 sends a screenshot back, and
 * 112 to 118 pass on the host activity's lifecycle.
 */
public class BridgeHandlerCallback implements Handler.Callback {
    private final BridgeBinder binder;
    private final Bundle metaData;
    private OverlayActivity window;

    public BridgeHandlerCallback(BridgeBinder binder, Bundle metaData) {
        this.binder = binder;
        this.metaData = metaData;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                attach((Map) msg.obj);
                break;
            case 0:
            case 111:
                detach();
                break;
            case 106:
                CardHostProxy.notifyHost("enter");
                break;
            case 107:
                CardHostProxy.notifyHost("leave");
                break;
            case 108:
                CardHostProxy.notifyHost(Boolean.TRUE.equals(msg.obj) ? "slide_start" : "slide_end");
                break;
            case 109:
                sendScreenShot();
                break;
            case 112:
                CardModel.getInstance().onActivityCreated((Bundle) msg.obj);
                break;
            case 113:
                CardModel.getInstance().onActivityStarted();
                break;
            case 114:
                CardModel.getInstance().onActivityResumed();
                break;
            case 115:
                CardModel.getInstance().onActivityPaused();
                break;
            case 116:
                CardModel.getInstance().onActivityStopped();
                break;
            case 117:
                CardModel.getInstance().onActivitySaveInstanceState((Bundle) msg.obj);
                break;
            case 118:
                CardModel.getInstance().onActivityDestroyed();
                break;
            default:
                Logger3.debug("BridgeHandler", "message " + msg.what + ", meta " + metaData);
                break;
        }
        return true;
    }

    private void attach(Map map) {
        Context context = (Context) map.get("context");
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) map.get("params");
        if (context == null || params == null) {
            return;
        }
        detach();
        IBinder token = params.token;
        window = new OverlayActivity(context, R.style.Theme_HighContrastQpModuleLotic, R.style.Theme_SearchNowOverlayDialog);
        window.window.setWindowManager(null, token, "bridge", true);
        window.windowManager = window.window.getWindowManager();
        params.type = WindowManager.LayoutParams.TYPE_DRAWN_APPLICATION;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.window.setAttributes(params);
        View decor = window.window.getDecorView();
        CardHostProxy.registerHost(context, decor);
        try {
            window.windowManager.addView(decor, window.window.getAttributes());
        } catch (Exception e) {
            Logger3.error("BridgeHandler", "attach failed: " + e);
        }
        window.contentView = decor;
    }

    private void detach() {
        if (window == null) {
            return;
        }
        try {
            window.windowManager.removeView(window.window.getDecorView());
        } catch (Exception e) {
            Logger3.error("BridgeHandler", "detach failed: " + e);
        }
        window.window.setCallback(null);
        window = null;
    }

    private void sendScreenShot() {
        IBridgeOverlayCallback callback = binder.getClientCallback();
        if (window == null || callback == null) {
            return;
        }
        View decor = window.window.getDecorView();
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try {
            callback.transferScreenShot(bitmap);
        } catch (RemoteException e) {
            Logger3.error("BridgeHandler", "screenshot not sent: " + e);
        }
    }
}
