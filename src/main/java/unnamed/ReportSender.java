/*
 * Sends analytics report packages through the configured PackageSender instances, adding a common
 * header to each package. It also keeps per-app-key send counts and failure state in preferences.
 * init builds the sender list from the protocol string, and sendInternal does nothing until that
 * list has entries. sendNow sends one JSONObject under a ProcessLock named "report".
 * sendNextPackage drains stored packages from PackageStore one at a time through the same
 * sendInternal path. The static fields senders, appContext and aid are shared by all calls.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.sdk.qhdeviceid.QHDevice;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public final class ReportSender {
    /**
     * Set by init or, failing that, by the first fillHeader call. sendNow and sendNextPackage use
     * it directly.
     */
    private static Context appContext;
    /**
     * Set by fillHeader for the package being built and read after a successful send; null means
     * no aid went into that header.
     */
    private static String aid = null;
    public static boolean enabled = true;
    /**
     * Filled by init. Duplicates are possible, because createSender returns the same HttpSender
     * instance for every '1' digit.
     */
    private static List<PackageSender> senders = new ArrayList();

    /**
     * Falls back to 1 when the stored count cannot be read, so the header's tt field is still set.
     */
    private static long readTimes(Context ctx, String key) {
        try {
            return ReportConfig.getSendTimes(ctx, key);
        } catch (Throwable e) {
            ReportUtils.logError("Network", "", e);
            return 1;
        }
    }

    /**
     * Synchronized on the class so that concurrent calls to this method do not interleave the read
     * and the write. The count grows by one for each successful send.
     */
    private static synchronized void increaseTimes(Context ctx, String key) {
        long t = ReportConfig.getSendTimes(ctx, key) + 1;
        ReportUtils.log("Network", t + "--------------ttimes加了1");
        ReportConfig.setSendTimes(ctx, t, key);
    }

    /**
     * Looks at up to ten protocol positions, one digit each, and adds a sender for every digit
     * that yields one. Example: protocols "1011" adds HttpSender.instance at indexes 0, 2 and 3,
     * so the list holds that one sender three times.
     */
    public static void init(Context context) {
        int i = 0;
        // Concatenating with "" means a null protocol value becomes the text "null", whose
        // characters are not digits and so produce no sender.
        String protocols = "" + ReportConfig.getProtocols(context);
        while (true) {
            int index = i;
            if (index >= 10) {
                break;
            }
            PackageSender sender = createSender(protocols, index);
            if (sender != null) {
                senders.add(sender);
            }
            i = index + 1;
        }
        ReportUtils.log("Network", "共有" + senders.size() + "个协议");
        appContext = context.getApplicationContext();
    }

    private static PackageSender createSender(String protocols, int index) {
        if (protocols == null) {
            return null;
        }
        if (protocols.length() < index) {
            return null;
        }
        try {
            Integer protocol = Integer.parseInt(protocols.substring(index, index + 1));
            // Only digit 1 yields a sender. It sets HttpSender.protocol and creates the shared
            // HttpSender on first use, so later '1' digits return the same object.
            if (protocol.intValue() == 1) {
                HttpSender.protocol = protocol;
                if (HttpSender.instance == null) {
                    HttpSender.instance = new HttpSender();
                }
                return HttpSender.instance;
            }
        } catch (Throwable ignored) {
            // not a digit or past the end of the protocol string
        }
        return null;
    }

    public static boolean hasSenders() {
        return senders.size() != 0;
    }

    /**
     * Adds the common header fields to a report and returns the same object. When the report has
     * no header, one is built with HeaderBuilder and marked noH=1; an existing header is completed
     * only for exception reports. The method then stamps tti, dm1, tt and cpi, and adds aid/if and
     * LIP when their conditions hold. Errors are logged, and the report is returned as far as it
     * was filled.
     */
    private static JSONObject fillHeader(Context context, JSONObject reportObj) throws Exception {
        if (context == null || reportObj == null) {
            return reportObj;
        }
        try {
            JSONObject header;
            String appKey = ReportUtils.getAppKey(context);
            boolean isError = reportObj.has("exception");
            if (reportObj.has("header")) {
                header = reportObj.getJSONObject("header");
            } else {
                header = null;
            }
            // An app key already present in the header overrides the one from ReportUtils.
            if (header != null && header.has("k")) {
                appKey = header.getString("k");
            }
            if (header == null) {
                header = HeaderBuilder.build(context, appKey, isError);
                JsonUtils.put(header, "noH", "1");
                if (header != null) {
                    reportObj.put("header", header);
                }
            } else if (isError) {
                HeaderBuilder.fill(context, appKey, header);
            }
            // Makes sure appContext is set for the calls below even if init has not run.
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            try {
                String key = header.getString("k");
                // cpi is the formatted process id and the current thread id, joined by an
                // underscore.
                String cpi = ReportUtils.formatPid(android.os.Process.myPid()) + "_" + Thread.currentThread().getId();
                JsonUtils.put(header, "tti", UUID.randomUUID().toString().toLowerCase());
                String deviceId = QHDevice.a(appContext, 24);
                if (!TextUtils.isEmpty(deviceId)) {
                    JsonUtils.put(header, "dm1", deviceId);
                }
                // tt is the stored send count for this header's app key; increaseTimes raises it
                // after each successful send.
                header.put("tt", readTimes(appContext, key));
                JsonUtils.put(header, "cpi", cpi);
            } catch (Throwable e) {
                if (ReportUtils.isBitSet(ReportConfig.getFlags(), 2)) {
                    QHStatAgent.a(appContext, ReportUtils.stackTraceToString(e), "dcsdk");
                }
                ReportUtils.logError("Network", "", e);
            }
            // When this check returns true, aid is added, together with if=0 if it matches the
            // LastAID saved after the last successful send, or if=1 otherwise. When the check
            // returns false, aid is cleared so the send path does not record it.
            if (com.qihoo.sdk.report.a.t.a(appContext, com.qihoo.sdk.report.a.t.a_2.LastSendTime.name(), 7200L)) {
                aid = QHDevice.a(appContext, 1);
                JsonUtils.put(header, "aid", aid);
                String lastAid = StatePrefs.getString(appContext, "LastAID", "");
                JsonUtils.put(header, "if", Integer.valueOf(aid.equalsIgnoreCase(lastAid) ? 0 : 1));
            } else {
                aid = null;
            }
            // LIP is added only when flag bit 0 is set.
            if (ReportUtils.isBitSet(ReportConfig.getFlags(), 0)) {
                JsonUtils.put(header, "LIP", Prefs.getString(appContext, "LastIP", null));
            }
            return reportObj;
        } catch (Throwable e) {
            if (ReportUtils.isBitSet(ReportConfig.getFlags(), 2)) {
                QHStatAgent.a(appContext, ReportUtils.stackTraceToString(e), "dcsdk");
            }
            return reportObj;
        }
    }

    /**
     * Sends one report immediately while holding the "report" lock. Any throwable makes it return
     * false, and the finally block unlocks and closes the lock.
     */
    public static boolean sendNow(Context context, JSONObject data) {
        ReportUtils.log("QHStatAgent", "sendNow 实时上报");
        ProcessLock session = ProcessLock.obtain(appContext, "report");
        try {
            session.lock();
            return sendInternal(context, data);
        } catch (Throwable e) {
            ReportUtils.logError("Network", "", e);
            return false;
        } finally {
            session.unlock();
            session.close();
        }
    }

    /**
     * Tries each sender in list order and returns true at the first success. It returns false when
     * every sender fails or there are no senders. The whole attempt runs under the class lock, so
     * it is serialized with increaseTimes and with other sends in this process.
     */
    private static boolean sendInternal(Context context, JSONObject data) {
        synchronized (ReportSender.class) {
            if (hasSenders()) {
                try {
                    // A failure while preparing is logged and does not stop the send.
                    ReportPreparer.prepare(appContext);
                } catch (Throwable e) {
                    ReportUtils.logError("Network", "", e);
                }
                try {
                    data = fillHeader(context, data);
                    boolean sent = false;
                    for (PackageSender sender : senders) {
                        if (sender != null) {
                            ReportUtils.log("Network", "NetworkId:" + sender.getId());
                            try {
                                // A positive Network_PP marks an earlier failed attempt; its id
                                // and error text are added to this header as pp and er.
                                long pp = Prefs.getLong(context, "Network_PP", 0);
                                if (pp > 0) {
                                    JsonUtils.putIn(data, "header", "pp", Long.valueOf(pp));
                                    String errorInfo = Prefs.getString(context, "Network_ER", null);
                                    if (errorInfo != null) {
                                        // Swaps the ASCII characters : " , [ ] in the error text
                                        // for their full-width forms, so the er value contains
                                        // none of them.
                                        errorInfo = errorInfo.replace(":", "：").replace("\"", "“").replace(",", "，").replace("[", "【").replace("]", "】");
                                    }
                                    JsonUtils.putIn(data, "header", "er", errorInfo);
                                }
                                String dataToSend = data.toString();
                                ReportUtils.log("sendData", dataToSend);
                                // The body is form-style text: p=asdk, the app key taken from
                                // appContext, and the encoded JSON under content.
                                dataToSend = "p=asdk&k=" + ReportUtils.getAppKey(appContext) + "&content=" + ReportUtils.encodeContent(dataToSend);
                                ReportUtils.log("sendData", dataToSend);
                                SendResult sendResult = sender.send(context, dataToSend);
                                ReportUtils.log("Network", sendResult.success + "-----------");
                                // After a success the bookkeeping updates the last-send state and
                                // bumps the count for the header's app key. It also clears the
                                // stored failure, saves LastVersion and, when aid was added,
                                // LastAID. An exception during this step still returns true.
                                if (sendResult.success) {
                                    sent = true;
                                    try {
                                        com.qihoo.sdk.report.a.t.c(context, com.qihoo.sdk.report.a.t.a_2.LastSendDate.name());
                                        if (aid != null) {
                                            com.qihoo.sdk.report.a.t.a(context, com.qihoo.sdk.report.a.t.a_2.LastSendTime.name());
                                        }
                                        String appKey = JsonUtils.getString(data.getJSONObject("header"), "k", "");
                                        ReportUtils.log("Network", "解析出来的header里的appkey----------" + String.valueOf(appKey));
                                        increaseTimes(context, appKey);
                                        Prefs.remove(context, "Network_PP");
                                        Prefs.remove(context, "Network_ER");
                                        StatePrefs.put(context, "LastVersion", ReportConfig.getVersion());
                                        if (aid != null) {
                                            StatePrefs.put(context, "LastAID", aid);
                                        }
                                        return sent;
                                    } catch (Throwable e) {
                                        ReportUtils.log("Network", e.toString());
                                        return sent;
                                    }
                                }
                                // remember the failed sender and its error for the next report
                                Prefs.putLong(context, "Network_PP", sender.getId());
                                // Each failing sender overwrites the stored pair, so only the last
                                // failure in a pass is kept.
                                Prefs.putString(context, "Network_ER", sendResult.errorInfo);
                            } catch (Throwable ignored) {
                                // try the next sender
                            }
                        }
                    }
                    // Always false here, because every success returns from inside the loop.
                    return sent;
                } catch (Throwable e) {
                    ReportUtils.logError("Network", "", e);
                    return false;
                }
            }
            // Without senders nothing is sent, and the method falls through to return false.
            ReportUtils.logWarn("Network", "网络接口尚未初始化！");
        }
        return false;
    }

    /**
     * Drains PackageStore: it reads the next stored package, decodes and sends it through
     * sendInternal, then deletes it. This repeats until the store returns an empty package.
     * Packages that cannot be decoded, and those equal to "{}", are deleted and skipped. A failed
     * send stops the loop unless ReportPolicy.isEnabled(2) is true, and an exception while sending
     * stops it as well.
     */
    public static void sendNextPackage() {
        ReportUtils.log("Network", "get next Package");
        int errorCount = 0;
        while (true) {
            Context context = appContext;
            // PackageStore is initialized on first use with appContext, which init or fillHeader
            // must already have set.
            if (PackageStore.instance == null) {
                PackageStore.init(context);
            }
            byte[] content = PackageStore.instance.readNext(context);
            int len = content.length;
            // An empty array ends the drain normally.
            if (len <= 0) {
                return;
            }
            JSONObject jsonObject;
            try {
                String savedata = ReportUtils.decodeContent(content);
                if ("{}".equals(savedata)) {
                    PackageStore.deleteCurrent(appContext);
                    continue;
                }
                jsonObject = new JSONObject(savedata);
                ReportUtils.log("QHStatAgent", "FileData: " + jsonObject.toString());
            } catch (Throwable t) {
                ReportUtils.log("QHStatAgent", ReportUtils.toDebugString(content));
                ReportUtils.logError("Network", "", t);
                PackageStore.deleteCurrent(appContext);
                if (ReportUtils.isBitSet(ReportConfig.getFlags(), 2)) {
                    QHStatAgent.a(appContext, ReportUtils.stackTraceToString(t), "dcsdk");
                }
                continue;
            }
            try {
                boolean sent = sendInternal(appContext, jsonObject);
                QHStatAgent.a(!sent);
                // When the send failed but ReportPolicy.isEnabled(2) is true, the package is still
                // deleted and the loop moves on.
                if (!sent && !ReportPolicy.isEnabled(2)) {
                    return;
                }
                if (PackageStore.deleteCurrent(appContext)) {
                    continue;
                }
                // errorCount counts failed deletions during this call and is not reset between
                // packages; after the third, the whole store is cleared and the drain ends.
                ReportUtils.log("Network", "上报成功，删除数据失败，失败次数为：" + errorCount + "1");
                if (++errorCount >= 3) {
                    ReportUtils.log("Network", "连续上报失败3次，删除文件");
                    Context storeContext = appContext;
                    if (PackageStore.instance == null) {
                        PackageStore.init(storeContext);
                    }
                    PackageStore.instance.clear();
                    return;
                }
            } catch (Throwable ex) {
                ReportUtils.logError("Network", "Got exception while trying to submit event data: " + jsonObject.toString(), ex);
                // An exception while sending ends the drain and leaves the current package in the
                // store.
                QHStatAgent.a(true);
                return;
            }
        }
    }
}
