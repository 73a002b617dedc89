/*
 * Builds a Retrofit call for cached list ads. buildRequest fills a ToutiaoCacheAdReq with a fixed
 * slot size, device and screen data, network and operator codes, app constants and location. Gson
 * serializes the request to JSON, and createCall sends that JSON with the placement id.
 * AdConstants.USE_NEW_API chooses which of two getAd overloads carries it. getNetworkType maps the
 * network name string from NetworkUtils onto the request's numeric network constants.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.dalrira.cardmanagerutil.NetworkUtils;
import com.dalrira.news.feed.res.toutiaoad.ToutiaoAdApi;
import com.dalrira.news.feed.res.toutiaoad.bean.ToutiaoCacheAdReq;
import com.dalrira.news.feed.res.toutiaoad.bean.v2.ToutiaoCacheAdResp;

import retrofit2.Call;

public class ToutiaoCacheAdRequest implements AdCallFactory {
    private Context           context;
    private ToutiaoAdApi      api;
    private String            placementId;

    public ToutiaoCacheAdRequest(Context context, ToutiaoAdApi api, String placementId) {
        this.api = api;
        this.context = context;
        this.placementId = placementId;
    }

    @Override
    public Call<ToutiaoCacheAdResp> createCall() {
        ToutiaoCacheAdReq toutiaoNewsRequest = buildRequest();
        Gson gson = new Gson();
        String content = gson.toJson(toutiaoNewsRequest);
        // With the flag set, the overload also takes AdConstants.AD_PATH as its first argument.
        // Otherwise only the placement id and the JSON body are sent.
        if (AdConstants.USE_NEW_API) {
            return api.getAd(AdConstants.AD_PATH, placementId, content);
        } else {
            return api.getAd(placementId, content);
        }
    }

    private ToutiaoCacheAdReq buildRequest() {
        ToutiaoCacheAdReq adRequest = new ToutiaoCacheAdReq();
        adRequest.setSlotid(AdConstants.SLOT_ID);
        adRequest.setSlottype(ToutiaoCacheAdReq.SLOT_TYPE_LIST);
        // The slot size is fixed at 720 by 405, a 16:9 ratio, whatever the real screen size sent
        // further down.
        adRequest.setSlotwidth("720");
        adRequest.setSlotheight("405");
        adRequest.setDeviceid(DeviceUtils4.getAndroidId(context));
        // Large screens are reported as tablet and every other screen as phone.
        int deviceType = DeviceUtils4.isLargeScreen(context) ? ToutiaoCacheAdReq.DEVICE_TYPE_TABLET
                                                           : ToutiaoCacheAdReq.DEVICE_TYPE_PHONE;
        adRequest.setDevicetype(deviceType);
        adRequest.setVendor(DeviceUtils4.getManufacturer());
        adRequest.setModel(DeviceUtils4.getModel());
        adRequest.setDeviceheight(DeviceUtils4.getScreenHeight());
        adRequest.setDevicewidth(DeviceUtils4.getScreenWidth());
        // Only the best device id is encrypted. The Android id and the MAC address are sent as
        // returned.
        adRequest.setImei(CryptoUtils2.encrypt(DeviceUtils4.getBestDeviceId(context)));
        adRequest.setOs("Android");
        adRequest.setOsver(AppInfo2.getOsVersion());
        adRequest.setMac(DeviceUtils4.getMacAddress());
        adRequest.setNetwork(getNetworkType());
        adRequest.setOperatortype(getOperatorType());
        adRequest.setSofttype(AdConstants.SOFT_TYPE);
        adRequest.setSoftname(AdConstants.SOFT_NAME);
        adRequest.setPosition("null");
        adRequest.setSrcurl("null");
        adRequest.setQid(AdConstants.QID);
        adRequest.setTypeid(AdConstants.APP_TYPE_ID);
        adRequest.setAppver(AdConstants.VERSION);
        adRequest.setTtaccid("null");
        adRequest.setLat(LocationHelper.getLatitude(context));
        adRequest.setLng(LocationHelper.getLongitude(context));
        adRequest.setCoordtime(System.currentTimeMillis());
        adRequest.setUseragent(DeviceUtils4.getHttpAgent());
        // The current cache count is the constant 10, not a measured value.
        adRequest.setCurrentcache(10);
        return adRequest;
    }

    private int getOperatorType() {
        return DeviceUtils4.getOperatorType(context);
    }

    private int getNetworkType() {
        int network;
        String name = NetworkUtils.getNetworkType(context);
        // Names are matched exactly and case-sensitively, so "wifi" or "5G" falls through to
        // NET_UNKNOWN. A null name throws NullPointerException from the string switch.
        switch (name) {
            case "2G":
                network = ToutiaoCacheAdReq.NET_CELL_2G;
                break;
            case "3G":
                network = ToutiaoCacheAdReq.NET_CELL_3G;
                break;
            case "4G":
                network = ToutiaoCacheAdReq.NET_CELL_4G;
                break;
            case "WIFI":
                network = ToutiaoCacheAdReq.NET_WIFI;
                break;
            default:
                network = ToutiaoCacheAdReq.NET_UNKNOWN;
                break;
        }
        return network;
    }
}
