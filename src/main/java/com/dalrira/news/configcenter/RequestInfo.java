/*
 * Packs an app's request description into a Parcelable for passing between Android components or
 * processes: name, version, per-API filter bundles and two flags. The string setters reject null
 * or empty input with IllegalArgumentException. writeToParcel and the Parcel constructor must keep
 * one field order (appName, version, isInstant, needSync, apiFilters), or values land in the wrong
 * fields.
 */
package com.dalrira.news.configcenter;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class RequestInfo implements Parcelable {
    /**
     * The Creator is raw, so the framework's createFromParcel and newArray return Object and hand
     * off to the typed helpers readRequest and createArray.
     */
    public static final Creator<RequestInfo> CREATOR = new Creator() {
        public RequestInfo readRequest(Parcel in) {
            return new RequestInfo(in);
        }

        public RequestInfo[] createArray(int size) {
            return new RequestInfo[size];
        }

        @Override
        public Object[] newArray(int size) {
            return this.createArray(size);
        }

        @Override
        public Object createFromParcel(Parcel in) {
            return this.readRequest(in);
        }
    };
    private String appName;
    private String version;
    private Bundle apiFilters;
    private boolean needSync;
    private boolean isInstant;

    public void setAppName(String appName) {
        checkParamters(appName);
        this.appName = appName;
    }

    public void setVersion(String version) {
        checkParamters(version);
        this.version = version;
    }

    /**
     * Each API name holds one nested Bundle; calling again with the same name replaces the earlier
     * filters.
     */
    public void setApiFilters(String apiName, Bundle bundle) {
        checkParamters(apiName);
        apiFilters.putBundle(apiName, bundle);
    }

    public void setSyncAllData(boolean flag) {
        needSync = flag;
    }

    public void setInstantRequest(boolean flag) {
        isInstant = flag;
    }

    public String getAppName() {
        return appName;
    }

    public String getVersion() {
        return version;
    }

    public Bundle getApiFilters() {
        return apiFilters;
    }

    public boolean needSyncAllData() {
        return needSync;
    }

    public boolean isInstantRequest() {
        return isInstant;
    }

    /**
     * Starts with an empty Bundle so setApiFilters can add entries without a null check.
     */
    public RequestInfo() {
        apiFilters = new Bundle();
    }

    private void checkParamters(String para) {
        if (TextUtils.isEmpty(para)) {
            throw new IllegalArgumentException("Parameter must not be empty.");
        }
    }

    /**
     * Each flag is read back as an int where only 1 means true, mirroring the 1 or 0 that
     * writeToParcel writes.
     */
    public RequestInfo(Parcel in) {
        appName = in.readString();
        version = in.readString();
        isInstant = (1 == in.readInt());
        needSync = (1 == in.readInt());
        apiFilters = in.readBundle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(appName);
        dest.writeString(version);
        dest.writeInt(isInstant ? 1 : 0);
        dest.writeInt(needSync ? 1 : 0);
        dest.writeBundle(apiFilters);
    }
}
