/*
 * EventTask holds a task id, a start time and an event code, with setters that return this for
 * chaining; unlike EventCache it declares no serialized names.
 */
package com.dalrira.news.feed.res.zhizi.event;

import com.dalrira.news.annotation.KeepClass;

@KeepClass
public class EventTask {

    private int id; // 任务id
    private long time; // 任务逻辑开始执行的时间
    private int event; // 事件


    public int getId() {
        return id;
    }

    public EventTask setId(int id) {
        this.id = id;
        return this;
    }

    public long getTime() {
        return time;
    }

    public EventTask setTime(long time) {
        this.time = time;
        return this;
    }

    public int getEvent() {
        return event;
    }

    public EventTask setEvent(int event) {
        this.event = event;
        return this;
    }

}
