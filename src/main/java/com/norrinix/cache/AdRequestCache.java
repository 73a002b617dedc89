/*
 * Tracks, per request id, a batch of ad slots being collected, how many refreshes are still
 * running and how many ads the request wants, so a caller can tell when to deliver results. An
 * entry must be created with register before setLimit, acquire, release or addAds take effect;
 * those calls silently skip unknown ids. acquire and release bracket each refresh, addAds appends
 * what it returned, needCallBack decides readiness, and removeEntry drops the entry and empties
 * its list.
 */
package com.norrinix.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.norrinix.common.log.Logger2;

import unnamed.AdSlot;

public class AdRequestCache {
    private static final String TAG = "AdRequestCacheManager";

    /**
     * Keyed by request id; register adds at most one entry per id, so a repeated register keeps
     * the existing counts and ads.
     */
    private Map<String, CacheEntry> entries = new HashMap<>();

    private static class CacheEntry {
        private String requestId;
        // 以requestId为条件返回的广告数目
        private int limit;

        // 正在刷新数目
        private int count;

        // 缓存的广告列表
        private List<AdSlot> ads = new ArrayList<>();

        private List<AdSlot> getAds() {
            return ads;
        }

        private int getLimit() {
            return limit;
        }

        private void increment() {
            count++;
        }

        /**
         * Ready when no refresh is pending or enough ads are in. With limit 3 and two refreshes
         * running, one ad gives false and three give true. limit starts at 0 until setLimit is
         * called, so an unset limit always makes this true.
         */
        private boolean canCallBack() {
            return count == 0 || ads.size() >= limit;
        }

        private void decrement() {
            count--;
        }

        private void clearAds() {
            if (ads != null && !ads.isEmpty()) {
                ads.clear();
            }
        }

        private void addAll(List<AdSlot> slots) {
            ads.addAll(slots);
        }
    }

    // 设置限制
    public synchronized void setLimit(String requestId, int limit) {
        CacheEntry entry = entries.get(requestId);
        if (entry != null) {
            entry.limit = limit;
        }
    }

    // 获取返回的广告list
    public List<AdSlot> getAds(String requestId) {
        // Unlike the other lookups, this one assumes register was already called for requestId and
        // does not check for a missing entry.
        return entries.get(requestId).getAds();
    }

    public int getLimit(String requestId) {
        CacheEntry entry = entries.get(requestId);
        if (entry != null) {
            return entry.getLimit();
        }

        return 0;
    }

    public synchronized void acquire(String requestId) {
        CacheEntry entry = entries.get(requestId);
        if (entry != null) {
            entry.increment();
        }
    }

    public synchronized void register(String requestId) {
        CacheEntry entry = entries.get(requestId);
        if (entry == null) {
            entry = new CacheEntry();
            entry.requestId = requestId;
            entries.put(requestId, entry);
        }
    }

    public boolean needCallBack(String requestId) {
        CacheEntry entry = entries.get(requestId);
        boolean needCallBack = false;
        if (entry != null) {
            needCallBack = entry.canCallBack();
        }

        Logger2.debug(TAG, "requestId:" + requestId + ", needCallBack:" + needCallBack);
        return needCallBack;
    }

    public synchronized void release(String requestId) {
        CacheEntry entry = entries.get(requestId);
        if (entry != null) {
            entry.decrement();
        }
    }

    public synchronized void addAds(String requestId, List<AdSlot> slots) {
        CacheEntry entry = entries.get(requestId);
        if (entry != null) {
            entry.addAll(slots);
        }
    }

    public synchronized void removeEntry(String requestId) {
        CacheEntry entry = entries.remove(requestId);
        if (entry != null) {
            entry.clearAds();
        }
    }
}
