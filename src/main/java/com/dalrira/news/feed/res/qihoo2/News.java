/*
 * Holds one feed item's values as a plain bean: most fields are Strings with a matching getter and
 * setter, while display, zmt and ext point to nested types declared inside the class. No method
 * does more than read or write one field, so nothing validates, converts or copies an argument,
 * and an unset field reads back as null, except styleStr. The nested classes are static, so a
 * DisplayInfo, ZmtInfo or NewsExt can be created on its own and then attached through setDisplay,
 * setZmt or setExt.
 */
package com.dalrira.news.feed.res.qihoo2;

import com.dalrira.news.annotation.KeepClass;

@KeepClass
public class News {

    /**
     * Every field here except display, zmt and ext is a String, including those whose names end in
     * _num, so a caller that needs a number must parse the text and handle null itself.
     */
    private String a;
    private String c;
    private String cai_num;
    private String cicon;
    private String city_label;
    private String cmt_num;
    /**
     * Typed as the nested DisplayInfo, which declares no members, so this field can only be an
     * empty instance or null.
     */
    private DisplayInfo display;
    private String x;
    private String fromicon;
    private String gnid;
    private String gzhid;
    private String h;
    private String i;
    private String in;
    private String j;
    private String m;
    private String nlabel;
    private String ntag;
    private String opstate;
    private String p;
    private String ptid;
    private String pv;
    private String r;
    private String rawurl;
    private String recalltag;
    private String recalltag_pos;
    private String recalltype;
    private String refer;
    private String rot;
    private String rpt;
    private String source;
    private String sex_score;
    private String showtime;
    private String s;
    private String src_url;
    private String stag;
    private String t;
    private String type;
    private String u;
    private String ucheck;
    private String zan_num;
    private String zmid;
    private String bigi;
    private ZmtInfo zmt;
    private String style;
    /**
     * The only field with an initial value: getStyleStr returns "5" on a fresh instance until
     * setStyleStr replaces it, even with null, while the separate style field starts as null.
     */
    private String styleStr = "5";
    private String f;
    private String filter;
    private String fkws;
    private String fword;
    /**
     * Holds a single NewsExt with one key, value and type, not a list, so a second setExt call
     * replaces the first.
     */
    private NewsExt ext;

    /**
     * Has no members, so an instance carries no data of its own.
     */
    public static class DisplayInfo {

    }

    /**
     * Like DisplayInfo it declares no members, so zmt holds either an empty instance or null.
     */
    public static class ZmtInfo {

    }

    /**
     * Holds three Strings with plain accessors; its type field is separate from News.type, so
     * setting one leaves the other unchanged.
     */
    public static class NewsExt {
        private String key;
        private String value;
        private String type;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Accessors come in get/set pairs and are mostly alphabetical by field name, with the pair for
     * x placed between ucheck and zan_num and the pairs for bigi, style, styleStr and ext added at
     * the end, so look a pair up by name rather than by position.
     */
    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    /**
     * Accessor names keep the field's underscore, as in getCai_num and setCai_num for cai_num, so
     * renaming a field means renaming both accessors to match.
     */
    public String getCai_num() {
        return cai_num;
    }

    public void setCai_num(String cai_num) {
        this.cai_num = cai_num;
    }

    public String getCicon() {
        return cicon;
    }

    public void setCicon(String cicon) {
        this.cicon = cicon;
    }

    public String getCity_label() {
        return city_label;
    }

    public void setCity_label(String city_label) {
        this.city_label = city_label;
    }

    public String getCmt_num() {
        return cmt_num;
    }

    public void setCmt_num(String cmt_num) {
        this.cmt_num = cmt_num;
    }

    public DisplayInfo getDisplay() {
        return display;
    }

    public void setDisplay(DisplayInfo display) {
        this.display = display;
    }

    public String getF() {
        return f;
    }

