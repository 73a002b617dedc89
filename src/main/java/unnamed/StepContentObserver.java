/*
 * Reacts to content changes by comparing a locally cached step count with StepManager's remote
 * count and pushing the chosen value to sendDataToView. The work runs on one background thread,
 * started at most once per 2000 ms.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StepContentObserver extends ContentObserver {

    public StepContentObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        long cur = System.currentTimeMillis();
        // A change within 2000 ms of the last accepted one is ignored. The task also resets
        // lastUpdateTime when it starts, so with a fast task, changes at 0, 1500 and 2500 ms run
        // it at 0 and 2500 only.
        if (cur - lastUpdateTime > 2000) {
            lastUpdateTime = cur;
            // Created on the first accepted change and reused afterwards; its single thread keeps
            // runs from overlapping.
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    lastUpdateTime = System.currentTimeMillis();
                    SharedPreferences spAgent = SystemUtils.getAppContext().getSharedPreferences("step", Context.MODE_PRIVATE);
                    int localValue = spAgent.getInt("steps_value", 0);
                    int remoteValue = StepManager.getInstance().getRemoteSteps();
                    Logger3.debug(TAG, "localValue = " + localValue + ", remoteValue = " + remoteValue);
                    // The local value is shown, without saving, only when it is strictly greater
                    // and non-negative. Otherwise a non-negative remote value is saved and shown.
                    // Examples: local 500 and remote 480 show 500; local 480 and remote 500 save
                    // and show 500; local -2 and remote -1 do nothing.
                    if (localValue > remoteValue && localValue >= 0) {
                        StepManager.getInstance().sendDataToView(localValue);
                    } else if (remoteValue >= 0) {
                        // commit() writes synchronously, which runs here on the executor thread.
                        spAgent.edit().putInt("steps_value", remoteValue).commit();
                        StepManager.getInstance().sendDataToView(remoteValue);
                    }
                }
            });
        }
    }

    private ExecutorService executor;
    private volatile long lastUpdateTime = 0;

    private static final String TAG = "StepContentObserver";
}
