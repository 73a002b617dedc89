/*
 * Keeps the most recent UpdateInfo2 in a single process-wide instance reached through
 * Instance.getInstance. One component can store a response there and another can read it later.
 */
package unnamed;

public final class UpdateStateHolder {
    private UpdateInfo2 response;

    public final void setResponse(UpdateInfo2 updateInfo) {
        this.response = updateInfo;
    }

    public final UpdateInfo2 getResponse() {
        return response;
    }

    public static final class Instance {
        private static final UpdateStateHolder instance = new UpdateStateHolder();

        public static UpdateStateHolder getInstance() {
            return instance;
        }
    }
}
