/*
 * EventCache is a Gson-mapped record linking a content id, event id and scenario to an int id, a
 * long time and an int event code. Its setters return this, so values can be set in one chain.
 */
package com.dalrira.news.feed.res.zhizi.event;

import com.google.gson.annotations.SerializedName;
import com.dalrira.news.annotation.KeepClass;

@KeepClass
public class EventCache {

    private int id;
    private long time;

    @SerializedName("content_id")
    private String contentId;

    /**
     * An int code, separate from the String eventId; both are stored side by side and neither is
     * derived from the other.
     */
    private int event;

    /**
     * Uses the same event_id and content_id JSON keys as Event.
     */
    @SerializedName("event_id")
    private String eventId;

    private String scenario;

    public int getId() {
        return id;
    }

    public EventCache setId(int id) {
        this.id = id;
        return this;
    }

    public long getTime() {
        return time;
    }

    public EventCache setTime(long time) {
        this.time = time;
        return this;
    }

    public String getContentId() {
        return contentId;
    }

    public EventCache setContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }

    public int getEvent() {
        return event;
    }

    public EventCache setEvent(int event) {
        this.event = event;
        return this;
    }

    public String getEventId() {
        return eventId;
    }

    public EventCache setEventId(String eventId) {
        this.eventId = eventId;
        return this;
    }

    public String getScenario() {
        return scenario;
    }

    public EventCache setScenario(String scenario) {
        this.scenario = scenario;
        return this;
    }
}
