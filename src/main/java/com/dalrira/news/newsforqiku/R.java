package com.dalrira.news.newsforqiku;

@SuppressWarnings("unused")
public final class R {
    private R() {
    }
}
