/*
 * Returns the device position from the network provider as a shared [altitude, latitude,
 * longitude] array, and at most once an hour also requests a live fix in the background.
 * getLocation checks location permission and may register a listener on a TaskExecutor task, with
 * a second task that removes it after 15 seconds. It then fills the array from
 * getLastKnownLocation; the listener writes any later fix into the same array. getLatitude and
 * getLongitude each run the whole getLocation path.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class LocationHelper {
    private static String logTag = "LocationUtil";

    /**
     * Time in ms of the last live-update request; 0 lets the first call make one.
     */
    public static long lastRequestTime = 0;

    /**
     * One array shared by all callers and returned as is, so the listener's later writes show up
     * for anyone holding it; all zeros means no position has been stored yet.
     */
    public static double[]  coordinates;

    /**
     * 获取经纬度信息
     * @param context 上下文
     * @return double[0]:altitude(海拔高度) double[1]:latitude(纬度) double[2]:longitude(经度)
     */
    public static double[] getLocation(final Context context){
        // Created lazily so that every early return below still hands back a non-null array.
        if(coordinates == null){
            coordinates = new double[]{0.0, 0.0, 0.0};
        }
        try{
            // The previous values are returned when neither fine nor coarse location is granted;
            // either permission alone is enough to go on.
            if(PermissionUtils.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && PermissionUtils.checkSelfPermission(context,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                return coordinates;
            }
            final LocationManager locationManager = (LocationManager) context.getSystemService(
                    Context.LOCATION_SERVICE);
            if (locationManager == null){
                return coordinates;
            }
            //只使用网络位置提供器
            List<String> providerList = new ArrayList<String>();
            providerList.add(LocationManager.NETWORK_PROVIDER);
            if (providerList.isEmpty()) {
                return coordinates;
            }

            // Hourly gate: after a request at time T, the next request can start only after T +
            // 3,600,000 ms; calls in between only read the last known location.
            if(System.currentTimeMillis() - lastRequestTime > 60 * 60 * 1000){
                lastRequestTime = System.currentTimeMillis();
                for(final String provider : providerList){
                    // The listener unregisters itself after its first fix, on any status other
                    // than AVAILABLE, and when the provider is disabled.
                    final LocationListener listener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            Logger3.d(logTag, "onLocationChanged location = " + location);
                            if (location != null) {
                                double latitude = location.getLatitude();
                                double altitude = location.getAltitude();
                                double longitude = location.getLongitude();
                                coordinates[0] = altitude;
                                coordinates[1] = latitude;
                                coordinates[2] = longitude;
                            }
                            locationManager.removeUpdates(this);
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                            if (status != LocationProvider.AVAILABLE){
                                locationManager.removeUpdates(this);
                            }
                        }

                        @Override
                        public void onProviderEnabled(String provider) {

                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                            locationManager.removeUpdates(this);
                        }
                    };

                    // Registration runs as a TaskExecutor task with a 60 s minimum interval and no
                    // minimum distance.
                    TaskExecutor.post(new TaskExecutor.Task<Void>() {
                        @Override
                        public Void doInBackground() throws Exception {
                            Logger3.d(logTag, "requestLocationUpdates");
                            locationManager.requestLocationUpdates(provider,
                                    60000,
                                    0,
                                    listener);
                            return null;
                        }
                    });

                    // Removes the listener after 15 s if it has not already removed itself, so an
                    // unanswered request does not stay registered.
                    TaskExecutor.postDelayed(new TaskExecutor.Task<Void>() {
                        @Override
                        public Void doInBackground() throws Exception {
                            Logger3.d(logTag, "removeUpdates for timeout");
                            locationManager.removeUpdates(listener);
                            return null;
                        }
                    }, 1000 * 15);
                }

            }
            // Runs on every call, gated or not; the fix requested above arrives later, so this
            // call returns last known or earlier values.
            for(String provider : providerList) {
                Location location = locationManager.getLastKnownLocation(provider);
                if(location != null) {
                    double latitude = location.getLatitude();
                    double altitude = location.getAltitude();
                    double longitude = location.getLongitude();
                    coordinates[0] = altitude;
                    coordinates[1] = latitude;
                    coordinates[2] = longitude;
                    // The first provider with a non-null last location wins.
                    break;
                }
            }
        }catch (Exception e){
            // Any exception is printed and the array is returned with the values it already holds.
            e.printStackTrace();
        }
        return coordinates;
    }

    /**
     * Index 1 of the shared array; 0.0 while no position is known.
     */
    public static double getLatitude(Context context){
        return getLocation(context)[1];
    }

    public static double getLongitude(Context context){
        return getLocation(context)[2];
    }
}
