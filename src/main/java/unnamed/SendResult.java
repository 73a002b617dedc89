/*
 * Holds the outcome of one sender attempt; by default it reports failure with empty error text.
 */
package unnamed;

public final class SendResult {
    boolean success = false;
    String errorInfo = "";
}
