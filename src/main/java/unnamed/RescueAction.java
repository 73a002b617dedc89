package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.Map;

/**
 * Base for a named action. The name is fixed at construction; extras and listener stay null until
 * set, and setListener can only be called from within this package.
 */
public abstract class RescueAction implements CardLifecycle {
    private String name;
    private Bundle extras;
    protected StatusListener listener;

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }

    public RescueAction(String n) {
        this.name = n;
    }

    void setListener(StatusListener sl) {
        this.listener = sl;
    }

    public String getName(){
        return name;
    }
    public abstract void onActivitySet();

    public abstract void init(Context context);

    public abstract void bindView(ViewGroup container);

    public interface StatusListener {
        public void onBegin();

        public void onEnd();

        public void onClose();

        public void onEvent(String eventId, Map<String, String> params);
    }


}
