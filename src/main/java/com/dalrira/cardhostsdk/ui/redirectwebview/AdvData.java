package com.dalrira.cardhostsdk.ui.redirectwebview;

import java.io.Serializable;

/**
 * A card item's redirect link with its source and position, handed to {@link RedirectBrowser}.
 */
public class AdvData implements Serializable {
    private String adSource;
    private String id;
    private String url;

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
