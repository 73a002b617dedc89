package unnamed;

/**
 * The toolkit card (battery, memory, clean-up) is hidden while the device still needs setting up.
 */
public final class CardGuard {

    private CardGuard() {
    }

    public static boolean shouldHide() {
        return SystemUtils.isProvisionRequired(HostUtils.getAppContext());
    }
}
