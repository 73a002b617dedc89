package com.dalrira.news;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import androidx.annotation.IntDef;

/**
 * Annotations of the news request settings (NewsConfig).
 */
public class NewsRequest {

    /** 1: the news list follows the card's visibility; 2: it follows the user entering the list. */
    @IntDef({0, 1, 2})
    @Retention(RetentionPolicy.SOURCE)
    public @interface StateMonitorMode {
    }
}
