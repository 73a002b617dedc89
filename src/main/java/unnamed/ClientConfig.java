package unnamed;

import java.util.concurrent.Executor;

/**
 * Settings of the search's HttpClient: timeouts in seconds, body logging, basic-auth credentials
 * and the executor that Retrofit callbacks run on (Retrofit's own when none is set).
 */
public class ClientConfig {
    private int connectTimeout = 10;
    private int timeout = 10;
    private boolean loggable;
    private Credentials credentials;
    private Executor callbackExecutor;

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isLoggable() {
        return loggable;
    }

    public void setLoggable(boolean loggable) {
        this.loggable = loggable;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public Executor getCallbackExecutor() {
        return callbackExecutor;
    }

    public void setCallbackExecutor(Executor callbackExecutor) {
        this.callbackExecutor = callbackExecutor;
    }

    public static class Credentials {
        private final String username;
        private final String password;

        public Credentials(String username, String password) {
            this.username = username;
            this.password = password;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }
    }
}
