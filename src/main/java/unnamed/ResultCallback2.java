/*
 * Receives a config result Bundle; ConfigManager4 calls it on the main thread.
 */
package unnamed;

import android.os.Bundle;

public abstract class ResultCallback2 {
    public abstract void onResult(Bundle bundle);
}
