package unnamed;

import com.dalrira.news.feed.res.toutiao2.webad.ToutiaoWebAdApi;

/** Sends one web ad's download status to the web-ad report log; run off the main thread. */
class WebAdReporter {
    private final ToutiaoWebAdApi api;

    WebAdReporter(ToutiaoWebAdApi api) {
        this.api = api;
    }

    void report(String site, String qid, String downloadUrl, String status) throws Exception {
        api.report(site, qid, downloadUrl, status).execute();
    }
}
