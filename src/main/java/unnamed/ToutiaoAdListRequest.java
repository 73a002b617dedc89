package unnamed;

import android.content.Context;

import com.dalrira.news.feed.res.toutiaoad.ToutiaoAdApi;
import com.dalrira.news.feed.res.toutiaoad.bean.ToutiaoAdReq;
import com.dalrira.news.feed.res.toutiaoad.bean.v2.ToutiaoAdResp;

import retrofit2.Call;

public class ToutiaoAdListRequest implements AdCallFactory {
    private Context context;
    private ToutiaoAdApi api;
    private String placementId;

    public ToutiaoAdListRequest(Context context, ToutiaoAdApi api, String placementId) {
        this.api = api;
        this.context = context;
        this.placementId = placementId;
    }

    @Override
    public Call<ToutiaoAdResp> createCall() {
        // The array must hold at least three entries: indexes 1 and 2 are read, and index 0 is
        // not. Reading it once keeps the query coordinates equal to those inside params.
        double[] loc = LocationHelper.getLocation(context);
        String params = buildRequestParams(loc);

        return api.getAd("list", null, null, PageNumManager.getInstance().getLastPageNum(), "null",
                         loc[1], loc[2], placementId, params);
    }

    /**
     * lat and lng come from the same array entries that createCall passes as query arguments,
     * formatted with String.valueOf.
     */
    private String buildRequestParams(double[] location) {
        return new ToutiaoAdReq().setSofttype(AdConstants.SOFT_TYPE)
                                 .setSoftname(AdConstants.SOFT_NAME)
                                 .setIme(CryptoUtils2.encrypt(DeviceUtils4.getBestDeviceId(context)))
                                 .setAppqid(AdConstants.QID)
                                 .setApptypeid(AdConstants.APP_TYPE_ID)
                                 .setVer(AppInfo2.getAppVersion(context))
                                 .setOs(AppInfo2.getOsName())
                                 .setTtaccid("null")
                                 .setAppver(AppInfo2.getAppVersionCode(context))
                                 .setDeviceid(DeviceUtils4.getAndroidId(context))
                                 .setLat(String.valueOf(location[1]))
                                 .setLng(String.valueOf(location[2]))
                                 .build();
    }
}
