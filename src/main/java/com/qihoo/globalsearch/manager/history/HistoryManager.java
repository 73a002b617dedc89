/*
 * Keeps recent search keywords in a bounded in-memory list and mirrors it to storage from
 * HistoryStore.Source. getHistory fills the list from storage the first time it finds the list
 * empty. addKeyword appends to the list, save writes a copy back, and clear empties both. Access
 * to the list is guarded by the instance lock, while storage calls run outside it.
 */
package com.qihoo.globalsearch.manager.history;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import unnamed.HistoryStore;

public class HistoryManager {
    private int capacity;
    private HistoryStore.Source store;
    /**
     * Holds keywords oldest first, and FixSizeList drops the oldest entry once capacity is
     * reached.
     */
    private volatile LinkedList<String> cache;

    public HistoryManager(Builder builder) {
        this.capacity = builder.capacity;
        this.store = builder.store;
        this.cache = new FixSizeList<>(this.capacity);
    }

    public List<String> getHistory() {
        List<String> cacheCopy = new ArrayList<>();
        // Storage is read on every call, before taking the lock, even when the loaded list then
        // goes unused.
        List<String> storedHistory = store.getStorage().load();
        synchronized (this) {
            if (cache.isEmpty()) {
                cache.addAll(storedHistory);
            }
            cacheCopy.addAll(cache);
        }
        // Reversed so the newest keyword comes first: a cache of [a, b, c] is returned as [c, b,
        // a].
        Collections.reverse(cacheCopy);
        return cacheCopy;
    }

    public synchronized void addKeyword(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            String lastKeyword = cache.getLast();
            // Only a repeat of the most recent keyword is dropped, so adding a, a, b, a keeps a,
            // b, a.
            if (!TextUtils.equals(lastKeyword, keyword)) {
                cache.add(keyword);
            }
        }
    }

    public void clear() {
        synchronized (this) {
            cache.clear();
        }
        store.getStorage().clear();
    }

    public void save() {
        List<String> snapshot;
        synchronized (this) {
            // An empty list writes nothing, so an empty history never overwrites storage; clear
            // removes stored entries itself.
            if (cache.isEmpty()) return;
            snapshot = new ArrayList<>(cache);
        }
        store.getStorage().save(Collections.unmodifiableList(snapshot));
    }

    /**
     * 固定容量的链表，超出容量时丢弃最早的元素；getLast在为空时返回null
     */
    static class FixSizeList<T> extends LinkedList<T> {
        private int capacity;
        public FixSizeList(int capacity) {
            this.capacity = capacity;
        }

        @Override
        public T getLast() {
            T last = null;
            try {
                last = super.getLast();
            } catch (Exception ignore) {
            }
            return last;
        }

        @Override
        public boolean add(T t) {
            // With capacity 3 and [a, b, c], adding d removes a and leaves [b, c, d].
            if (this.size() + 1 > capacity) {
                super.removeFirst();
            }
            return super.add(t);
        }
    }

    public static class Builder {
        private int capacity;
        private HistoryStore.Source store;

        public Builder setCapacity(int capacity) {
            this.capacity = capacity;
            return this;
        }

        public Builder setStore(HistoryStore.Source store) {
            this.store = store;
            return this;
        }

        public HistoryManager build() {
            return new HistoryManager(this);
        }
    }

}
