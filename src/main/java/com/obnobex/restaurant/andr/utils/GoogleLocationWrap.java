/*
 * A singleton front over the nested Locator: startLocation and stopLocation pass straight through
 * to one Locator whose callback turns a fix and its addresses into a LocateCity, saves it in the
 * application field and hands it to the finish listener. findCurrentPlace does not use the Locator
 * at all; it goes to the Places client directly. Listeners are plain fields on the shared
 * instance, so setting one replaces the previous one for every caller, and a null listener drops
 * results. Locator keeps its running flag, timeout runnable and LocationManager as state shared by
 * start, stop and onLocationChanged.
 */
package com.obnobex.restaurant.andr.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceLikelihood;
import com.google.android.libraries.places.api.net.FindCurrentPlaceRequest;
import com.google.android.libraries.places.api.net.FindCurrentPlaceResponse;
import com.jointem.baidu_lbs.LocateCity;
import com.obnobex.restaurant.andr.RestaurantApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Location without Baidu. startLocation finds the device's position through Android's
 * LocationManager and its city and address through Android's Geocoder, stores the result in
 * RestaurantApplication.locateCity and reports it; findCurrentPlace lists the places at the
 * device's position (from Google Places) as PoiInfo. Callbacks come on the main thread.
 */
public class GoogleLocationWrap {

    public interface OnLocationFinishListener {
        void locationFinish(LocateCity locateCity);

        void fail(String message);
    }

    public interface OnLocationPoiListListener {
        void poiList(List<PoiInfo> poiList);

        void fail(String message);
    }

    /**
     * Made lazily under the class lock in getInstance and never reset, so it and its listeners
     * live as long as the process.
     */
    private static GoogleLocationWrap instance;

    /**
     * One listener of each kind; a later setter call replaces the earlier one, and null turns
     * reporting off.
     */
    private OnLocationFinishListener onLocationFinishListener;
    private OnLocationPoiListListener onLocationPoiListListener;

    /**
     * Built once with the wrapper, so every startLocation reuses the same Locator and its state.
     */
    private final Locator locator = new Locator(new Locator.Callback() {
        @Override
        public void located(Location location, List<Address> addresses) {
            LocateCity city = Locator.toLocateCity(location, addresses);
            // The application-wide city is updated before the listener is called, so a listener
            // reading RestaurantApplication.locateCity already sees the new value.
            RestaurantApplication.locateCity = city;
            if (onLocationFinishListener != null) {
                onLocationFinishListener.locationFinish(city);
            }
        }

        @Override
        public void failed(String message) {
            // A failure leaves RestaurantApplication.locateCity untouched, so the last located
            // city stays there.
            if (onLocationFinishListener != null) {
                onLocationFinishListener.fail(message);
            }
        }
    });

    private GoogleLocationWrap() {
    }

    public static synchronized GoogleLocationWrap getInstance() {
        if (instance == null) {
            instance = new GoogleLocationWrap();
        }
        return instance;
    }

    /**
     * Returns this so both setters can be chained after getInstance().
     */
    public GoogleLocationWrap setOnLocationFinishListener(OnLocationFinishListener listener) {
        onLocationFinishListener = listener;
        return this;
    }

    public GoogleLocationWrap setOnLocationPoiListListener(OnLocationPoiListListener listener) {
        onLocationPoiListListener = listener;
        return this;
    }

    /**
     * One locating pass; a pass still running is dropped first.
     */
    public void startLocation() {
        locator.start();
    }

    /**
     * Drops the running pass, if any: its result is not reported. The listeners stay set.
     */
    public void stopLocation() {
        locator.stop();
    }

