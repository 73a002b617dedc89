/*
 * Runs a login on a worker thread and reports the outcome to a LoginListener on the Looper's
 * thread. login checks the network state and the inputs on the caller's thread and posts an
 * immediate failure if a check fails; otherwise it starts a thread that runs doLogin. doLogin
 * sends a LoginRequest through ApiCaller, parses a LoginResponse and maps its errno to a message
 * code. On success it resolves the q/t tokens from the cookies or the user object, and sendResult
 * posts a LoginResult. Every outcome reaches the listener through LoginHandler.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo360.accounts.api.http.HttpRequestException;

import com.dalrira.cardmanagerutil.NetworkUtils;

import java.io.IOException;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

public class LoginTask {
    /**
     * Holds the cookies from the most recent call that reached the success branch of doLogin; it
     * is written on the worker thread.
     */
    private Map<String, String> cookies;
    private final LoginListener listener;
    private final LoginHandler handler;
    private final Context context;
    private final ApiClient source;

    public LoginTask(Context ctx, ApiClient source, Looper looper, LoginListener listener) {
        this.context = ctx;
        this.source = source;
        this.handler = new LoginHandler(looper);
        this.listener = listener;
        // The listener is checked after assignment, so a null listener makes construction throw
        // NullPointerException.
        if (this.listener == null) {
            throw new NullPointerException("listener is Null!");
        }
    }

    public final void login(final String usr, final String pwd, final String scode, final String ucode, final boolean needKcGuide, final String head_type) {
        // usr is trimmed before the emptiness check, so an all-blank name counts as empty. A null
        // usr throws NullPointerException here.
        final String name = usr.trim();
        if (!NetworkUtils.isConnected(this.context)) {
            // Failures found by the pre-checks are posted rather than sent to the listener
            // directly, so the listener still runs on the Looper's thread.
            this.handler.obtainMessage(LoginTask.LoginHandler.MSG_LOGIN_FAILED, 10001, 20100).sendToTarget();
        } else if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(head_type)) {
            this.handler.obtainMessage(LoginTask.LoginHandler.MSG_LOGIN_FAILED, 10002, 20015).sendToTarget();
        } else if ((scode == null || "".equals(scode)) && ucode != null && !ucode.equals("")) {
            this.handler.obtainMessage(LoginTask.LoginHandler.MSG_LOGIN_FAILED, 20016, 0).sendToTarget();
        } else if (!ApiEnvironment.isReady()) {
            if (this.listener != null) {
                this.handler.obtainMessage(LoginTask.LoginHandler.MSG_LOGIN_FAILED, 10002, 20012).sendToTarget();
            }
        } else {
            // Each call starts a new thread. Logins running at the same time share the cookies
            // field.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        LoginTask.this.doLogin(name, pwd, scode, ucode, needKcGuide, head_type);
                    } catch (Throwable t) {
                        // An HttpRequestException keeps its own error code as arg2, unless its
                        // cause is an SSLException; that case is reported as 20017 with the SSL
                        // message.
                        if (t instanceof HttpRequestException) {
                            HttpRequestException err = (HttpRequestException) t;
                            int errorNo = err.getErrorCode();
                            Throwable thr = err.getCause();
                            if (thr instanceof SSLException) {
                                LoginTask.this.handler.obtainMessage(LoginTask.LoginHandler.MSG_LOGIN_FAILED, 10001, 20017, thr.getMessage()).sendToTarget();
                                return;
                            }
                            LoginTask.this.handler.obtainMessage(LoginTask.LoginHandler.MSG_LOGIN_FAILED, 10001, errorNo, thr != null ? thr.getMessage() : null).sendToTarget();
                            return;
                        }
                        // Any other throwable, including runtime errors from doLogin, is reported
                        // with arg2 20106 and its message as obj.
                        LoginTask.this.handler.obtainMessage(LoginTask.LoginHandler.MSG_LOGIN_FAILED, 10001, 20106, t.getMessage()).sendToTarget();
                    }
                }
            }).start();
        }
    }

    @SuppressLint({"HandlerLeak"})
    class LoginHandler extends Handler {
        // A failure message carries an error type in arg1 and an error code in arg2. Its obj is an
        // ErrorResponse, a message string or null.
        private static final int MSG_LOGIN_FAILED = 1;

        LoginHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    LoginTask.this.listener.onLoginSuccess((LoginResult) msg.obj);
                    break;
                case MSG_LOGIN_FAILED:
                    // Server errors arrive as the ErrorResponse itself, and its message and detail
                    // are forwarded. Local failures carry a String or null.
                    if (msg.obj instanceof ErrorResponse) {
                        ErrorResponse err = (ErrorResponse) msg.obj;
                        LoginTask.this.listener.onFailure(msg.arg1, msg.arg2, err.errorMsg, err.errorDetail);
                        break;
                    }
                    LoginTask.this.listener.onFailure(msg.arg1, msg.arg2, (String) msg.obj, null);
                    break;
                case 11:
                    LoginTask.this.listener.onNeedCaptcha();
                    break;
                case 12:
                    LoginTask.this.listener.onNeedVerify();
                    break;
                case 13:
                    // obj is the response's errdetail object, from which loginEmail and
                    // mailHostUrl are read.
                    JSONObject jObject = (JSONObject) msg.obj;
                    LoginTask.this.listener.onEmailHint(jObject.optString("loginEmail"), jObject.optString("mailHostUrl"));
                    break;
                case 14:
                    // Uses the response's numeric errno, because this message carries no arg1 or
                    // arg2.
                    ErrorResponse err2 = (ErrorResponse) msg.obj;
                    LoginTask.this.listener.onErrorDetail(err2.errorNo, err2.errorMsg, err2.errorDetail);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Runs on the worker thread. It performs the HTTP call and posts one handler message for the
     * reply, or throws so that the catch block in login reports the error.
     */
    private void doLogin(String usr, String pwd, String scode, String ucode, boolean needKcGuide, String head_type) throws IOException, HttpRequestException {
        CaptchaCode code = null;
        // Captcha values are attached only when both are non-empty, which keeps the CaptchaCode
        // constructor from throwing.
        if (!TextUtils.isEmpty(scode) && !TextUtils.isEmpty(ucode)) {
            code = new CaptchaCode(scode, ucode);
        }
        LoginRequest request = new LoginRequest(this.context, this.source, code, usr, pwd, needKcGuide, head_type);
        ApiCaller caller = new ApiCaller(this.context, request);
        String result = caller.call();
        // An empty body and an unparsable body are both reported as type 10002, code 20001.
        if (TextUtils.isEmpty(result)) {
            this.handler.obtainMessage(LoginTask.LoginHandler.MSG_LOGIN_FAILED, 10002, 20001, null).sendToTarget();
            return;
        }
        LoginResponse response = new LoginResponse();
        if (!response.parse(result)) {
            this.handler.obtainMessage(LoginTask.LoginHandler.MSG_LOGIN_FAILED, 10002, 20001, null).sendToTarget();
        } else if (response.errorNo == 5010) {
            this.handler.obtainMessage(11).sendToTarget();
        } else if (response.errorNo == 5011) {
            this.handler.obtainMessage(12).sendToTarget();
        } else if (response.errorNo == 20000 || response.errorNo == 20005) {
            this.handler.obtainMessage(13, response.errorDetail).sendToTarget();
        } else if (response.errorNo == 155000) {
            this.handler.obtainMessage(14, response).sendToTarget();
        } else if (response.errorNo != 0) {
            this.handler.obtainMessage(LoginTask.LoginHandler.MSG_LOGIN_FAILED, 10000, response.errorNo, response).sendToTarget();
        } else if (response.user == null) {
            this.handler.obtainMessage(LoginTask.LoginHandler.MSG_LOGIN_FAILED, 10002, 20001, null).sendToTarget();
        } else {
            // Cookies are read from the same ApiCaller after the call, and a null map is reported
            // as failure 20002.
            this.cookies = caller.getCookies();
            if (this.cookies == null) {
                this.handler.obtainMessage(LoginTask.LoginHandler.MSG_LOGIN_FAILED, 10002, 20002, null).sendToTarget();
                return;
            }
            String q1 = "";
            if (this.cookies != null && this.cookies.containsKey("Q")) {
                q1 = this.cookies.get("Q");
            }
            String t1 = "";
            if (this.cookies != null && this.cookies.containsKey("T")) {
                t1 = this.cookies.get("T");
            }
            // Cookie tokens take priority: when both the Q and T cookies are non-empty, they
            // overwrite user.q and user.t. Otherwise the user object's own q and t must both be
            // non-empty. Example: cookies with Q but no T fall back to the JSON values, and if
            // user.t is empty the login fails with 20002.
            if (TextUtils.isEmpty(q1) || TextUtils.isEmpty(t1)) {
                String q2 = response.user.q;
                String t2 = response.user.t;
                if (TextUtils.isEmpty(q2) || TextUtils.isEmpty(t2)) {
                    this.handler.obtainMessage(LoginTask.LoginHandler.MSG_LOGIN_FAILED, 10002, 20002, null).sendToTarget();
                    return;
                }
            } else {
                response.user.q = q1;
                response.user.t = t1;
            }
            sendResult(usr, response);
        }
    }

    /**
     * Copies the parsed user fields into a LoginResult and posts it as message 0. A headFlag of 0
     * gives avatarFlag false; any other value gives true.
     */
    private final void sendResult(String usr, LoginResponse response) {
        LoginResult result = new LoginResult();
        result.uid = response.user.qid;
        result.username = response.user.userName;
        result.loginEmail = response.user.loginEmail;
        result.qToken = response.user.q;
        result.tToken = response.user.t;
        result.nickname = response.user.nickname;
        result.avatarFlag = response.user.headFlag != 0;
        result.avatarUrl = response.user.headPic;
        result.secPhoneZone = response.user.secMobile.zone;
        result.secPhoneNumber = response.user.secMobile.number;
        result.secEmail = response.user.secEmail;
        result.rawJson = response.user.rawJson;
        this.handler.obtainMessage(0, result).sendToTarget();
    }
}
