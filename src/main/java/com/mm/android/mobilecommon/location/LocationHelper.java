/*
 * Finds the device location, passes it to a listener and, when an address callback is set, starts
 * a LocationAddressTask for it. The constructor builds a GoogleApiClient. start stores both
 * callbacks, tries LocationManager's last known fix, creates a fused client only when there is
 * none, and reconnects. On connection a cached fix is delivered directly; otherwise high-accuracy
 * updates keep arriving through locationCallback until stopUpdates or release. release nulls
 * locationCallback, so a later connection does not request updates again. The static helpers check
 * provider state and read a last known fix without the client.
 */
package com.mm.android.mobilecommon.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.mm.android.mobilecommon.utils.LogUtils;

public class LocationHelper {

    private Activity activity;
    /**
     * Set only by start; when non-null, onConnected delivers it and does not request fused
     * updates.
     */
    private Location lastLocation;
    /**
     * Stays null unless start found no cached fix, and then stopUpdates has nothing to remove.
     */
    private FusedLocationProviderClient fusedClient;
    private GoogleApiClient apiClient;
    private OnLocationListener locationListener;
    private LocationAddressTask.AddressCallback addressCallback;

    /**
     * On failure the user sees a toast and the address callback gets an empty string; the location
     * listener is not called.
     */
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            LogUtils.log("32752","GoogleApiClient onConnectionFailed ->" + connectionResult.getErrorCode());
            if (connectionResult.getErrorCode() == ConnectionResult.SERVICE_MISSING) {
                Toast.makeText(activity.getApplicationContext(), "Google play service missing", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity.getApplicationContext(), "Google play service connect failed", Toast.LENGTH_SHORT).show();
            }
            if (addressCallback != null) {
                addressCallback.onFailure("");
            }
        }
    };

    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(@Nullable Bundle bundle) {
            LogUtils.log("32752","GoogleApiClient onConnected");
            // Without coarse location permission this returns quietly, and neither callback is
            // ever called for this connection.
            if (ActivityCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // A cached fix found by start() goes straight to the listener and address lookup.
            if (lastLocation != null) {
                if (locationListener != null) {
                    locationListener.onLocationFound(lastLocation);
                }
                if (addressCallback != null) {
                    fetchAddress(lastLocation);
                }
            } else if (fusedClient != null && locationCallback != null) {
                // With a null Looper, the fused client delivers results on the calling thread's
                // Looper.
                fusedClient.requestLocationUpdates(createLocationRequest(), locationCallback, null);
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            LogUtils.log("32752","GoogleApiClient onConnectionSuspended");
        }
    };

    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // The fix may be null; null is still passed to the listener and to fetchAddress, so
            // both must accept it. This runs for every update until updates are removed.
            Location location = locationResult.getLastLocation();
            if (null == location) {
                LogUtils.log("32752","location is null");
            } else {
                LogUtils.log("32752","location info -> " + location.getLatitude() + ":" + location.getLongitude());
            }
            if (locationListener != null) {
                locationListener.onLocationFound(location);
            }
            if (addressCallback != null) {
                fetchAddress(location);
            }
        }
    };

    public interface OnLocationListener {
        void onLocationFound(Location location);
    }

    /**
     * Only builds the client; nothing connects until start or connectClient is called.
     */
    public LocationHelper(Activity activity) {
        this.activity = activity;
        buildApiClient();
    }

    private void initFusedClient(Activity activity) {
        fusedClient = LocationServices.getFusedLocationProviderClient(activity);
    }

    private void fetchAddress(Location location) {
        // Starts a new task for each location it is given, so continuous updates start a lookup
        // roughly every few seconds.
        new LocationAddressTask(activity.getApplicationContext(), addressCallback).execute(location);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // True if either the network or the GPS provider is on; false if there is no
        // LocationManager.
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Picks the best enabled provider for coarse, low-power criteria and returns that provider's
     * last known fix, which may be old. It returns null when there is no provider or no fix, or
     * when a SecurityException is thrown because permission is missing.
     */
    public static Location getBestLocation(Context context) {
        Location location = null;
        try {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                String provider = locationManager.getBestProvider(criteria, true);
                if (TextUtils.isEmpty(provider)) {
                    location = null;
                } else {
                    location = locationManager.getLastKnownLocation(provider);
                }
            } else {
                location = null;
            }
            if (location == null) {
                LogUtils.log("32752","getGpsInfo by provider not worked");
            } else {
                LogUtils.log("32752","getBestProvider worked! -> Longitude: "
                        + location.getLongitude() + " & Latitude: " + location.getLatitude());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return location;
    }

    private void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(activity)
                .addOnConnectionFailedListener(connectionFailedListener)
                .addConnectionCallbacks(connectionCallbacks)
                .addApi(LocationServices.API)
                .build();
    }

    private LocationRequest createLocationRequest() {
        LocationRequest locationRequest = new LocationRequest();
        // Updates are asked for about every 3000 ms, and accepted as often as every 1000 ms.
        locationRequest.setInterval(3000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }

    /**
     * An already connected client is disconnected first, so each call goes through a fresh
     * connection and onConnected runs for the callbacks just stored by start.
     */
    public void connectClient() {
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
        apiClient.connect();
    }

    public void start(OnLocationListener listener, LocationAddressTask.AddressCallback addressCallback) {
        this.locationListener = listener;
        this.addressCallback = addressCallback;
        lastLocation = LocationHelper.getBestLocation(activity);
        if (lastLocation == null) {
            // A fused client made by an earlier start is kept, even if this start finds a cached
            // fix.
            initFusedClient(activity);
        }
        connectClient();
    }

    /**
     * Does nothing if no fused client was ever created.
     */
    public void stopUpdates() {
        if(fusedClient != null){
            fusedClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * After this, start would connect again, but only a cached fix could be delivered, because
     * locationCallback is now null and onConnected skips the update request.
     */
    public void release() {
        stopUpdates();
        apiClient.disconnect();
        if (locationCallback != null) {
            locationCallback = null;
        }
        if (addressCallback != null) {
            addressCallback = null;
        }
        if (locationListener != null) {
            locationListener = null;
        }
    }

}
