/*
 * Holds one user interaction event so it can be stored as a row of the tb_event table through
 * ORMLite and turned into JSON through Gson, with snake_case names for multi-word fields. Fields
 * marked @GsonUtils.Exclude or transient carry local state only, and fields without @DatabaseField
 * are not columns. Every setter returns this, so a caller can build an event in one chained
 * expression, and setEventTimeLong keeps the numeric and string forms of the event time together.
 */
package com.dalrira.news.feed.zhizi.event;

import com.google.gson.annotations.SerializedName;
import com.dalrira.news.annotation.KeepClass;
import com.dalrira.news.utils.GsonUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Map;

@DatabaseTable(tableName = "tb_event")
@KeepClass
public class Event {

    /**
     * Row key filled in by ORMLite on insert; it is transient, so Java serialization and Gson
     * under its default rules leave it out.
     */
    @DatabaseField(generatedId = true)
    private transient int id;
    @GsonUtils.Exclude
    private int taskId;

    @SerializedName("event_id")
    @DatabaseField(columnName = "event_id")
    private String eventId;

    @SerializedName("content_id")
    @DatabaseField(columnName = "content_id")
    private String contentId;

    @DatabaseField
    private String scenario;

    /**
     * Event time as a string; setEventTimeLong writes it from the numeric form, while setEventTime
     * alone leaves eventTimeLong unchanged, so the two can differ.
     */
    @SerializedName("event_time")
    @DatabaseField(columnName = "event_time")
    private String eventTime;
    
    @GsonUtils.Exclude
    private long eventTimeLong;

    @DatabaseField
    private String dwelltime;

    @SerializedName("server_time")
    @DatabaseField(columnName = "server_time")
    private String serverTime;

    @DatabaseField
    private String cpack;

    @SerializedName("click_type")
    @DatabaseField(columnName = "click_type")
    private String clickType;

    @DatabaseField
    private String refer;

    private transient Map<String,String> referMap;

    @SerializedName("extra_msg")
    @DatabaseField(columnName = "extra_msg")
    private String extraMsg;

    private transient Map<String,String> extraMsgMap;

    @SerializedName("stay_time")
    @DatabaseField(columnName = "stay_time")
    private String stayTime;
    
    @GsonUtils.Exclude
    private long stayTimeLong;
    
    @GsonUtils.Exclude
    private long startTime;
    
    /**
     * Local flags that are neither columns nor JSON fields; immediately starts false and
     * checkCache starts true until a setter changes them.
     */
    private transient boolean immediately;
    
    private transient boolean checkCache = true;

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
     * Sets the number and its decimal string in one call, e.g. 1500 stores eventTimeLong 1500 and
     * eventTime "1500".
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

	@Override
    public String toString() {
        // Lists ids, times and flags for logging; cpack, refer, extraMsg and the two maps are not
        // printed.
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
