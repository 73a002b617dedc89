package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Keeps the search SDK's location (GlobalSearchSdk.location, which the web preview's page reads
 * through LocationBridge) up to date from the network provider (LocationHelper).
 */
public final class LocationUtils {
    private LocationUtils() {
    }

    /** Replaces the current location with the newest fix; without one it stays. */
    public static void update(Location current) {
        Context context = GlobalSearchSdk.getInstance().context;
        if (context == null) {
            return;
        }
        double[] coordinates = LocationHelper.getLocation(context);
        if (coordinates[1] == 0 && coordinates[2] == 0) {
            return;
        }
        Location location = current != null ? new Location(current) : new Location(LocationManager.NETWORK_PROVIDER);
        location.setAltitude(coordinates[0]);
        location.setLatitude(coordinates[1]);
        location.setLongitude(coordinates[2]);
        GlobalSearchSdk.getInstance().location = location;
    }
}
