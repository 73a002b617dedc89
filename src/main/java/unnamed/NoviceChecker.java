package unnamed;

/**
 * The news SDK's novice (new user) settings.
 */
public final class NoviceChecker {
    /** How long cached results stay valid, as the app's NewsConfig gives it. */
    private static long cacheDuration;

    private NoviceChecker() {
    }

    public static void setCacheDuration(long duration) {
        cacheDuration = duration;
    }
}
