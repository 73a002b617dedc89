package unnamed;

/**
 * Told when the user or the cloud config allows the host to use the network.
 */
public interface ActionCallback {
    void onAllowed();
}
