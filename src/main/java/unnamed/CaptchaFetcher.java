/*
 * Downloads a captcha image on a background task and delivers the result to a CaptchaCallback on
 * the thread of the given Looper. requestCaptcha builds a CaptchaRequest and asks the download
 * task to keep the "sc" response header. On success it packs the image bytes and that header into
 * a Captcha. Success and failure are both posted as messages to CaptchaHandler, whose
 * handleMessage calls the callback.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

public class CaptchaFetcher {
    private final CaptchaCallback callback;
    private final CaptchaHandler handler;
    private final Context context;
    private final ApiClient source;

    public CaptchaFetcher(Context ctx, ApiClient source, Looper looper, CaptchaCallback cb) {
        this.context = ctx;
        this.source = source;
        this.handler = new CaptchaHandler(looper);
        this.callback = cb;
    }

    public final void requestCaptcha() {
        CaptchaRequest request = new CaptchaRequest(this.context, this.source);
        // Names the response header whose value is later read back through getHeaders() as the
        // captcha token.
        ArrayList<String> keys = new ArrayList<String>();
        keys.add("sc");
        new HttpDownloadTask(this.context, null, request, keys) {
            @Override
            protected void onDownloaded(byte[] content) {
                Captcha captcha = new Captcha();
                captcha.imageData = content;
                captcha.token = getHeaders().get("sc");
                // Posting through the handler moves the callback call off the download task and
                // onto the Looper's thread.
                CaptchaFetcher.this.handler.obtainMessage(CaptchaHandler.MSG_CAPTCHA_FETCHED, captcha).sendToTarget();
            }

            @Override
            public void onFailed(int errorCode) {
                // The failure message has what 1, arg1 10000 and arg2 the task's error code; the
                // handler forwards only arg2 to onError.
                CaptchaFetcher.this.handler.obtainMessage(1, 10000, errorCode).sendToTarget();
            }
        }.execute(new Void[0]);
    }

    class CaptchaHandler extends Handler {
        public static final int MSG_CAPTCHA_FETCHED = 0;

        CaptchaHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CAPTCHA_FETCHED:
                    CaptchaFetcher.this.callback.onSuccess((Captcha) msg.obj);
                    break;
                case 1:
                    CaptchaFetcher.this.callback.onError(msg.arg2);
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
