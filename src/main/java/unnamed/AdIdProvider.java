/*
 * Looks up the device advertising ID through Play services and caches it in a static field, so
 * only the first successful lookup reaches the library; a failed lookup caches nothing and returns
 * null.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

class AdIdProvider {
    private static String advertisingId;

    /**
     * The Play services call blocks and must not run on the main thread; AppsPressRequest calls
     * this on an io scheduler.
     */
    static String getAdvertisingId(Context context) {
        if (! TextUtils.isEmpty(advertisingId)) {
            return advertisingId;
        }
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        if (adInfo == null) {
            return null;
        }
        advertisingId = adInfo.getId();
        return advertisingId;
    }
}
