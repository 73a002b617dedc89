package unnamed;

/**
 * The name the update library's data classes log under; the same log as UpdateLogger.
 */
public class Logger6 extends UpdateLogger {
}
