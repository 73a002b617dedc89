/*
 * Tracks which identities hold each resource, so cleanup can run when the last holder lets go.
 * holdResource adds an identity to the resource's set. releaseResource removes it and runs the
 * callback once no holder remains. The backing map is created on the first hold and dropped again
 * when its last resource is removed.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SharedResources {
    private static Map<Object, Set<Object>> identitiesByResource;

    private static synchronized void addIdentity(Object resource, Object identity) {
        if (identitiesByResource == null) {

            synchronized (SharedResources.class) {
                if (identitiesByResource == null) {
                    identitiesByResource = new HashMap<>();
                }
            }
        }

        // Resources and identities are matched by equals and hashCode. Holding the same identity
        // twice counts once, so a single release of it frees the resource.
        Set<Object> identities = identitiesByResource.get(resource);
        if (identities == null) {
            identities = new HashSet<>();
            identitiesByResource.put(resource, identities);
        }

        identities.add(identity);
    }

    /**
     * 持有资源
     *
     * @param resource 资源
     * @param identity 该资源的一个标识
     */
    public static void holdResource(Object resource, Object identity) {
        Logger3.debug("CommonResources", "holdResource resource %s succeeded. identity: %s", new Object[]{resource, identity});
        addIdentity(resource, identity);
    }

    private static synchronized boolean removeIdentity(Object resource, Object identity) {
        // Starts true, so releasing a resource that was never held reports it as last and runs the
        // callback.
        boolean last = true;

        if (identitiesByResource != null) {
            Set<Object> identities = identitiesByResource.get(resource);
            if (identities != null) {
                identities.remove(identity);

                if (identities.isEmpty()) {
                    identitiesByResource.remove(resource);
                    if (identitiesByResource.isEmpty()) {
                        identitiesByResource = null;
                    }
                } else {
                    last = false;
                }
            }
        }

        return last;
    }

    public static void releaseResource(Object resource, Object identity, Runnable lastIdentityCallback) {
        Logger3.debug("CommonResources", "release resource %s. identity: %s", new Object[]{resource, identity});

        // The lock is held only inside removeIdentity, so the callback runs outside it. For
        // example, after hold(r, a) and hold(r, b), release(r, a) leaves {b} and returns false. A
        // later release(r, b) empties the set and runs the callback.
        boolean last = removeIdentity(resource, identity);

        if (lastIdentityCallback != null && last) {
            Logger3.debug("CommonResources", "release resource %s succeeded. last identity: %s", new Object[]{resource, identity});

            lastIdentityCallback.run();
        }
    }
}
