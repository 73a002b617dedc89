/*
 * Builds the request payload for a news source: a header of app and device identity plus
 * per-request values, and a body of paging fields. The constructor creates an empty
 * HaoKanRequestData and calls initData, which fills the identity fields from the Context. These
 * are terminal and company id from HaoKanConfig, the app version code, Build.MODEL, a device id
 * passed through CryptoUtils2.encrypt, and a uid from UidKeeper2. Callers then use public setters
 * for the header's message id, timestamp, sign, language and country and for the body's type, page
 * and group values. The header is read back through getHeader.
 */
package com.dalrira.news.feed.res.haokan;

import android.content.Context;
import android.os.Build;

import com.dalrira.news.annotation.KeepClass;

import unnamed.CryptoUtils2;
import unnamed.DeviceUtils4;
import unnamed.HaoKanConfig;
import unnamed.SystemUtils;
import unnamed.UidKeeper2;

public class HaoKanRequester {
    private Context context;
    private HaoKanRequestData requestData;

    public HaoKanRequester(Context context) {
        this.context = context;
        requestData = new HaoKanRequestData();
        initData();
    }

    /**
     * Rerunning this rewrites only the identity fields on the same Header. Message id, sign,
     * timestamp, language, country and the body keep their values.
     */
    public void initData() {
        requestData.init(context);
    }

    public HaoKanRequestData getRequestData() {
        return requestData;
    }

    @KeepClass
    public static class HaoKanRequestData {
        private Header header;
        private Body body;

        HaoKanRequestData() {
            header = new Header();
            body = new Body();
        }

        /**
         * The version code is stored as its decimal string, so 12 becomes "12". The device id
         * itself is not stored; only the output of CryptoUtils2.encrypt on it is kept as imei.
         */
        void init(Context context) {
            header.setTerminal(HaoKanConfig.terminal);
            header.setVersion(String.valueOf(SystemUtils.getVersionCode(context)));
            String imei = CryptoUtils2.encrypt(DeviceUtils4.getBestDeviceId(context));
            header.setImei(imei);
            header.setUa(Build.MODEL);
            header.setCompanyId(HaoKanConfig.companyId);
            header.setDid(UidKeeper2.getUid(context));
        }

        public Header getHeader() {
            return header;
        }

        void setHeader(Header header) {
            this.header = header;
        }

        Body getBody() {
            return body;
        }

        /**
         * Replaces the Body made in the constructor. init never touches the body, so a replaced
         * Body is kept across initData calls.
         */
        public void setBody(Body body) {
            this.body = body;
        }
    }

    @KeepClass
    public static class Header {
        private String messageID;
        private String timeStamp;
        private String terminal;
        private String version;
        private String imei;
        private String ua;
        private String sign;
        private String companyId;
        private String languageCode;
        private String countryCode;
        private String did;

        Header() {
        }

        String getMessageID() {
            return messageID;
        }

        public void setMessageID(String messageID) {
            this.messageID = messageID;
        }

        String getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
        }

        String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        String getTerminal() {
            return terminal;
        }

        void setTerminal(String terminal) {
            this.terminal = terminal;
        }

        String getVersion() {
            return version;
        }

        void setVersion(String version) {
            this.version = version;
        }

        String getImei() {
            return imei;
        }

        void setImei(String imei) {
            this.imei = imei;
        }

        String getUa() {
            return ua;
        }

        void setUa(String ua) {
            this.ua = ua;
        }

        String getCompanyId() {
            return companyId;
        }

        void setCompanyId(String companyId) {
            this.companyId = companyId;
        }

        String getLanguageCode() {
            return languageCode;
        }

        public void setLanguageCode(String languageCode) {
            this.languageCode = languageCode;
        }

        String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        String getDid() {
            return did;
        }

        void setDid(String did) {
            this.did = did;
        }
    }

    @KeepClass
    public static class Body {
        /**
         * Paging values are strings, so a caller turns numbers into text first, for example page
         * index 2 as "2". Unset fields stay null.
         */
        private String typeId;
        private String pageIndex;
        private String pageSize;
        private String noGroupId;

        String getTypeId() {
            return typeId;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }

        String getPageIndex() {

            return pageIndex;
        }

        public void setPageIndex(String pageIndex) {
            this.pageIndex = pageIndex;
        }

        String getPageSize() {
            return pageSize;
        }

        public void setPageSize(String pageSize) {
            this.pageSize = pageSize;
        }

        String getNoGroupId() {
            return noGroupId;
        }

        public void setNoGroupId(String noGroupId) {
            this.noGroupId = noGroupId;
        }
    }
}
