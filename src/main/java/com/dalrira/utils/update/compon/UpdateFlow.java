/*
 * Base step for the update chain: it carries an UpdateBundle through Flow's start and finish, and
 * reports results to registered observers. When a Handler is set, start, cleanUp, notifyResult and
 * notifyFinish post their work to it and return at once; otherwise the work runs on the calling
 * thread. Exceptions from onStart, onCleanUp and each observer are caught and printed, so one
 * failing observer does not stop the rest, and none of these four methods lets such an exception
 * out to the caller.
 */
package com.dalrira.utils.update.compon;

import android.os.Handler;

import com.dalrira.utils.update.common.Flow;
import com.dalrira.utils.update.tools.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract Update Flow
 * <p>
 * Used to cascade/organizing multiple UpdateFlow instances and to notify
 * observers of their results.
 */
public abstract class UpdateFlow extends Flow<UpdateBundle> {
    public static final String TAG = "UpdateFlow";
    /**
     * Public and read on every call, so changing it between calls changes where later work runs;
     * it should be set before start.
     */
    public Handler mHandler;
    /**
     * Plain ArrayList; duplicates are kept, so an observer added twice is notified twice, in the
     * order added.
     */
    private List<UpdateObserver> mObservers = new ArrayList<>();

    public UpdateFlow(int node) {
        super(node);
    }

    public UpdateFlow setHandler(Handler handler) {
        mHandler = handler;
        return this;
    }

    /**
     * Null observers are ignored; returns this for chaining.
     */
    public UpdateFlow addObserver(UpdateObserver observer) {
        if (observer != null) {
            mObservers.add(observer);
        }
        return this;
    }

    @Override
    public void start(final UpdateBundle args) {
        Logger.d(TAG, "onStart args= %s", args);
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        onStart(args);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            try {
                onStart(args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Final, so subclasses release resources by overriding onCleanUp instead.
     */
    public final void cleanUp() {
        Logger.d(TAG, "cleanUp");
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        onCleanUp();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            try {
                onCleanUp();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With a Handler, the observer list is read when the posted task runs, so observers added
     * before then are also notified.
     */
    protected void notifyResult(final UpdateBundle args) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (UpdateObserver observer : mObservers) {
                        try {
                            // UpdateFlow.this is needed because inside the anonymous Runnable this
                            // refers to the Runnable.
                            observer.onResult(UpdateFlow.this, args);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            for (UpdateObserver observer : mObservers) {
                try {
                    observer.onResult(this, args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only tells observers; it does not call Flow.finish, so the onFinish chain back through
     * previous steps runs only when finish is called.
     */
    protected void notifyFinish(final UpdateBundle args) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (UpdateObserver observer : mObservers) {
                        try {
                            observer.onFinish(UpdateFlow.this, args);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            for (UpdateObserver observer : mObservers) {
                try {
                    observer.onFinish(this, args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called by {@link #cleanUp()} to release the resources allocated
     * during the task. Does nothing by default.
     */
    protected void onCleanUp() {}
}
