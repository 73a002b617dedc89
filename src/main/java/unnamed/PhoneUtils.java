package unnamed;

/**
 * Phone checks of the host.
 */
public final class PhoneUtils {

    private PhoneUtils() {
    }

    /** Device info is reported only while the user allows the network. */
    public static boolean isReportAllowed() {
        android.content.Context context = HostUtils.getAppContext();
        return context != null && PermissionChecker.isGranted(context);
    }
}
