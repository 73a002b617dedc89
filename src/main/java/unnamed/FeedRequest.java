/*
 * Describes one request to a single source and carries its outcome back as a RequestResult. It
 * holds an id, a type, a placement order and the parameters passed to the factory. FeedDataLoader
 * creates one per configured source, uses requestId as the key for received items and order as the
 * 1-based insert position of ad items. On a news failure it records finished, errorCode and
 * errorMsg for the combine step.
 */
package unnamed;

import com.dalrira.news.model.ActionEvent;

import java.util.List;

public class FeedRequest extends RequestResult {

    /**
     * Index in the owning task's request list.
     */
    private int requestId;
    // 1: news request, 2: ad request
    private int type = 1;
    /**
     * 1-based position in the merged list where this ad request's items go, with 0 or less meaning
     * the front; it stays 0 for news requests.
     */
    private int order = 0;

    private String source;
    /**
     * Set by the loader only for news requests, in milliseconds.
     */
    private long startTime;
    private long endTime;
    private int requestCount;
    private String sourceKey;
    private List<String> mids;
    private float weight;
    private int prepareCount;
    private int pageSize;
    private boolean silent;
    private boolean reuse;
    private int networkType;
    private ActionEvent.RefreshType refreshType;

    /**
     * Set only when a news request fails; the combine uses the first such request to report the
     * error.
     */
    private boolean finished = false;
    private int errorCode = 0;
    private String errorMsg;

    /**
     * Leaves mids null and weight 0.
     */
    public FeedRequest(int id, int type, String source, String sourceKey, int requestCount, int prepareCount, int pageSize, boolean reuse, boolean silent, ActionEvent.RefreshType refreshType) {
        this.requestId = id;
        this.type = type;
        this.source = source;
        this.sourceKey = sourceKey;
        this.requestCount = requestCount;
        this.prepareCount = prepareCount;
        this.pageSize = pageSize;
        this.reuse = reuse;
        this.silent = silent;
        this.refreshType = refreshType;
    }

    public FeedRequest(int id, int type, String source, String sourceKey, List<String> mids,float weight, int requestCount, int prepareCount, int pageSize, boolean reuse, boolean silent, ActionEvent.RefreshType refreshType) {
        this(id, type, source, sourceKey, requestCount, prepareCount, pageSize, reuse, silent, refreshType);
        this.mids= mids;
        this.weight = weight;
    }

    public ActionEvent.RefreshType getRefreshType() {
        return refreshType;
    }

    public int getType() {
        return type;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long time) {
        this.startTime = time;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long time) {
        this.endTime = time;
    }

    public int getRequestId() {
        return requestId;
    }

    public int getOrder() {
        return order;
    }

    public FeedRequest setOrder(int order) {
        this.order = order;
        return this;
    }

    public String getSource() {
        return source;
    }

    public String getSourceKey() {
        return sourceKey;
    }


    public List<String> getMids() {
        return mids;
    }

    public float getWeight() {
        return weight;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public int getPrepareCount() {
        return prepareCount;
    }

    /** The reports' network type (1: Wi-Fi); no caller hands it to the request, so it stays 0. */
    public int getNetworkType() {
        return networkType;
    }

    /**
     * Returns the same value as getSource.
     */
    public String getSourceType() {
        return source;
    }

    public String getOsVersion() {
        return AppInfo2.getOsVersion();
    }

    public int getPageSize() {
        return pageSize;
    }

    public boolean isSilent() {
        return silent;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        // sourceKey is printed under the label type.
        return super.toString() + ", requestId: " + requestId + ", source: " + source + ", type: " + sourceKey;
    }
}