    public void setF(String f) {
        this.f = f;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getFkws() {
        return fkws;
    }

    public void setFkws(String fkws) {
        this.fkws = fkws;
    }

    public String getFromicon() {
        return fromicon;
    }

    public void setFromicon(String fromicon) {
        this.fromicon = fromicon;
    }

    public String getFword() {
        return fword;
    }

    public void setFword(String fword) {
        this.fword = fword;
    }

    public String getGnid() {
        return gnid;
    }

    public void setGnid(String gnid) {
        this.gnid = gnid;
    }

    public String getGzhid() {
        return gzhid;
    }

    public void setGzhid(String gzhid) {
        this.gzhid = gzhid;
    }

    public String getH() {
        return h;
    }

    public void setH(String h) {
        this.h = h;
    }

    public String getI() {
        return i;
    }

    public void setI(String i) {
        this.i = i;
    }

    public String getIn() {
        return in;
    }

    public void setIn(String in) {
        this.in = in;
    }

    public String getJ() {
        return j;
    }

    public void setJ(String j) {
        this.j = j;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public String getNlabel() {
        return nlabel;
    }

    public void setNlabel(String nlabel) {
        this.nlabel = nlabel;
    }

    public String getNtag() {
        return ntag;
    }

    public void setNtag(String ntag) {
        this.ntag = ntag;
    }

    public String getOpstate() {
        return opstate;
    }

    public void setOpstate(String opstate) {
        this.opstate = opstate;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public String getPtid() {
        return ptid;
    }

    public void setPtid(String ptid) {
        this.ptid = ptid;
    }

    public String getPv() {
        return pv;
    }

    public void setPv(String pv) {
        this.pv = pv;
    }

    public String getR() {
        return r;
    }

    public void setR(String r) {
        this.r = r;
    }

    public String getRawurl() {
        return rawurl;
    }

    public void setRawurl(String rawurl) {
        this.rawurl = rawurl;
    }

    public String getRecalltag() {
        return recalltag;
    }

    public void setRecalltag(String recalltag) {
        this.recalltag = recalltag;
    }

    public String getRecalltag_pos() {
        return recalltag_pos;
    }

    public void setRecalltag_pos(String recalltag_pos) {
        this.recalltag_pos = recalltag_pos;
    }

    public String getRecalltype() {
        return recalltype;
    }

    public void setRecalltype(String recalltype) {
        this.recalltype = recalltype;
    }

    public String getRefer() {
        return refer;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public String getRot() {
        return rot;
    }

    public void setRot(String rot) {
        this.rot = rot;
    }

    public String getRpt() {
        return rpt;
    }

    public void setRpt(String rpt) {
        this.rpt = rpt;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSex_score() {
        return sex_score;
    }

    public void setSex_score(String sex_score) {
        this.sex_score = sex_score;
    }

    public String getShowtime() {
        return showtime;
    }

    public void setShowtime(String showtime) {
        this.showtime = showtime;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public String getSrc_url() {
        return src_url;
    }

    public void setSrc_url(String src_url) {
        this.src_url = src_url;
    }

    public String getStag() {
        return stag;
    }

    public void setStag(String stag) {
        this.stag = stag;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public String getUcheck() {
        return ucheck;
    }

    public void setUcheck(String ucheck) {
        this.ucheck = ucheck;
    }

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getZan_num() {
        return zan_num;
    }

    public void setZan_num(String zan_num) {
        this.zan_num = zan_num;
    }

    public String getZmid() {
        return zmid;
    }

    public void setZmid(String zmid) {
        this.zmid = zmid;
    }

    public ZmtInfo getZmt() {
        return zmt;
    }

    public void setZmt(ZmtInfo zmt) {
        this.zmt = zmt;
    }

    public String getBigi() {
        return bigi;
    }

    public void setBigi(String bigi) {
        this.bigi = bigi;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getStyleStr() {
        return styleStr;
    }

    public void setStyleStr(String styleStr) {
        this.styleStr = styleStr;
    }

    /**
     * Returns the stored NewsExt itself, so calling setKey, setValue or setType on the result also
     * changes what this News holds.
     */
    public NewsExt getExt() {
        return ext;
    }

    public void setExt(NewsExt ext) {
        this.ext = ext;
    }
}
