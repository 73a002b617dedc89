/*
 * Gets a battery remaining-time record, first from a content provider and otherwise from
 * RemainTimeEstimator, and reports it through RemainTimeCallback. All work runs as messages on a
 * handler bound to the caller's looper. A request starts one query cycle, and provider reads are
 * retried on a delay until the record is flagged ready or the retries run out. A local estimate
 * may then replace it, and a final message delivers the results and the elapsed time. The running
 * flag lets one cycle start at a time, an 8-second timeout message clears it, and a content
 * observer starts a new cycle when the watched provider URI changes.
 */
package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

public class RemainTimeQuery {

    /**
     * Values read for one cycle; reset gives remainTime 0, powState 1, psMode 1 and recordFlag 0,
     * which stay in place for any key the provider lacks.
     */
    static class RemainTimeRecord {

        public int remainTime;  // minutes
        public int powState;
        public int psMode;
        /**
         * Set to 1 by the provider once its record is ready; any other value makes the query
         * retry.
         */
        public int recordFlag;
        /**
         * Milliseconds from the start of the cycle to delivery.
         */
        public int queryUseTime;

        public RemainTimeRecord() {
            reset();
        }

        public void reset() {
            remainTime = 0;
            powState = 1;
            psMode = 1;
            recordFlag = 0;
            queryUseTime = 0;
        }

        @Override
        public String toString() {
            return "RemainTime:" + remainTime +
                    ", powState:" + powState +
                    ", psMode:" + psMode +
                    ", recordFlag:" + recordFlag +
                    ", queryUsetime:" + queryUseTime;
        }
    }

    private static final int QUERY_REQ = 1000;
    private static final int REQ_LOCAL_CALCULATE = 1001;
    private static final int REQ_QUERY_SPMPROVIDER = 1002;
    private static final int QUERY_TIME_OUT = 1003;
    private static final int QUERY_DEBUG_SHOW_USED_TIME = 1004;

    /**
     * elapsedRealtime at the start of the current cycle, used to compute queryUseTime.
     */
    private long queryStartTime;
    /**
     * Counts delayed provider retries in this cycle; retryExhausted is set when the count reaches
     * 4.
     */
    private int retryCount = 0;
    private boolean retryExhausted = false;
    /**
     * 1 while a cycle is in progress; cleared on delivery or timeout.
     */
    private int running = 0;
    public final static Uri NETWORK_MODE_URI = Uri.parse("content://com.dalrira.powerengine.savepower.provider/networkmode");
    public final static Uri INTELLIGENCE_MODE_URI = Uri.parse("content://com.dalrira.powerengine.savepower.provider/intellgencemode");
    /**
     * Replaced with a fresh record at every provider read, so values from an earlier cycle do not
     * carry over; null before the first read.
     */
    private RemainTimeRecord record;
    private QueryHandler handler;
    private RemainTimeCallback callback;
    private Context context;
    private ContentObserver observer;

    /**
     * The handler uses uiHandler's looper, so every message step and the observer callback run on
     * that thread; the observer is registered at once.
     */
    public RemainTimeQuery(Context context, Handler uiHandler, RemainTimeCallback callback) {
        this.context = context;
        this.handler = new QueryHandler(uiHandler.getLooper());
        this.callback = callback;
        registerObserver();
    }

    /**
     * Copies name/value rows into record and returns 0 if at least one known key was seen, 1 for a
     * null record, or 2 when the cursor is null or empty, no known key appears, or the query or a
     * number parse throws. Unknown or null names are skipped, a null value still counts as found
     * but keeps the default, and a repeated key keeps its last value. A parse failure can leave
     * earlier fields already updated.
     */
    private int queryRecord(Uri uri, RemainTimeRecord record) {
        if (null == record) {
            return 1;
        }

        int ret = 2;
        boolean foundOne = false;
        Cursor rs = null;

        try {
            rs = context.getContentResolver().query(uri, null, null, null, null);
            if (rs != null) {
                if (rs.getCount() > 0) {
                    BatLog.logDebug("GetBatTimeSdk", "queryRemainTimeRecord rs count: " + rs.getCount());
                    for (rs.moveToFirst(); !rs.isAfterLast(); rs.moveToNext()) {
                        String key = rs.getString(rs.getColumnIndex("name"));
                        String data = rs.getString(rs.getColumnIndex("value"));
                        if (null == key) continue;

                        switch (key) {
                            case "bat_remaintime":
                                if (data != null)
                                    record.remainTime = Integer.valueOf(data);
                                foundOne = true;
                                break;
                            case "pow_state":
                                if (data != null)
                                    record.powState = Integer.valueOf(data);
                                foundOne = true;
                                break;
                            case "pow_save_mode":
                                if (data != null)
                                    record.psMode = Integer.valueOf(data);
                                foundOne = true;
                                break;
                            case "rec_flag":
                                if (data != null)
                                    record.recordFlag = Integer.valueOf(data);
                                foundOne = true;
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    BatLog.logDebug("GetBatTimeSdk", "queryRemainTimeRecord exception 0 return");
                }
            } else {
                BatLog.logDebug("GetBatTimeSdk", "queryRemainTimeRecord rs null");
            }

            if (foundOne) {
                ret = 0;
            } else {
                BatLog.logDebug("GetBatTimeSdk", "queryRemainTimeRecord not provider");
            }

        } catch (Exception e) {
            BatLog.logDebug("GetBatTimeSdk", "queryRemainTimeRecord failed may not exist.");
            ret = 2;
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (rs != null) {
                rs.close();
            }
        }

        return ret;
    }

    private void registerObserver() {
        if (observer == null) {
            // Posting QUERY_REQ instead of querying here means the running check drops changes
            // that arrive during a cycle.
            observer = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    handler.sendEmptyMessage(QUERY_REQ);
                }
            };
        }
        try {
            // Watches INTELLIGENCE_MODE_URI and its descendants, while reads use NETWORK_MODE_URI;
            // a registration failure is only logged.
            context.getContentResolver()
                    .registerContentObserver(INTELLIGENCE_MODE_URI, true, observer);
        } catch (Exception e) {
            BatLog.logError("GetBatTimeSdk", "registerProviderObserver failure, provider may not exist.");
        }
    }

