package com.norrinix.loader;

import com.norrinix.loader.policy.AdRequestPolicy;

/**
 * Asks for the ads of one slot (mid). Set a policy, then requestAd; the policy's listener hears
 * the one answer.
 */
public class AdRequester {
    public static final int CODE_OK = 1;
    public static final int CODE_NOT_INITIALIZED = 2;

    public interface CanRequestAdCallback {
        /** code 1 means the slot may be asked for now. */
        void result(int code);
    }

    private final ReaperApi reaperApi;
    private final String mid;
    private final boolean autoDownload;
    private AdRequestPolicy policy;

    AdRequester(ReaperApi reaperApi, String mid, boolean autoDownload) {
        this.reaperApi = reaperApi;
        this.mid = mid;
        this.autoDownload = autoDownload;
    }

    public void setAdRequestPolicy(AdRequestPolicy policy) {
        this.policy = policy;
    }

    public void canRequestAd(CanRequestAdCallback callback) {
        callback.result(reaperApi.isInitialized() ? CODE_OK : CODE_NOT_INITIALIZED);
    }

    public void requestAd() {
        reaperApi.request(mid, policy);
    }

    @Override
    public String toString() {
        return "AdRequester{" + mid + ", autoDownload=" + autoDownload + "}";
    }
}
