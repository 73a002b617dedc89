/*
 * Holds the fields of a cached ad request as a plain bean with a getter and setter per field and
 * an empty constructor, beside public static int code tables for network kind, operator, device
 * kind and slot kind. No setter checks or converts its argument, so every value, including codes
 * from those tables, is stored exactly as passed. Nothing in the class links a field to a table,
 * so keeping values within a table is left to the caller.
 */
package com.dalrira.news.feed.res.toutiaoad.bean;

import com.dalrira.news.annotation.KeepClass;

@KeepClass
public class ToutiaoCacheAdReq {

    private String slotid;

    /**
     * An int that defaults to 0, which matches none of the SLOT_TYPE codes (100 to 106), so a
     * request built without setSlottype carries a slot type outside that table.
     */
    private int slottype;

    /**
     * 广告位高
     */
    private String slotheight;

    /**
     * 广告位宽
     */
    private String slotwidth;

    private String deviceid;

    /**
     * Defaults to 0, which is neither DEVICE_TYPE_PHONE (1) nor DEVICE_TYPE_TABLET (2).
     */
    private int devicetype;

    private String vendor;

    private String model;

    /**
     * Unlike slotwidth and slotheight, which are Strings, the device size is held as ints, so it
     * defaults to 0 rather than null.
     */
    private int devicewidth;

    private int deviceheight;

    private String imei;

    private String os;

    private String osver;

    private String mac;

    /**
     * Left unset, network is 0, the same value as NET_UNKNOWN, so an unset field and an explicit
     * unknown cannot be told apart.
     */
    private int network;

    /**
     * Likewise defaults to 0, equal to UNKNOWN_OPERATOR.
     */
    private int operatortype;

    private String softtype;

    private String softname;

    private String position;

    private String srcurl;

    private String qid;

    private String typeid;

    private String appver;

    private String ttaccid;

    /**
     * 纬度
     */
    private double lat;

    /**
     * 经度
     */
    private double lng;

    /**
     * Stored as a long with no unit check or conversion; lat and lng above are doubles that stay
     * 0.0 when never set.
     */
    private long coordtime;

    private String useragent;

    private int currentcache;

    /**
     * The network codes are not contiguous: 0 to 5, then 100, 101 and 999, so a range check such
     * as value <= 5 covers only the first group.
     */
    public static int NET_UNKNOWN = 0;
    public static int NET_CELL_UNKNOWN = 1;
    public static int NET_CELL_2G = 2;
    public static int NET_CELL_3G = 3;
    public static int NET_CELL_4G = 4;
    public static int NET_CELL_5G = 5;
    public static int NET_WIFI = 100;
    public static int NET_ETHERNET = 101;
    public static int NET_NEW_TYPE = 999;

    /**
     * Operator codes run 0 to 3, with OTHER_OPERATOR set apart at 99.
     */
    public static int UNKNOWN_OPERATOR = 0;
    public static int CHINA_MOBILE = 1;
    public static int CHINA_TELECOM = 2;
    public static int CHINA_UNICOM = 3;
    public static int OTHER_OPERATOR = 99;

    /**
     * Device type codes are 1 and 2 only, and no code is defined for 0.
     */
    public static int DEVICE_TYPE_PHONE = 1;
    public static int DEVICE_TYPE_TABLET = 2;

    // 开屏
    public static int SLOT_TYPE_OPEN =  100;
    // 信息流
    public static int SLOT_TYPE_LIST =  101;
    // 插屏
    public static int SLOT_TYPE_INSERT =  102;
    // Banner
    public static int SLOT_TYPE_BANNER =  103;
    // 原生
    public static int SLOT_TYPE_NATIVE =  104;
    // 激励视频
    public static int SLOT_TYPE_REWARD =  105;
    // 短视频
    public static int SLOT_TYPE_VEDIO =  106;

    /**
     * Sets nothing, so strings start as null, the ints and the long at 0, and the doubles at 0.0
     * until setters run.
     */
    public ToutiaoCacheAdReq() {
    }

    public String getSlotid() {
        return slotid;
    }

    public void setSlotid(String slotid) {
        this.slotid = slotid;
    }

    public int getSlottype() {
        return slottype;
    }

    public void setSlottype(int slottype) {
        this.slottype = slottype;
    }

    public String getSlotheight() {
        return slotheight;
    }

    public void setSlotheight(String slotheight) {
        this.slotheight = slotheight;
    }

    public String getSlotwidth() {
        return slotwidth;
    }

    public void setSlotwidth(String slotwidth) {
        this.slotwidth = slotwidth;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public int getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(int devicetype) {
        this.devicetype = devicetype;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getDevicewidth() {
        return devicewidth;
    }

    public void setDevicewidth(int devicewidth) {
        this.devicewidth = devicewidth;
    }

    public int getDeviceheight() {
        return deviceheight;
    }

    public void setDeviceheight(int deviceheight) {
        this.deviceheight = deviceheight;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsver() {
        return osver;
    }

    public void setOsver(String osver) {
        this.osver = osver;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getNetwork() {
        return network;
    }

    public void setNetwork(int network) {
        this.network = network;
    }

    public int getOperatortype() {
        return operatortype;
    }

    public void setOperatortype(int operatortype) {
        this.operatortype = operatortype;
    }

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

    public String getSrcurl() {
        return srcurl;
    }

    public void setSrcurl(String srcurl) {
        this.srcurl = srcurl;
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

    public String getAppver() {
        return appver;
    }

    public void setAppver(String appver) {
        this.appver = appver;
    }

    public String getTtaccid() {
        return ttaccid;
    }

    public void setTtaccid(String ttaccid) {
        this.ttaccid = ttaccid;
    }

    public double getLat() {
        return lat;
    }

    /**
     * Takes a double, while ToutiaoAdReq keeps lat as a String, so moving a value between the two
     * needs formatting or parsing.
     */
    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public long getCoordtime() {
        return coordtime;
    }

    public void setCoordtime(long coordtime) {
        this.coordtime = coordtime;
    }

    public String getUseragent() {
        return useragent;
    }

    public void setUseragent(String useragent) {
        this.useragent = useragent;
    }

    public int getCurrentcache() {
        return currentcache;
    }

    public void setCurrentcache(int currentcache) {
        this.currentcache = currentcache;
    }
}
