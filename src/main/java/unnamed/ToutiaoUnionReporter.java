/*
 * Reports lifecycle events for cached ads, whose FeedData extra object is a
 * ToutiaoCacheAdResp.CacheAdDataBean. Insert, show, open and download each pick one of the bean's
 * tracking URL lists. When isclientreport is 1 they also fire each URL directly through
 * sendClientReports. They then join the URLs tab-separated into a ToutiaoCacheAdReport tagged with
 * a numeric reqtype and post it to the bean's reporturl. Open fills touch coordinates into URL
 * placeholders and uses the XY endpoint; the others use the show endpoint. Overtime sends a
 * separate ToutiaoAdOvertimeReport through reportOvertime. All sends are enqueued and only logged.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.dalrira.news.feed.res.toutiaoad.ToutiaoAdApi;
import com.dalrira.news.feed.res.toutiaoad.bean.Result;
import com.dalrira.news.feed.res.toutiaoad.bean.ToutiaoAdOvertimeReport;
import com.dalrira.news.feed.res.toutiaoad.bean.ToutiaoCacheAdReport;
import com.dalrira.news.feed.res.toutiaoad.bean.v2.ToutiaoAdStatus;
import com.dalrira.news.feed.res.toutiaoad.bean.v2.ToutiaoCacheAdResp;
import com.dalrira.news.model.FeedData;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ToutiaoUnionReporter implements AdReporter {

    private ToutiaoAdApi api;
    private Context     context;

    /**
     * These values are sent as reqtype. Install start maps to 6 and install finish to 5, so the
     * codes do not follow the order of the events.
     */
    private final int insertType = 99;
    private final int showType = 1;
    private final int openType = 2;
    private final int downloadStartType = 3;
    private final int downloadFinishType = 4;
    private final int installStartType = 6;
    private final int installFinishType = 5;


    public ToutiaoUnionReporter(Context context, ToutiaoAdApi api) {
        this.api = api;
        this.context = context;
    }


    @Override
    public void reportInsert(FeedData news) {
        // Precondition: the extra object must be a non-null CacheAdDataBean, because adv_id is
        // read before any check.
        ToutiaoCacheAdResp.CacheAdDataBean adData = (ToutiaoCacheAdResp.CacheAdDataBean) news.getExtraObj();
        Logger3.info("ToutiaoReporter", "report ad insert event to union , adv_id = %s",
                      adData.getAdv_id());
        List<String> showRep = adData.getShowrep();
        String reportUrl = adData.getReporturl();
        // This check comes first, so without a report URL nothing at all is sent, not even the
        // client-side tracking URLs.
        if (TextUtils.isEmpty(reportUrl)) {
            return;
        }

        // Client-side firing happens only when the bean's isclientreport is 1. The URLs are
        // forwarded in reporturl in either case.
        if (1 == adData.getIsclientreport() && null != showRep && !showRep.isEmpty()) {
            sendClientReports(showRep);
        }

        ToutiaoCacheAdReport report = buildReport(news, adData);
        // Insert reuses the show tracking URLs and the show endpoint, and only reqtype 99 tells it
        // apart from a show.
        joinReporturl(showRep, report);
        report.setReqtype(insertType);
        sendReport(reportUrl, false, report);
    }

    @Override
    public void reportOpen(FeedData news) {
        // Same precondition as reportInsert: the extra object must be non-null because adv_id is
        // read unguarded.
        ToutiaoCacheAdResp.CacheAdDataBean adData = (ToutiaoCacheAdResp.CacheAdDataBean) news.getExtraObj();
        Logger3.info("ToutiaoReporter", "report ad open event to union , adv_id = %s",
                      adData.getAdv_id());
        List<String> clickRep = adData.getClickrep();
        String reportUrl = adData.getReporturl();
        if (TextUtils.isEmpty(reportUrl)) {
            return;
        }

        // When the item carries no TouchEvent, -999 stands for every missing coordinate. Float
        // positions are truncated to int by the casts.
        int downX, downY, upX, upY;
        FeedData.TouchEvent event = news.getEvent();
        if (event != null) {
            downX = (int) event.getDownX();
            downY = (int) event.getDownY();
            upX = (int) event.getUpX();
            upY = (int) event.getUpY();
        } else {
            downX = downY = upX = upY = -999;
        }

        List<String> result = new ArrayList<>();
        // A null click list is treated as empty. Nothing is fired client-side in that case and
        // reporturl stays unset.
        for (String url : null == clickRep ? new ArrayList<String>() : clickRep) {
            // Only URLs containing __DOWN_X__ are rewritten, and then all four placeholders are
            // replaced. For example, a touch down at (12.7, 40.2) writes DOWN_X=12 and DOWN_Y=40.
            // URLs without that marker pass through unchanged.
            if (url.contains("__DOWN_X__")) {
                url = url.replace("__DOWN_X__", String.valueOf(downX))
                         .replace("__DOWN_Y__", String.valueOf(downY))
                         .replace("__UP_X__", String.valueOf(upX))
                         .replace("__UP_Y__", String.valueOf(upY));
            }
            result.add(url);
        }

        // No emptiness check is needed, because result is never null and an empty list simply
        // fires nothing.
        if (1 == adData.getIsclientreport()) {
            sendClientReports(result);
        }

        ToutiaoCacheAdReport report = buildReport(news, adData);
        joinReporturl(result, report);
        report.setReqtype(openType);
        // Passing click as true routes this report through reportUnionWithXY rather than the show
        // endpoint.
        sendReport(reportUrl, true, report);
    }

    @Override
    public void reportShow(FeedData news) {
        ToutiaoCacheAdResp.CacheAdDataBean adData = (ToutiaoCacheAdResp.CacheAdDataBean) news.getExtraObj();
        if (null == adData) {
            return;
        }
        Logger3.info("ToutiaoReporter", "report ad show event to union , adv_id = %s",
                      adData.getAdv_id());
        // Show events both fire and forward the show tracking URLs, the same list insert uses.
        List<String> showRep = adData.getShowrep();
        String reportUrl = adData.getReporturl();
        if (TextUtils.isEmpty(reportUrl)) {
            return;
        }

        if (1 == adData.getIsclientreport() && null != showRep && !showRep.isEmpty()) {
            sendClientReports(showRep);
        }

        ToutiaoCacheAdReport report = buildReport(news, adData);
        joinReporturl(showRep, report);
        report.setReqtype(showType);
        sendReport(reportUrl, false, report);
    }

    /**
     * Each URL is followed by a tab, so the list [a, b] becomes "a\tb\t" with a trailing tab. For
     * a null or empty list, reporturl is left as the report's default.
     */
    private void joinReporturl(List<String> showRep, ToutiaoCacheAdReport report) {
        StringBuilder builder = new StringBuilder();
        if (null != showRep && !showRep.isEmpty()) {
            for (String rep : showRep) {
                builder.append(rep);
                builder.append("\t");
            }
            report.setReporturl(builder.toString());
        }
    }

    /**
     * Fires each URL through sendEvent without waiting for any response. Callers pass a non-null
     * list.
     */
    private void sendClientReports(List<String> showRep) {
        for (String url : showRep) {
            sendEvent(url);
        }
    }


    @Override
    public void reportOvertime(FeedData news) {
        ToutiaoCacheAdResp.CacheAdDataBean adData = (ToutiaoCacheAdResp.CacheAdDataBean) news.getExtraObj();
        if (null == adData) {
            return;
        }
        Logger3.info("ToutiaoReporter", "report ad overtime event to union , adv_id = %s",
                      adData.getAdv_id());
        ToutiaoAdOvertimeReport report = buildOvertimeReport(news, adData);
        // Overtime goes to a dedicated endpoint. It needs no report URL and fires no client-side
        // tracking URLs.
        Call<Result> call = api.reportOvertime(report.getQid(), report.getSlotid(),
                                               report.getAdvid(), report.getImei(),
                                               report.getDeviceid(), report.getMac(),
                                               report.getOs(), report.getVer(), report.getAppver(),
                                               report.getTypeid(), report.getSofttype(),
                                               report.getSoftname(), report.getTtaccid(),
                                               report.getPgnum(), report.getIdx(),
                                               report.getCurrentcache(), report.getType(),
                                               report.getAdsource(), report.getPosition());
        call.enqueue(new ResultCallback4<Result>() {
            @Override
            public void handleResponse(Call<Result> call, Response<Result> response) {
                // Success here is judged by HTTP 200, not by the body's status field that
                // sendReport checks.
                Logger3.info("ToutiaoReporter", "overtime report status = %s",
                              response.code() == HttpURLConnection.HTTP_OK ? "success" : "failed");
            }

            @Override
            public void handleFailure(Call<Result> call, Throwable t) {
                Logger3.error("ToutiaoReporter", "overtime report failed", t);
                t.printStackTrace();
            }
        });
    }

    @Override
    public void reportDownload(ToutiaoAdStatus adStatus, FeedData news) {
        // A null extra object returns silently before logging, unlike reportInsert and reportOpen.
        ToutiaoCacheAdResp.CacheAdDataBean adData = (ToutiaoCacheAdResp.CacheAdDataBean) news.getExtraObj();
        if (null == adData) {
            return;
        }
        Logger3.info("ToutiaoReporter",
                      "report ad download event to union , adv_id = %s , status = %s",
                      null == adData ? "null" : adData.getAdv_id(),
                      null == adStatus ? "null" : adStatus.toString());
        // For any status other than the four handled ones, downloadReps stays null. No client URLs
        // fire and reporturl is not set, but the report is still sent with reqtype 3.
        List<String> downloadReps = null;
        // an unmatched status is still reported as download start
        int reqType = downloadStartType;
        // adStatus must not be null, because its id is read here. Statuses are compared by id, not
        // by identity.
        if (adStatus.getId() == ToutiaoAdStatus.DOWNLOAD_START.getId()) {
            downloadReps = adData.getStartdownloadrep();
        } else if (adStatus.getId() == ToutiaoAdStatus.DOWNLOAD_FINISHED.getId()) {
            downloadReps = adData.getFinishdownloadrep();
            reqType = downloadFinishType;
        } else if (adStatus.getId() == ToutiaoAdStatus.INSTALL_START.getId()) {
            downloadReps = adData.getStartinstallrep();
            reqType = installStartType;
        } else if (adStatus.getId() == ToutiaoAdStatus.INSTALL_FINISHED.getId()) {
            downloadReps = adData.getFinishinstallrep();
            reqType = installFinishType;
        }

        String reportUrl = adData.getReporturl();
        if (TextUtils.isEmpty(reportUrl)) {
            return;
        }

        if (1 == adData.getIsclientreport() && null != downloadReps && !downloadReps.isEmpty()) {
            sendClientReports(downloadReps);
        }

        ToutiaoCacheAdReport report = buildReport(news, adData);
        joinReporturl(downloadReps, report);
        report.setReqtype(reqType);
        // Download and install events all use the show endpoint, with click set to false.
        sendReport(reportUrl, false, report);
    }

    private ToutiaoAdOvertimeReport buildOvertimeReport(FeedData news,
                                                        ToutiaoCacheAdResp.CacheAdDataBean adData) {
        ToutiaoAdOvertimeReport report = new ToutiaoAdOvertimeReport();
        report.setQid(AdConstants.QID);
        report.setSlotid(AdConstants.SLOT_ID);
        report.setAdvid(adData.getAdv_id());
        report.setImei(CryptoUtils2.encrypt(DeviceUtils4.getBestDeviceId(context)));
        report.setDeviceid(DeviceUtils4.getAndroidId(context));
        report.setMac(DeviceUtils4.getMacAddress());
        report.setOs("Android");
        report.setVer(AppInfo2.getOsVersion());
        report.setAppver(AdConstants.VERSION);
        report.setTypeid(AdConstants.APP_TYPE_ID);
        report.setSofttype(AdConstants.SOFT_TYPE);
        report.setSoftname(AdConstants.SOFT_NAME);
        report.setTtaccid("null");
        report.setPgnum(ToutiaoNewsFactory.getCurrentPageNum());
        report.setIdx(String.valueOf(news.getPosition()));
        // Overtime reports send currentcache -1 and type 1, whereas cache ad requests send 10.
        report.setCurrentcache(-1);
        report.setType(1);
        report.setAdsource(adData.getSource());
        report.setPosition("null");
        return report;
    }

    /**
     * Insert, open, show and download all use this builder. The caller sets reporturl and reqtype
     * afterwards.
     */
    private ToutiaoCacheAdReport buildReport(FeedData news, ToutiaoCacheAdResp.CacheAdDataBean adData) {
        ToutiaoCacheAdReport report = new ToutiaoCacheAdReport();
        report.setSoftname(AdConstants.SOFT_NAME);
        report.setSofttype(AdConstants.SOFT_TYPE);
        report.setPosition("null");
        report.setAdvId(adData.getAdv_id());
        report.setImei(CryptoUtils2.encrypt(DeviceUtils4.getBestDeviceId(context)));
        report.setQid(AdConstants.QID);
        report.setTypeid(AdConstants.APP_TYPE_ID);
        report.setVer(AdConstants.VERSION);
        report.setTtaccid("null");
        report.setDeviceid(DeviceUtils4.getAndroidId(context));
        report.setOs(AppInfo2.getOsName());
        report.setNewstype("null");
        report.setFrom("null");
        report.setTo(adData.getUrl());
        report.setIdx(String.valueOf(news.getPosition()));
        report.setPgnum(ToutiaoNewsFactory.getCurrentPageNum());
        report.setRefer("null");
        // Latitude, longitude and the current time in milliseconds are converted to strings by
        // string concatenation.
        report.setLat(LocationHelper.getLatitude(context) + "");
        report.setLng(LocationHelper.getLongitude(context) + "");
        report.setCoortime(System.currentTimeMillis() + "");
        report.setUseragent(DeviceUtils4.getHttpAgent());
        // isclientreport is copied from the bean, so the server receives the same flag that
        // decided client-side firing.
        report.setIsclientreport(adData.getIsclientreport());
        return report;
    }

    private void sendEvent(String url) {
        // Each tracking URL is called as it is, with no extra parameters. The response body is
        // ignored and only the host and HTTP code are logged.
        Call<Void> call = api.reportEvent(url);
        call.enqueue(new ResultCallback4<Void>() {
            @Override
            public void handleResponse(Call<Void> call, Response<Void> response) {
                Logger3.info("ToutiaoReporter", "report host: %s , status: %s ",
                              call.request().url().host(), response.code());
            }

            @Override
            public void handleFailure(Call<Void> call, Throwable t) {
                Logger3.info("ToutiaoReporter", "report failed. host: %s",
                              call.request().url().host());
                t.printStackTrace();
            }
        });
    }

    /**
     * The click flag chooses reportUnionWithXY or reportUnionShowEvent. Both receive identical
     * fields in identical order, with url as the target.
     */
    private void sendReport(String url, boolean click, ToutiaoCacheAdReport report) {
        Call<Result> call;
        if (click) {
            call = api.reportUnionWithXY(url, report.getSofttype(), report.getSoftname(),
                                        report.getPosition(), report.getAdvId(), report.getImei(),
                                        report.getQid(), report.getTypeid(), report.getVer(),
                                        report.getTtaccid(), report.getDeviceid(), report.getOs(),
                                        report.getNewstype(), report.getFrom(), report.getTo(),
                                        report.getIdx(), report.getPgnum(), report.getRefer(),
                                        report.getReporturl(),
                                        report.getReqtype(), report.getLat(), report.getLng(),
                                        report.getCoortime(),
                                        report.getUseragent(), report.getIsclientreport());
        } else {
            call = api.reportUnionShowEvent(url, report.getSofttype(), report.getSoftname(),
                                            report.getPosition(), report.getAdvId(),
                                           report.getImei(), report.getQid(),
                                           report.getTypeid(), report.getVer(), report.getTtaccid(),
                                           report.getDeviceid(), report.getOs(), report.getNewstype(),
                                           report.getFrom(), report.getTo(), report.getIdx(),
                                           report.getPgnum(), report.getRefer(), report.getReporturl(),
                                           report.getReqtype(), report.getLat(), report.getLng(),
                                           report.getCoortime(),report.getUseragent(), report.getIsclientreport());
        }
        call.enqueue(new ResultCallback4<Result>() {
            @Override
            public void handleResponse(Call<Result> call, Response<Result> response) {
                // A null body throws inside the try and is caught and printed, so nothing escapes
                // the callback.
                try {
                    Logger3.info("ToutiaoReporter", "report status = %s",
                                  response.body().getStatus() == 1 ? "success" : "failed");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleFailure(Call<Result> call, Throwable t) {
                Logger3.error("ToutiaoReporter", "report failed", t);
                t.printStackTrace();
            }
        });
    }
}
