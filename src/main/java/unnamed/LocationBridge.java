/*
 * Singleton bridge that exposes the SDK's current location to JavaScript in a WebView. Each getter
 * first waits a bounded time for GlobalSearchSdk to hold a location. It then returns the requested
 * value as a string, or an empty string if no location arrived. getAddress also reverse-geocodes
 * the position.
 */
package unnamed;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.webkit.JavascriptInterface;

import java.util.List;

public class LocationBridge extends BridgeObject {
    private static LocationBridge INSTANCE = new LocationBridge();

    private LocationBridge() {
    }

    public static LocationBridge getInstance() {
        return INSTANCE;
    }

    /**
     * Polls every 350 ms and gives up once time passes 10, so the caller is blocked for at most 11
     * sleeps, about 3.85 seconds. An interrupt ends the wait at once.
     */
    public void waitForLocation() {
        int time = 0;
        while (GlobalSearchSdk.getInstance().location == null) {
            try {
                Thread.sleep(350);
                time++;
                if (time > 10) {
                    break;
                }
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    @JavascriptInterface
    public String getLatitude() {
        waitForLocation();
        // The field is checked again after the wait, because it may still be null when the wait
        // gave up.
        if (GlobalSearchSdk.getInstance().location == null) {
            return "";
        }
        return String.valueOf(GlobalSearchSdk.getInstance().location.getLatitude());
    }

    @JavascriptInterface
    public String getLongitude() {
        prepare();
        waitForLocation();
        if (GlobalSearchSdk.getInstance().location == null) {
            return "";
        }
        return String.valueOf(GlobalSearchSdk.getInstance().location.getLongitude());
    }

    @JavascriptInterface
    public String getAccuracy() {
        waitForLocation();
        if (GlobalSearchSdk.getInstance().location == null) {
            return "";
        }
        return String.valueOf(GlobalSearchSdk.getInstance().location.getAccuracy());
    }

    @JavascriptInterface
    public String getAltitude() {
        waitForLocation();
        if (GlobalSearchSdk.getInstance().location == null) {
            return "";
        }
        return String.valueOf(GlobalSearchSdk.getInstance().location.getAltitude());
    }

    /**
     * 根据当前位置用Geocoder反查地址
     */
    @JavascriptInterface
    public String getAddress() {
        waitForLocation();
        if (GlobalSearchSdk.getInstance().location == null) {
            return "";
        }

        Location location = GlobalSearchSdk.getInstance().location;
        double latitude = location.getLatitude(); // 纬度
        double longitude = location.getLongitude(); // 经度
        // Geocoding is skipped when either coordinate is exactly 0 or no Geocoder is present; the
        // method then falls through to the empty string.
        if (latitude != 0 && longitude != 0 && Geocoder.isPresent()) {
            Geocoder geocoder = new Geocoder(GlobalSearchSdk.getInstance().context);
            try {
                // Asks for at most one result and returns its first address line; any failure is
                // swallowed.
                List<Address> addrArray = geocoder.getFromLocation(latitude, longitude, 1);
                if (addrArray != null && !addrArray.isEmpty()) {
                    return addrArray.get(0).getAddressLine(0);
                }
            } catch (Exception e) {
                // 查询失败时返回空串
            }
        }
        return "";
    }

    private void prepare() {
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
