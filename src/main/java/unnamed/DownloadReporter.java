/*
 * Receives download events from DownloadService for a task, optionally with a message.
 */
package unnamed;

import android.content.Context;

public interface DownloadReporter {
    void report(final Context context, final String actionType, DownloadTask2 task);

    void reportWithMessage(final Context context, final String actionType, DownloadTask2 task, String message);
}
