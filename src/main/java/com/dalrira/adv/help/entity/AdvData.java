package com.dalrira.adv.help.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * An ad whose APK DownloadService downloads: the download URL, the package and the notification
 * title. Two ads are the same download when URL and package match.
 */
public class AdvData implements Serializable {
    public String openUrl2;
    public String pkg;
    public String title;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AdvData)) return false;
        AdvData other = (AdvData) o;
        return TextUtils.equals(openUrl2, other.openUrl2) && TextUtils.equals(pkg, other.pkg);
    }

    @Override
    public int hashCode() {
        return (openUrl2 == null ? 0 : openUrl2.hashCode()) * 31 + (pkg == null ? 0 : pkg.hashCode());
    }
}
