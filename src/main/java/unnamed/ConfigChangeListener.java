package unnamed;

import android.os.Bundle;

public abstract class ConfigChangeListener {
    public abstract void onConfigChanged(Bundle data);
}
