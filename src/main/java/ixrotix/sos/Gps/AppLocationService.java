/*
 * Reads one device location for a requested provider name, asking the hosting Activity for
 * location permission when neither fine nor coarse access is held. getLocation checks that the
 * provider is enabled and permission is held, registers this object for updates, reads a cached
 * fix, and unregisters once a fix is found. The GPS path picks the most accurate cached fix across
 * all enabled providers through getLastKnownLocation, while any other name reads that provider's
 * cached fix directly. The location field persists between calls, so a call that cannot read a fix
 * hands back the previous result. The listener callbacks are empty, so the returned value comes
 * only from cached fixes.
 */
package ixrotix.sos.Gps;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.List;

public class AppLocationService extends Service implements LocationListener {

    /**
     * Minimum movement, in meters, between updates from the registered provider.
     */
    private static final long MIN_DISTANCE_FOR_UPDATE = 10; // meter
    /**
     * 1000 * 60 * 2 = 120000 ms, so updates come at most every two minutes.
     */
    private static final long MIN_TIME_FOR_UPDATE = 1000 * 60 * 2;

    /**
     * Must be an Activity, because getLocation casts it to Activity before the permission check.
     */
    Context context;
    /**
     * Last location returned; it is kept across calls and returned again when a later call reads
     * nothing.
     */
    Location location;

    // Declaring a Location Manager
    protected LocationManager locationManager;

    /**
     * The LocationManager comes from the passed context, and getLastKnownLocation fetches it again
     * later.
     */
    public AppLocationService(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns a cached fix for the provider, or the previously stored location (null on a first
     * call) when the provider is disabled or permission is missing.
     */
    public Location getLocation(String provider) {
        Log.e("provider",provider);
        if (locationManager.isProviderEnabled(provider)) {
            // A request is sent only when both fine and coarse permission are denied; the request
            // is asynchronous with request code 0, so this call falls through and returns the
            // stored location.
            if (ActivityCompat.checkSelfPermission((Activity)context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions((Activity)context,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        0);

            }else {

                // The match ignores case, so "gps" and "GPS" both take this path; every other
                // string, such as "passive", takes the network path below.
                if (provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)){
                    Log.e("provider", "gpsAppLocationService");
                    Criteria mCriteria = new Criteria();
                    mCriteria.setSpeedRequired(false);
                    mCriteria.setAccuracy(Criteria.ACCURACY_FINE);
                    mCriteria.setCostAllowed(true);
                    mCriteria.setBearingAccuracy(Criteria.ACCURACY_HIGH);
                    mCriteria.setAltitudeRequired(false);
                    locationManager.getBestProvider(mCriteria, false);
                    // Callbacks run on the main looper, but onLocationChanged ignores them, so the
                    // result below comes only from cached fixes.
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                        MIN_TIME_FOR_UPDATE,
                        MIN_DISTANCE_FOR_UPDATE, this, Looper.getMainLooper());
                    if (locationManager != null) {
                        // Scans every enabled provider, not only GPS, and keeps the fix with the
                        // smallest accuracy radius.
                        location = getLastKnownLocation();
                        // If no fix was found, the listener stays registered until a later call
                        // finds one.
                        removeUpdatesOnceFound();
                        return location;
                    }

                }else {

                    Log.e("provider","networkAppLocationService");

                    // Updates are always registered on the network provider here, even when a
                    // different provider name such as "passive" was passed.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                        MIN_TIME_FOR_UPDATE,
                        MIN_DISTANCE_FOR_UPDATE, this, Looper.getMainLooper());

                    if (locationManager != null) {
                        // Reads the cached fix of the provider argument itself, which may differ
                        // from the network provider registered above.
                        location = locationManager.getLastKnownLocation(provider);
                        removeUpdatesOnceFound();
                        return location;
                    }

                }

            }
        }

        // Reached when the provider is disabled or permission was just requested.
        return location;
    }

    /**
     * Updates are requested (on the main looper, so callers may poll from any thread) only until a
     * fix is read; then the provider and this listener are released.
     */
    private void removeUpdatesOnceFound() {
        // A null result leaves the registration in place, so repeated failing calls keep the
        // listener registered on the main looper.
        if (location != null) {
            locationManager.removeUpdates(this);
        }
    }

    /***
     * get the most accurate last known location over all enabled providers
     * @return last known location of user, or null if none or no permission
     */
    private Location getLastKnownLocation() {
        // Overwrites the shared locationManager field with a freshly fetched manager from the same
        // context.
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        // Passing true limits the list to enabled providers; an empty list returns null.
        List<String> providers = locationManager.getProviders(true);
        Location location = null;
        for (int index = 0; index < providers.size(); index++) {
            // Checked inside the loop, so revoked permissions return null instead of letting
            // getLastKnownLocation throw.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                return null;
            }
            Location l = locationManager.getLastKnownLocation(providers.get(index));
            if (l == null) {
                continue;
            }
            if (location == null) {
                location = l;
            } else {
                // Accuracy is a radius in meters, so smaller is better: a 5 m fix replaces a 20 m
                // one, and on a tie the earlier provider's fix is kept. Android reports 0.0 for a
                // fix without accuracy, so such a fix wins.
                if (l.getAccuracy() < location.getAccuracy()) {
                    location = l;
                }
            }
        }

        return location;

    }

    /**
     * Returning null means clients cannot bind to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Incoming updates are dropped here, so registering for updates never changes the value
     * getLocation returns.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
