/*
 * Event holds one report record with chainable setters. Fields with SerializedName, and the plain
 * scenario, dwelltime, refer and cpack fields, carry the wire names Gson uses for JSON. Transient
 * fields are skipped by Gson and only hold local state, such as whether to report at once and
 * whether to check a cache.
 */
package com.dalrira.news.feed.res.zhizi.event;

import com.google.gson.annotations.SerializedName;
import com.dalrira.news.annotation.KeepClass;

import java.util.Map;

import unnamed.JsonHelper;

@KeepClass
public class Event {

    @JsonHelper.JsonExclude
    private long startTime; // 开始时间
    /**
     * Numeric twin of eventTime, kept in step only when set through setEventTimeLong.
     */
    @JsonHelper.JsonExclude
    private long eventTimeLong;
    /**
     * Numeric counterpart of stayTime, but no setter here fills it, and setStayTime does not touch
     * it.
     */
    @JsonHelper.JsonExclude
    private long stayTimeLong;
    @JsonHelper.JsonExclude
    private int taskId;

    /**
     * Gson reads and writes this as event_id; the other SerializedName fields map the same way to
     * their snake_case keys.
     */
    @SerializedName("event_id")
    private String eventId;

    @SerializedName("event_time")
    private String eventTime; // 事件开始时间

    @SerializedName("content_id")
    private String contentId;

    private String scenario;

    @SerializedName("click_type")
    private String clickType;

    /**
     * Unlike stayTime, this keeps its Java name as the JSON key because it has no SerializedName.
     */
    private String dwelltime;

    @SerializedName("stay_time")
    private String stayTime; // 停留时长

    @SerializedName("server_time")
    private String serverTime;

    @SerializedName("extra_msg")
    private String extraMsg; // 扩展参数

    private String refer;
    private String cpack;

    /**
     * Gson never serializes these transient fields, so id, immediately and checkCache stay local
     * and are lost in any JSON round trip.
     */
    private transient int id;
    private transient boolean immediately; // 是否实时上报
    /**
     * Starts true, so a new Event asks for the cache check unless setCheckCache(false) is called.
     */
    private transient boolean checkCache = true; // 是否判断缓存

    private transient Map<String, String> referMap;
    private transient Map<String, String> extraMsgMap;

    public long getStartTime() {
        return startTime;
    }

    public Event setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public String getClickType() {
        return clickType;
    }

    public Event setClickType(String clickType) {
        this.clickType = clickType;
        return this;
    }

    public String getContentId() {
        return contentId;
    }

    public Event setContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }

    public String getCpack() {
        return cpack;
    }

    public Event setCpack(String cpack) {
        this.cpack = cpack;
        return this;
    }

    public int getTaskId() {
        return taskId;
    }

    public Event setTaskId(int taskId) {
        this.taskId = taskId;
        return this;
    }

    public String getDwelltime() {
        return dwelltime;
    }

    public Event setDwelltime(String dwelltime) {
        this.dwelltime = dwelltime;
        return this;
    }

    public String getEventId() {
        return eventId;
    }

    public Event setEventId(String eventId) {
        this.eventId = eventId;
        return this;
    }

    public boolean isCheckCache() {
        return checkCache;
    }

    public Event setCheckCache(boolean checkCache) {
        this.checkCache = checkCache;
        return this;
    }

    public long getEventTimeLong() {
        return eventTimeLong;
    }

    /**
     * Sets both time forms at once, for example 1500 gives eventTimeLong 1500 and eventTime
     * "1500"; calling setEventTime alone leaves eventTimeLong unchanged, so the two can differ.
     */
    public Event setEventTimeLong(long eventTimeLong) {
        this.eventTimeLong = eventTimeLong;
        setEventTime(String.valueOf(eventTimeLong));
        return this;
    }

    public String getEventTime() {
        return eventTime;
    }

    public Event setEventTime(String eventTime) {
        this.eventTime = eventTime;
        return this;
    }

    public String getStayTime() {
        return stayTime;
    }

    public Event setStayTime(String stayTime) {
        this.stayTime = stayTime;
        return this;
    }

    public int getId() {
        return id;
    }

    public Event setId(int id) {
        this.id = id;
        return this;
    }

    public String getScenario() {
        return scenario;
    }

    public Event setScenario(String scenario) {
        this.scenario = scenario;
        return this;
    }

    public String getServerTime() {
        return serverTime;
    }

    public Event setServerTime(String serverTime) {
        this.serverTime = serverTime;
        return this;
    }

    public boolean isImmediately() {
        return immediately;
    }

    public Event setImmediately(boolean immediately) {
        this.immediately = immediately;
        return this;
    }

    /**
     * Lists only the fields shown here; refer, cpack, extraMsg and the two maps are left out of
     * the text.
     */
    @Override
    public String toString() {
        return "Event{" +
                "id=" + id +
                ", taskId=" + taskId +
                ", eventId='" + eventId + '\'' +
                ", contentId='" + contentId + '\'' +
                ", scenario='" + scenario + '\'' +
                ", eventTime='" + eventTime + '\'' +
                ", eventTimeLong=" + eventTimeLong +
                ", dwelltime='" + dwelltime + '\'' +
                ", serverTime='" + serverTime + '\'' +
                ", clickType='" + clickType + '\'' +
                ", stayTime='" + stayTime + '\'' +
                ", stayTimeLong=" + stayTimeLong +
                ", startTime=" + startTime +
                ", immediately=" + immediately +
                ", checkCache=" + checkCache +
                '}';
    }
}
