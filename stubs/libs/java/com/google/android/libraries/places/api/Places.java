// Stand-in for the Places SDK entry point: no Places service here; the client answers from LocationManager's last known location and Android's Geocoder.
package com.google.android.libraries.places.api;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceLikelihood;
import com.google.android.libraries.places.api.net.FindCurrentPlaceRequest;
import com.google.android.libraries.places.api.net.FindCurrentPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public final class Places {

    private static volatile boolean initialized;

    private Places() {
    }

    /** Accepts any key (including null or "null"): nothing is contacted. */
    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * A client is made whether or not initialize was called, unlike the Places SDK, which throws
     * IllegalStateException when Places is not initialized.
     */
    public static PlacesClient createClient(Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new PlacesClient() {
            @Override
            public Task<FindCurrentPlaceResponse> findCurrentPlace(FindCurrentPlaceRequest request) {
                // The request and its fields are ignored: no Places service is asked, and the
                // answer always holds one candidate with likelihood 1.0, not the SDK's list of
                // nearby places.
                return currentPlace(app);
            }
        };
    }

    // Computed on the calling thread; the returned Task is already complete, and its listeners run on the main thread.
    private static Task<FindCurrentPlaceResponse> currentPlace(Context context) {
        Location best = null;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                for (String provider : lm.getAllProviders()) {
                    Location l = lm.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime())) {
                        best = l;
                    }
                }
            }
        } catch (SecurityException e) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR,
                    "No location permission: " + e.getMessage())));
        }
        if (best == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR,
                    "No last known location")));
        }
        Place place = null;
        if (Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    place = Place.fromAddress(found.get(0), null);
                }
            } catch (IOException | IllegalArgumentException e) {
                // falls back to a place with the position only
            }
        }
        LatLng latLng = new LatLng(best.getLatitude(), best.getLongitude());
        if (place == null) {
            place = Place.create(null, null, null, latLng);
        } else if (place.getLatLng() == null) {
            place = Place.create(place.getId(), place.getName(), place.getAddress(), latLng);
        }
        return Tasks.forResult(FindCurrentPlaceResponse.newInstance(
                Collections.singletonList(PlaceLikelihood.newInstance(place, 1.0))));
    }
}
