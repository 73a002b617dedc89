package unnamed;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The host's context: the app's own context for resources and services, with the caller's context
 * (the launcher side) kept for what belongs to the caller.
 */
public class ContextProxy extends ContextWrapper {
    private final Context callerContext;

    public ContextProxy(Context context, Context callerContext) {
        super(context);
        this.callerContext = callerContext;
    }

    public Context getCallerContext() {
        return callerContext;
    }

    @Override
    public Context getApplicationContext() {
        return this;
    }
}
