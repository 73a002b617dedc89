package unnamed;

/**
 * Receives the network time that {@link NtpTask} got, or 0 when no server answered.
 */
public interface NtpCallback {
    void onNtpTime(long time);
}
