/*
 * Geocodes the first location given to execute on AsyncTask's background thread, then reports on
 * the main thread through the callback. It calls onSuccess with the first address found, or
 * onFailure with the exception's message, or an empty reason when nothing was found.
 */
package com.mm.android.mobilecommon.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Turns a position fix into an address with the system's geocoder, off the main thread.
 */
public class LocationAddressTask extends AsyncTask<Location, Void, Address> {
    public interface AddressCallback {
        void onSuccess(Address address);

        void onFailure(String reason);
    }

    private final Context context;
    private final AddressCallback callback;
    /**
     * Stays empty when the lookup works but finds nothing, so onFailure then gets "".
     */
    private String failure = "";

    public LocationAddressTask(Context context, AddressCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Address doInBackground(Location... locations) {
        try {
            // Asks for one match; Geocoder throws IOException when its service fails and
            // IllegalArgumentException for an out-of-range latitude or longitude.
            List<Address> found = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(locations[0].getLatitude(), locations[0].getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (IOException | IllegalArgumentException e) {
            failure = e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Address address) {
        if (callback == null) {
            return;
        }
        if (address != null) {
            callback.onSuccess(address);
        } else {
            callback.onFailure(failure);
        }
    }
}
