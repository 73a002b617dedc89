package unnamed;

/**
 * The second account API signs each request with the device time; a clock set before 2015 makes
 * every request fail, so LoginTask asks the user to set the time first (20012).
 */
public class ApiEnvironment {
    public static boolean isReady() {
        return System.currentTimeMillis() > 1420070400000L;
    }
}
