package unnamed;

/**
 * Argument checks of the news code.
 */
public class Preconditions3 {

    /** Throws NullPointerException with the message when one of the values is null. */
    public static void checkNotNull(String message, Object... values) {
        for (Object value : values) {
            if (value == null) {
                throw new NullPointerException(message);
            }
        }
    }

    /** A news list's config: it and its context must be given. */
    public static void validate(NewsConfig config) {
        checkNotNull("NewsConfig is null", config);
        checkNotNull("NewsConfig has no context", config.getContext());
    }
}
