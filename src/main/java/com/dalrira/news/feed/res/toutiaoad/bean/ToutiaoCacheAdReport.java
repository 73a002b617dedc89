package com.dalrira.news.feed.res.toutiaoad.bean;

/**
 * The form of a union ad's report to its reporturl; reqtype names the event.
 */
public class ToutiaoCacheAdReport {
    private String softtype;
    private String softname;
    private String position;
    private String advId;
    private String imei;
    private String qid;
    private String typeid;
    private String ver;
    private String ttaccid;
    private String deviceid;
    private String os;
    private String newstype;
    private String from;
    private String to;
    private String idx;
    private int pgnum;
    private String refer;
    private String reporturl;
    private int reqtype;
    private String lat;
    private String lng;
    private String coortime;
    private String useragent;
    private int isclientreport;

    public String getSofttype() {
        return softtype;
    }

    public void setSofttype(String softtype) {
        this.softtype = softtype;
    }

    public String getSoftname() {
        return softname;
    }

    public void setSoftname(String softname) {
        this.softname = softname;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getAdvId() {
        return advId;
    }

    public void setAdvId(String advId) {
        this.advId = advId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getTypeid() {
        return typeid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getTtaccid() {
        return ttaccid;
    }

    public void setTtaccid(String ttaccid) {
        this.ttaccid = ttaccid;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getNewstype() {
        return newstype;
    }

    public void setNewstype(String newstype) {
        this.newstype = newstype;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getIdx() {
        return idx;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public int getPgnum() {
        return pgnum;
    }

    public void setPgnum(int pgnum) {
        this.pgnum = pgnum;
    }

    public String getRefer() {
        return refer;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public String getReporturl() {
        return reporturl;
    }

    public void setReporturl(String reporturl) {
        this.reporturl = reporturl;
    }

    public int getReqtype() {
        return reqtype;
    }

    public void setReqtype(int reqtype) {
        this.reqtype = reqtype;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getCoortime() {
        return coortime;
    }

    public void setCoortime(String coortime) {
        this.coortime = coortime;
    }

    public String getUseragent() {
        return useragent;
    }

    public void setUseragent(String useragent) {
        this.useragent = useragent;
    }

    public int getIsclientreport() {
        return isclientreport;
    }

    public void setIsclientreport(int isclientreport) {
        this.isclientreport = isclientreport;
    }
}
