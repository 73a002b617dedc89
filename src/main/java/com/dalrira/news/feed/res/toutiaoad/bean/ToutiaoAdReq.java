/*
 * Gathers request values through chained setters and turns them into one tab-separated string.
 * Each setter stores its value in a field and also puts it into params under a fixed key, and
 * build then walks params, so the output depends on which setters ran and in what order.
 */
package com.dalrira.news.feed.res.toutiaoad.bean;

import android.text.TextUtils;

import com.dalrira.news.annotation.KeepClass;

import java.util.LinkedHashMap;
import java.util.Map;

@KeepClass
public class ToutiaoAdReq {
    private String softtype;        //软件类型
    private String softname;        //软件名称
    private String ime;             //IMEI
    private String appqid;
    private String apptypeid;       //软件类型id
    private String ver;             //软件版本号
    private String os;              //操作系统
    private String ttaccid;
    private String appver;          //软件版本号
    private String deviceid;
    private String lat;             //纬度
    private String lng;             //经度

    /**
     * A LinkedHashMap keeps keys in first-insertion order, so the order of setter calls fixes the
     * output order; calling a setter again replaces the value but keeps its original place.
     */
    private Map<String, String> params = new LinkedHashMap<>();

    public String getSofttype() {
        return softtype;
    }

    public ToutiaoAdReq setSofttype(String softtype) {
        this.softtype = softtype;
        params.put("softtype", softtype);
        return this;
    }

    public String getSoftname() {
        return softname;
    }

    public ToutiaoAdReq setSoftname(String softname) {
        params.put("softname", softname);
        this.softname = softname;
        return this;
    }

    public String getIme() {
        return ime;
    }

    public ToutiaoAdReq setIme(String ime) {
        this.ime = ime;
        // Stored under the key "imei" although the field is ime; the key matters only inside
        // params, since build writes no keys.
        params.put("imei", ime);
        return this;
    }

    public String getAppqid() {
        return appqid;
    }

    public ToutiaoAdReq setAppqid(String appqid) {
        this.appqid = appqid;
        params.put("appqid", appqid);
        return this;
    }

    public String getApptypeid() {
        return apptypeid;
    }

    public ToutiaoAdReq setApptypeid(String apptypeid) {
        this.apptypeid = apptypeid;
        params.put("apptypeid", apptypeid);
        return this;
    }

    public String getVer() {
        return ver;
    }

    public ToutiaoAdReq setVer(String ver) {
        this.ver = ver;
        params.put("ver", ver);
        return this;
    }

    public String getOs() {
        return os;
    }

    public ToutiaoAdReq setOs(String os) {
        this.os = os;
        params.put("os", os);
        return this;
    }

    public String getTtaccid() {
        return ttaccid;
    }

    public ToutiaoAdReq setTtaccid(String ttaccid) {
        this.ttaccid = ttaccid;
        params.put("ttaccid", ttaccid);
        return this;
    }

    public String getAppver() {
        return appver;
    }

    public ToutiaoAdReq setAppver(String appver) {
        this.appver = appver;
        params.put("appver", appver);
        return this;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public ToutiaoAdReq setDeviceid(String deviceid) {
        this.deviceid = deviceid;
        params.put("deviceid", deviceid);
        return this;
    }

    public String getLat() {
        return lat;
    }

    public ToutiaoAdReq setLat(String lat) {
        this.lat = lat;
        params.put("lat", lat);
        return this;
    }

    public String getLng() {
        return lng;
    }

    public ToutiaoAdReq setLng(String lng) {
        this.lng = lng;
        params.put("lng", lng);
        return this;
    }

    /**
     * Appends each non-empty value followed by a tab and drops the keys; TextUtils.isEmpty skips
     * both null and "". For setOs("android"), then setVer("1.0"), then setLat(null), the result is
     * "android\t1.0\t", with a trailing tab and nothing for lat, so a skipped value shifts the
     * positions of every later value.
     */
    public String build() {
        StringBuilder sb = new StringBuilder();
        for(Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue();
            if (!TextUtils.isEmpty(value)) {
                sb.append(value).append("\t");
            }
        }
        return sb.toString();
    }
}