    /**
     * Asks Places for the places at the device's position and reports them as PoiInfo (name,
     * address, position), most likely first.
     */
    @SuppressLint("MissingPermission")
    public void findCurrentPlace() {
        // A null context fails the permission check and is reported as a missing permission.
        Context context = RestaurantApplication.getContextFromApplication();
        if (!Locator.hasPermission(context)) {
            if (onLocationPoiListListener != null) {
                onLocationPoiListListener.fail("No location permission");
            }
            return;
        }
        // The loop below reads only name, address and position, all of which are in this field
        // list.
        FindCurrentPlaceRequest request = FindCurrentPlaceRequest.newInstance(
                Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG));
        Places.createClient(context).findCurrentPlace(request).addOnCompleteListener(
                new OnCompleteListener<FindCurrentPlaceResponse>() {
                    @Override
                    public void onComplete(@NonNull Task<FindCurrentPlaceResponse> task) {
                        // The listener is read when the task completes, not when the request
                        // starts, so one set in between gets the result and one cleared in between
                        // drops it.
                        if (onLocationPoiListListener == null) {
                            return;
                        }
                        if (!task.isSuccessful() || task.getResult() == null) {
                            Exception e = task.getException();
                            // The message passed on is null when the task ended without an
                            // exception, for example with a successful but null result.
                            onLocationPoiListListener.fail(e == null ? null : e.getMessage());
                            return;
                        }
                        List<PoiInfo> poiList = new ArrayList<>();
                        // Only the order of the likelihoods is kept; their values are dropped.
                        for (PlaceLikelihood likelihood : task.getResult().getPlaceLikelihoods()) {
                            Place place = likelihood.getPlace();
                            PoiInfo poi = new PoiInfo();
                            poi.setName(place.getName());
                            poi.setAddress(place.getAddress());
                            // A place without a position keeps PoiInfo's own default location.
                            if (place.getLatLng() != null) {
                                poi.setLocation(new LatLng(place.getLatLng().latitude, place.getLatLng().longitude));
                            }
                            poiList.add(poi);
                        }
                        onLocationPoiListListener.poiList(poiList);
                    }
                });
    }

    /**
     * One locating pass on Android's own services, shared with LocationWrap: the freshest last
     * known position if there is one, otherwise the first fix from the GPS or network provider
     * (failing after 30 s), then the Geocoder's addresses at that position. The Geocoder is asked
     * on the main thread, so the result is reported in the same turn as the fix.
     */
    static class Locator implements LocationListener {

        interface Callback {
            void located(Location location, List<Address> addresses);

            void failed(String message);
        }

        /**
         * Measured from the moment provider updates are registered; the timeout fires once, only
         * if no fix came.
         */
        private static final long TIMEOUT_MS = 30000;
        /**
         * Upper bound on Geocoder addresses; toLocateCity uses only the first, toPoiList uses all
         * of them.
         */
        private static final int MAX_ADDRESSES = 10;

        private final Callback callback;
        /**
         * The timeout and the provider updates both run on the main looper, so running, manager
         * and the timeout are touched from one thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private LocationManager manager;
        /**
         * True only while provider updates are registered and awaited; a last known fix never sets
         * it.
         */
        private boolean running;
        private final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                // The check makes a timeout that runs after a fix or a stop do nothing, on top of
                // stop removing it.
                if (running) {
                    stop();
                    callback.failed("No location fix");
                }
            }
        };

        Locator(Callback callback) {
            this.callback = callback;
        }

        static boolean hasPermission(Context context) {
            // Either fine or coarse permission is enough.
            return context != null
                    && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        }

        @SuppressLint("MissingPermission")
        void start() {
            // Stopping first unregisters the previous pass's updates and timeout, so an older pass
            // can never report into this one.
            stop();
            Context context = RestaurantApplication.getContextFromApplication();
            if (!hasPermission(context)) {
                callback.failed("No location permission");
                return;
            }
            // Kept in the field so stop can later unregister this listener.
            manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                callback.failed("No location service");
                return;
            }
            try {
                Location best = null;
                // Any last known position is used, however old; e.g. a GPS fix timed 100 and a
                // network fix timed 200 give the network one, since only a strictly newer time
                // replaces best.
                for (String provider : manager.getAllProviders()) {
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null && (best == null || last.getTime() > best.getTime())) {
                        best = last;
                    }
                }
                if (best != null) {
                    // Reported inside start itself, before any provider is registered, so running
                    // stays false and no timeout is posted.
                    onLocationChanged(best);
                    return;
                }
                List<String> providers = manager.getAllProviders();
                // Both GPS and network are registered when the device lists them; the first fix
                // from either wins because onLocationChanged stops all updates. Whether a provider
                // is enabled is not checked here.
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    if (providers.contains(provider)) {
                        manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                        running = true;
                    }
                }
            } catch (SecurityException e) {
                // Undoes any registration made before the exception.
                stop();
                callback.failed(e.getMessage());
                return;
            }
            if (running) {
                handler.postDelayed(timeout, TIMEOUT_MS);
            } else {
                callback.failed("No location provider");
            }
        }

        /**
         * Can be called repeatedly and before any start; with no manager yet it only clears the
         * flag and the timeout.
         */
        void stop() {
            running = false;
            handler.removeCallbacks(timeout);
            if (manager != null) {
                manager.removeUpdates(this);
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            // Stopping first makes later fixes and the pending timeout do nothing, so each pass
            // reports at most once.
            stop();
            List<Address> addresses = new ArrayList<>();
            // Without a Geocoder the position is still reported, with an empty address list.
            if (Geocoder.isPresent()) {
                try {
                    List<Address> found = new Geocoder(RestaurantApplication.getContextFromApplication())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), MAX_ADDRESSES);
                    // A null result counts as no addresses.
                    if (found != null) {
                        addresses.addAll(found);
                    }
                } catch (IOException | IllegalArgumentException e) {
                    // The position is still reported, with no city or address.
                }
            }
            callback.located(location, addresses);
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

        /**
         * The city, address and description of the first address (empty text when there is none)
         * at the device's coordinates.
         */
        static LocateCity toLocateCity(Location location, List<Address> addresses) {
            // Empty strings rather than null, so LocateCity always receives text.
            String cityName = "";
            String address = "";
            String describe = "";
            if (!addresses.isEmpty()) {
                Address a = addresses.get(0);
                // Falls back from locality to sub-admin area to admin area; if all three are empty
                // the city name is empty.
                cityName = firstNonEmpty(a.getLocality(), a.getSubAdminArea(), a.getAdminArea());
                address = addressText(a);
                // The feature (a building or place name) describes the spot unless it only repeats
                // part of the address, such as the house number.
                String feature = a.getFeatureName();
                // E.g. with address "12 Main St", feature "12" leaves describe empty, while
                // feature "Central Station" becomes the description.
                if (!TextUtils.isEmpty(feature) && !address.contains(feature)) {
                    describe = feature;
                }
            }
            return new LocateCity(cityName, address, describe, location.getLatitude(), location.getLongitude());
        }

        /**
         * One PoiInfo per address: named by its feature (or its address), at the address's own
         * position when it has one, else at the device's.
         */
        static List<PoiInfo> toPoiList(Location location, List<Address> addresses) {
            // An empty address list gives an empty list, not null.
            List<PoiInfo> poiList = new ArrayList<>();
            for (Address a : addresses) {
                PoiInfo poi = new PoiInfo();
                String address = addressText(a);
                // Named by the feature, else by the address text, else by an empty string.
                poi.setName(firstNonEmpty(a.getFeatureName(), address));
                poi.setAddress(address);
                poi.setLocation(a.hasLatitude() && a.hasLongitude()
                        ? new LatLng(a.getLatitude(), a.getLongitude())
                        : new LatLng(location.getLatitude(), location.getLongitude()));
                poiList.add(poi);
            }
            return poiList;
        }

        private static String addressText(Address a) {
            // The first address line wins when present; otherwise thoroughfare, sub-locality and
            // locality are joined with commas, skipping empty parts, e.g. "Main St, Old Town,
            // Springfield", or just "Springfield" when only the locality is set.
            if (a.getMaxAddressLineIndex() >= 0 && !TextUtils.isEmpty(a.getAddressLine(0))) {
                return a.getAddressLine(0);
            }
            StringBuilder sb = new StringBuilder();
            for (String part : new String[]{a.getThoroughfare(), a.getSubLocality(), a.getLocality()}) {
                if (!TextUtils.isEmpty(part)) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(part);
                }
            }
            return sb.toString();
        }

        /**
         * Returns an empty string when every value is null or empty.
         */
        private static String firstNonEmpty(String... values) {
            for (String value : values) {
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
            return "";
        }
    }
}
