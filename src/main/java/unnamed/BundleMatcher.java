/*
 * Declares a check that answers separately whether a Bundle is accepted and whether it is
 * rejected.
 */
package unnamed;

import android.os.Bundle;

public interface BundleMatcher {
    boolean accepts(Bundle bundle);
    boolean rejects(Bundle bundle);
}
