/*
 * Reports ad open, show and download events to the DSP tracking URLs carried by a
 * ToutiaoAdResp.AdDataBean, which is stored as the FeedData extra object. Each public method reads
 * the bean and picks its list of tracking URLs. It then builds one ToutiaoAdReport from constants,
 * device ids and the item's url and position, and sendReports enqueues one request per URL with
 * that report. Open and download use reportDspClickEvent and show uses reportDspShowEvent, while
 * insert and overtime do nothing. Every request is asynchronous and only logs its outcome.
 */
package unnamed;

import android.content.Context;

import com.dalrira.news.feed.res.toutiaoad.ToutiaoAdApi;
import com.dalrira.news.feed.res.toutiaoad.bean.Result;
import com.dalrira.news.feed.res.toutiaoad.bean.ToutiaoAdReport;
import com.dalrira.news.feed.res.toutiaoad.bean.v2.ToutiaoAdResp;
import com.dalrira.news.feed.res.toutiaoad.bean.v2.ToutiaoAdStatus;
import com.dalrira.news.model.FeedData;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ToutiaoDspReporter implements AdReporter {
    private ToutiaoAdApi api;
    private Context     context;

    public ToutiaoDspReporter(Context context, ToutiaoAdApi api) {
        this.api = api;
        this.context = context;
    }

    @Override
    public void reportOpen(FeedData news) {
        // The cast requires the extra object to be an AdDataBean, or it throws ClassCastException.
        // A null extra object is logged and then returns below.
        ToutiaoAdResp.AdDataBean adData = (ToutiaoAdResp.AdDataBean) news.getExtraObj();
        Logger3.info("ToutiaoReporter", "report ad open event to dsp , adv_id = %s",
                      null == adData ? "null" : adData.getAdv_id());
        if (null == adData) {
            return;
        }

        // No emptiness check is made here, unlike reportShow, so the report is built even when
        // there is nothing to send. sendReports then returns on null or loops zero times on an
        // empty list.
        List<String> reports = adData.getClickrep();
        ToutiaoAdReport report = buildReport(news);
        sendReports(reports, true, report);
    }

    @Override
    public void reportShow(FeedData news) {
        ToutiaoAdResp.AdDataBean adData = (ToutiaoAdResp.AdDataBean) news.getExtraObj();

        Logger3.info("ToutiaoReporter", "report ad show event to dsp , adv_id = %s",
                      null == adData ? "null" : adData.getAdv_id());
        if (null == adData) {
            return;
        }

        List<String> reports = adData.getShowrep();
        // Returning before buildReport avoids gathering device ids when there are no show URLs.
        if (null == reports || reports.isEmpty()) {
            return;
        }

        ToutiaoAdReport report = buildReport(news);
        sendReports(reports, false, report);
    }

    private void sendReports(List<String> reports, boolean click, ToutiaoAdReport report) {
        if (null == reports) {
            return;
        }
        // Each URL is sent on its own. An exception thrown while creating one call is caught and
        // printed, so the remaining URLs are still tried.
        for (int i = 0; i < reports.size(); i++) {
            String url = reports.get(i);
            try {
                sendReport(url, click, report);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void reportDownload(ToutiaoAdStatus adStatus, FeedData news) {
        // Precondition: adStatus must not be null, because its id is read unguarded below even
        // though the log line tolerates null.
        ToutiaoAdResp.AdDataBean adData = (ToutiaoAdResp.AdDataBean) news.getExtraObj();
        if (null == adData) {
            return;
        }

        Logger3.info("ToutiaoReporter",
                      "report ad download event to dsp , adv_id = %s , status = %s",
                      null == adData ? "null" : adData.getAdv_id(),
                      null == adStatus ? "null" : adStatus.toString());

        List<String> reports = adData.getDownloadrep();
        ToutiaoAdReport report = buildReport(news);
        // The status id is the only field added on top of buildReport. Open and show reports leave
        // status at the ToutiaoAdReport default.
        report.setStatus(adStatus.getId());
        sendReports(reports, true, report);
    }

    /**
     * The caller must already have checked that the extra object is non-null, because adv_id is
     * read from it without a check.
     */
    private ToutiaoAdReport buildReport(FeedData news) {
        ToutiaoAdReport report = new ToutiaoAdReport();
        report.setSofttype(AdConstants.SOFT_TYPE);
        report.setSoftname(AdConstants.SOFT_NAME);
        report.setFrUrl("null");
        report.setGgUrl(news.getUrl());
        ToutiaoAdResp.AdDataBean adData = (ToutiaoAdResp.AdDataBean) news.getExtraObj();
        report.setGgId(adData.getAdv_id());
        report.setIme(CryptoUtils2.encrypt(DeviceUtils4.getBestDeviceId(context)));
        report.setAppqid(AdConstants.QID);
        report.setAppTypeId(AdConstants.APP_TYPE_ID);
        report.setVer(AdConstants.VERSION);
        report.setOs(AppInfo2.getOsName());
        report.setTtaccid("null");
        report.setAppver(AppInfo2.getAppVersion(context));
        report.setDeviceid(DeviceUtils4.getAndroidId(context));
        report.setPgtype("list");
        // The current page number and the item's feed position, as a string, locate the ad within
        // the list.
        report.setAdpgnum(ToutiaoNewsFactory.getCurrentPageNum());
        report.setAdidx(String.valueOf(news.getPosition()));
        return report;
    }

    /**
     * The click flag only selects the endpoint. Both endpoints receive the same report fields in
     * the same order, status included, with url as the target.
     */
    private void sendReport(String url, boolean click, ToutiaoAdReport report) {
        Call<Result> call;
        if (click) {
            call = api.reportDspClickEvent(url, report.getSofttype(), report.getSoftname(),
                                           report.getFrUrl(), report.getGgUrl(), report.getGgId(),
                                           report.getIme(), report.getAppqid(),
                                           report.getAppTypeId(), report.getVer(), report.getOs(),
                                           report.getTtaccid(), report.getAppver(),
                                           report.getDeviceid(), report.getPgtype(),
                                           report.getAdpgnum(), report.getAdidx(),
                                           report.getStatus());
        } else {
            call = api.reportDspShowEvent(url, report.getSofttype(), report.getSoftname(),
                                          report.getFrUrl(), report.getGgUrl(), report.getGgId(),
                                          report.getIme(), report.getAppqid(), report.getAppTypeId(),
                                          report.getVer(), report.getOs(), report.getTtaccid(),
                                          report.getAppver(), report.getDeviceid(),
                                          report.getPgtype(), report.getAdpgnum(),
                                          report.getAdidx(), report.getStatus());
        }
        call.enqueue(new ResultCallback4<Result>() {
            @Override
            public void handleResponse(Call<Result> call, Response<Result> response) {
                // A null body throws inside the try and is caught and printed. A body with status
                // 1 logs success and any other status logs failed.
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

    /**
     * Insert and overtime events are not reported to the DSP, so both methods are empty.
     */
    @Override
    public void reportInsert(FeedData news) {

    }

    @Override
    public void reportOvertime(FeedData news) {

    }
}
