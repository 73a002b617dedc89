package unnamed;

import java.util.List;

/**
 * The clean-up back end that ModunManagerImpl puts behind one face (the clean-up service, the
 * middleware or the in-process cleaner); CleanupManager drives it.
 */
public interface ModunManager {

    void setCallback(CleanupManager.CleanCallback callback);

    void cleanup(int type);

    void cleanup(int type, List<String> keepRuns);

    boolean isSupported();
}
