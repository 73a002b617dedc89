/*
 * Handles login and logout for an app and stores the resulting ticket. A request goes to SsoClient
 * when the input allows sso (the default is true) and the SSO service reports version 2 or higher;
 * otherwise it goes to LocalClient. Replies come back through ResultForwarder, which passes
 * failures and cancels to the caller's listener and, for login, hands success data to
 * handleLoginResult. That method validates the ticket, saves it per appId in the composite store,
 * answers the listener, and then requests an access token from LocalBasicWsApi.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

public class TktResolver {
    private static TktResolver instance = null;
    private AccountStore provider = null;
    private LocalBasicWsApi accountService = null;

    private TktResolver(Context context) {
        provider = CompositeProvider.getInstance(context);
        accountService = new LocalBasicWsApi(context, null);
    }

    public static synchronized TktResolver getInstance(Context context) {
        if(instance == null) {
            Context ctx = context.getApplicationContext();
            instance = new TktResolver(ctx);
        }

        return instance;
    }

    public boolean isSsoEnabled(Context context, Bundle input) {
        // A missing "sso" key counts as enabled.
        final boolean isSsoEnabled = BundleIntentUtils.getBundleBooleanOrDefault(input, "sso", true);
        // Because of short-circuit evaluation, the version probe, which constructs an SsoClient,
        // runs only when the flag is true.
        return isSsoEnabled && this.isSsoVersionSupported(context, 2);
    }

    private void notifyError(String action, ErrorInfo error, RequestListener requestListener) {
        if(requestListener != null) {
            try {
                requestListener.onFailure(error);
            } catch (Throwable e) {
                UacLog.errorWithThrowable("TKTResolver", action + "[errInfo:" + error + "] callback error failed(Throwable)", e);
            }
        }

    }

    /**
     * Any exception while reading the version counts as unsupported, so requests fall back to
     * LocalClient. For example, version 1 against a required 2 returns false.
     */
    private boolean isSsoVersionSupported(Context context, int versionRequired) {
        try {
            int version = (new SsoClient(context)).getVersion();
            if(version >= versionRequired) {
                UacLog.debug("TKTResolver", "[version:" + version + "] >= [versionRequired:" + versionRequired + "] " + "sso api supported ...");
                return true;
            }

            UacLog.info("TKTResolver", "[version:" + version + "] < [versionRequired:" + versionRequired + "] " + "sso api unsupported  ...");
        } catch (Throwable e) {
            UacLog.error("TKTResolver", "[versionRequired:" + versionRequired + "] get version " + "failed(Throwable): " + e.getMessage());
        }

        return false;
    }

    private void notifyResult(String action, Bundle output, RequestListener requestListener) {
        if(requestListener != null) {
            try {
                requestListener.onSuccess(output);
            } catch (Throwable e) {
                UacLog.errorWithThrowable("TKTResolver", action + "[data:" + output + "] callback " + "result failed(Throwable)", e);
            }
        }

    }

    public void login(Context context, Bundle input, RequestListener requestListener) {
        this.loginForApp(context, input, requestListener);
    }

    public void logout(Context context, Bundle input, RequestListener requestListener) {
        try {
            boolean logoutSystemAccount = BundleIntentUtils.getBundleBoolean(input, "is_logout＿system_account", false);
            // Logout goes through SSO only when the caller asks to log out the system account and
            // sso is enabled. Otherwise it is a local logout. Both paths use the base forwarder,
            // which passes the reply straight through.
            if(logoutSystemAccount && this.isSsoEnabled(context, input)) {
                SsoClient ssoClient = new SsoClient(context);
                ssoClient.invoke("logout", input, new TktResolver.ResultForwarder("logout", requestListener));
            } else {
                LocalClient localClient = new LocalClient(context);
                localClient.invoke("logout", input, new TktResolver.ResultForwarder("logout", requestListener));
            }
        } catch (Throwable e) {
            UacLog.errorWithThrowable("TKTResolver", "[input:" + input + "] logout failed(Throwable)", e);
            // Error code 2 marks an unexpected Throwable here and in ResultForwarder.
            this.notifyError("logout", new ErrorInfo(2), requestListener);
        }

    }

    private void loginForApp(Context context, Bundle input, final RequestListener requestListener) {
        try {
            if(this.isSsoEnabled(context, input)) {
                SsoClient ssoClient = new SsoClient(context);
                // The anonymous forwarders override handleResult so that a successful login is
                // stored and answered by handleLoginResult instead of being passed straight to the
                // caller.
                ssoClient.invoke("login4app", input, new TktResolver.ResultForwarder("login4app", requestListener) {
                    @Override
                    protected void handleResult(Bundle data) {
                        TktResolver.this.handleLoginResult("login4app", input, data, requestListener);
                    }
                });
            } else {
                LocalClient localClient = new LocalClient(context);
                localClient.invoke("login4app", input, new TktResolver.ResultForwarder("login4app", requestListener) {
                    @Override
                    protected void handleResult(Bundle data) {
                        BundleIntentUtils.copyBundleValue(data, input, "appId");
                        TktResolver.this.handleLoginResult("login4app", input, data, requestListener);
                    }
                });
            }
        } catch (Throwable e) {
            UacLog.errorWithThrowable("TKTResolver", "[input:" + input + "] login4app failed(Throwable)", e);
            this.notifyError("login4app", new ErrorInfo(2), requestListener);
        }

    }

    /**
     * Takes the ticket fields from the reply Bundle and picks a result code. The code is 4013 when
     * the ticket fails TktEntity.isValid, 5003 when the store rejects it, and 0 when it is saved.
     * On 0 the listener gets the output bundle through onSuccess; on any other code it gets
     * onFailure.
     */
    final void handleLoginResult(String action, Bundle input, Bundle data, RequestListener requestListener) {
        String uid = BundleIntentUtils.getBundleString(data, "uid");
        String tkt = BundleIntentUtils.getBundleString(data, "tkt");
        String account = BundleIntentUtils.getBundleString(data, "username");
        String loginSource = BundleIntentUtils.getBundleString(data, "loginsource");
        String inputAccount = BundleIntentUtils.getBundleString(data, "inputaccount");
        String q = BundleIntentUtils.getBundleString(data, "Q");
        String t = BundleIntentUtils.getBundleString(data, "T");
        String qid = BundleIntentUtils.getBundleString(data, "qid");
        String country = BundleIntentUtils.getBundleString(data, "country");
        TktEntity entity = new TktEntity(country, uid, tkt, account, loginSource, inputAccount, q, t, qid);
        int rcode;
        if(!TktEntity.isValid(entity)) {
            UacLog.error("TKTResolver", "[entity:" + entity + "] invalid login result(tkt)");
            rcode = 4013;
        } else {
            // The appId comes from the caller's input. An empty value makes SqliteProvider.putUser
            // return false, which gives 5003.
            String appId = BundleIntentUtils.getBundleString(input, "appId");
            boolean success = this.provider.putUser(appId, entity);
            if(success) {
                rcode = 0;
            } else {
                rcode = 5003;
            }

            UacLog.debug("TKTResolver", "handleLogin4appResult put to sql " + "(rcode):" + rcode);
        }

        // The output bundle is built in every case but is only delivered when rcode is 0.
        Bundle output = new Bundle();
        BundleIntentUtils.putBundleString(output, "uid", entity.getUid());
        // openId carries the same value as uid.
        BundleIntentUtils.putBundleString(output, "openId", entity.getUid());
        BundleIntentUtils.putBundleString(output, "tkt", entity.getTkt());
        BundleIntentUtils.putBundleString(output, "loginsource", entity.getLoginSource());
        BundleIntentUtils.putBundleString(output, "username", entity.getAccount());
        BundleIntentUtils.putBundleString(output, "inputaccount", entity.getInputAccount());
        BundleIntentUtils.putBundleString(output, "Q", entity.getQq());
        BundleIntentUtils.putBundleString(output, "T", entity.getTField());
        BundleIntentUtils.putBundleString(output, "qid", entity.getQid());
        BundleIntentUtils.putBundleString(output, "country", entity.getCountry());
        BundleIntentUtils.copyBundleValue(output, data, "is_phone");
        if(rcode == 0) {
            this.notifyResult(action, output, requestListener);
        } else {
            this.notifyError(action, new ErrorInfo(rcode), requestListener);
        }

        // The token request runs after the listener has been answered, even when the ticket was
        // invalid or not stored. Its callback is null, so its result is not observed here.
        this.fetchUserInfo(input, entity);
    }

    private void fetchUserInfo(Bundle input, TktEntity entity) {
        String appId = BundleIntentUtils.getBundleString(input, "appId");
        String uid = entity.getUid();
        String tkt = entity.getTkt();
        String scope = "get_basic_userinfo";
        accountService.getAccessToken(uid, tkt, appId, scope, (LocalBasicWsApi.TokenCallback)null);
    }

    private void notifyCancel(String action, RequestListener requestListener) {
        if(requestListener != null) {
            try {
                requestListener.onFinish();
            } catch (Throwable e) {
                UacLog.errorWithThrowable("TKTResolver", action + " callback cancel failed(Throwable)", e);
            }
        }

    }

    /**
     * Adapts a client reply to the caller's listener for one named action. Failures and finishes
     * are forwarded as they are, and successes go through the overridable handleResult.
     */
    class ResultForwarder implements RequestListener {
        private RequestListener delegate = null;
        private String action = null;

        public ResultForwarder(String action, RequestListener delegate) {
            this.action = action;
            this.delegate = delegate;
        }

        @Override
        public void onSuccess(Bundle data) {
            try {
                // A Throwable from handleResult is logged and reported to the delegate as error 2.
                this.handleResult(data);
            } catch (Throwable e) {
                UacLog.errorWithThrowable("TKTResolver", this.action + " handle result failed" + "(Throwable)", e);
                TktResolver.this.notifyError(this.action, new ErrorInfo(2), this.delegate);
            }

        }

        @Override
        public void onFailure(ErrorInfo error) {
            UacLog.error("TKTResolver", this.action + " on error(" + error + ") ...");
            TktResolver.this.notifyError(this.action, error, this.delegate);
        }

        @Override
        public void onFinish() {
            UacLog.info("TKTResolver", this.action + " on cancel ...");
            // A finish is logged as a cancel and reaches the delegate's onFinish through
            // notifyCancel.
            TktResolver.this.notifyCancel(this.action, this.delegate);
        }

        /**
         * By default the success data is forwarded unchanged. The login forwarders replace this to
         * store the ticket first.
         */
        protected void handleResult(Bundle data) {
            UacLog.debug("TKTResolver", this.action + " nothing to do on handle result ...");
            TktResolver.this.notifyResult(this.action, data, this.delegate);
        }
    }
}
