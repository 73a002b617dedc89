/*
 * Supplies the current time in milliseconds to the crash-protection classes.
 */
package unnamed;

public interface Clock {
    long now();
}