    public void requestRemainTime() {
        handler.sendEmptyMessage(QUERY_REQ);
    }

    public void release() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
        // Removes every pending step, retry and timeout of this handler.
        handler.removeCallbacksAndMessages(null);
    }

    class QueryHandler extends Handler {
        public QueryHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QUERY_REQ:
                    // A request arriving while a cycle runs is dropped, not queued.
                    if (running == 1) {
                        BatLog.logDebug("GetBatTimeSdk", "GetRemainTime already running");
                        return;
                    }
                    running = 1;
                    retryExhausted = false;
                    retryCount = 0;

                    queryStartTime = SystemClock.elapsedRealtime();

                    // The first provider read is queued at once and the timeout 8000 ms later; the
                    // timeout is removed at delivery.
                    handler.sendEmptyMessage(REQ_QUERY_SPMPROVIDER);
                    handler.sendEmptyMessageDelayed(QUERY_TIME_OUT, 8000);
                    return;
                case REQ_LOCAL_CALCULATE:
                    BatLog.logDebug("GetBatTimeSdk", "GetRemainTime start local cal");
                    if (callback != null)
                        callback.onSourceChanged(0);

                    // -199 makes the estimator fetch its own system figure; power state and save
                    // mode are set to 1 for locally computed results.
                    record.remainTime = (int) RemainTimeEstimator.getInstance(context).getRemainTime(-199);
                    record.powState = 1;
                    record.psMode = 1;
                    break;
                case REQ_QUERY_SPMPROVIDER:
                    BatLog.logDebug("GetBatTimeSdk", "GetRemainTime start read");
                    record = new RemainTimeRecord();

                    int rs = queryRecord(NETWORK_MODE_URI, record);
                    // rs is 0 when a known key was found; 2 means the provider gave nothing
                    // usable, which goes straight to local calculation.
                    if (rs != 2) {
                        // provider answered but has no record yet: retry a few times
                        if (record.recordFlag != 1 && !retryExhausted) {
                            // Retries every 1250 ms; the count hits 4 on the fourth retry, so the
                            // fifth read either finds recordFlag 1 or falls through to local
                            // calculation, about 5 s after the start and within the 8 s timeout.
                            handler.sendEmptyMessageDelayed(REQ_QUERY_SPMPROVIDER, 1250);
                            BatLog.logInfo("GetBatTimeSdk", "send delay retry msg");

                            if (++retryCount >= 4) {
                                retryExhausted = true;
                            }
                            return;
                        }
                        // The provider record is ready: report source 1 and break to delivery.
                        if (record.recordFlag == 1) {
                            if (callback != null)
                                callback.onSourceChanged(1);
                            break;
                        }
                    }

                    // Reached when the provider failed or stayed unready after the retries.
                    handler.sendEmptyMessage(REQ_LOCAL_CALCULATE);
                    return;
                case QUERY_TIME_OUT:
                    BatLog.logError("GetBatTimeSdk", "GetRemainTime time out");
                    // Only clears running so a new request can start; steps already queued are
                    // left in place.
                    running = 0;
                    return;
                case QUERY_DEBUG_SHOW_USED_TIME:
                    // Delivery needs a callback; without one the missing callback is only logged
                    // as an error.
                    if (callback != null) {
                        callback.onRemainTime(record.remainTime);
                        callback.onPowState(record.powState);
                        callback.onPsMode(record.psMode);

                        // Elapsed milliseconds since QUERY_REQ, including retry delays.
                        record.queryUseTime = (int) (SystemClock.elapsedRealtime() - queryStartTime);
                        BatLog.logInfo("GetBatTimeSdk", "rs dump:" + record.toString() + "query time usage:" + record.queryUseTime);
                        callback.onQueryUseTime(record.queryUseTime);
                        running = 0;
                    } else {
                        BatLog.logError("GetBatTimeSdk", "callback is null");
                    }
                    handler.removeMessages(QUERY_TIME_OUT);
                    running = 0;
                    return;
                default:
                    return;
            }

            // Reached only through break, from local calculation or a ready provider record.
            handler.sendEmptyMessage(QUERY_DEBUG_SHOW_USED_TIME);
        }
    }

}
