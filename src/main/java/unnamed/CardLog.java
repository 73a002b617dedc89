/*
 * Writes a formatted debug line under the "Ui" tag only when debug is on, and silently drops
 * formatting failures.
 */
package unnamed;

public class CardLog {

    public static void logDebug(String message, Object... args) {
        if (Logger3.isDebugEnabled()) {
            try {
                Logger3.debug("Ui", String.format(message, args));
            } catch (Exception e) {
            }
        }
    }
}
