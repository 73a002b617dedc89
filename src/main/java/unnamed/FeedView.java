/*
 * Declares what a feed view exposes: model matching, context binding, attaching, loading, showing,
 * hiding, refreshing, releasing and logging through a LogPrinter.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public interface FeedView {
    boolean matches(Object model);

    void bindContext(Context context);

    void attach(Activity activity);

    void load(Context activity, Activity root, View threadView, int count, boolean _animate);

    void setLogPrinter(LogPrinter logPrinter);

    void refresh();

    void release();

    void show();

    void log(int priority, Object... msg);

    boolean isReady();

    void hide();
}
