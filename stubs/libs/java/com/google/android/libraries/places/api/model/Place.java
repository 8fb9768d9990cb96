// Stand-in for a Places place: a Parcelable id, name, address and LatLng, made by the static factories here.
package com.google.android.libraries.places.api.model;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class Place implements Parcelable {

    /**
     * Only four fields exist in this stub; the SDK's Place.Field has many more, such as
     * PHONE_NUMBER and RATING.
     */
    public enum Field {
        ID,
        NAME,
        LAT_LNG,
        ADDRESS
    }

    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;

    private Place(String id, String name, String address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    /**
     * This stub builds places with public factories; the SDK's Place is made through
     * Place.builder().
     */
    public static Place create(String id, String name, String address, LatLng latLng) {
        return new Place(id, name, address, latLng);
    }

    /**
     * The place Android's Geocoder finds first for the typed text, or null when the Geocoder is
     * absent, fails, or finds nothing, or the text is blank. Blocking: the Geocoder may use the network.
     */
    public static Place fromText(Context context, String text) {
        if (context == null || text == null || text.trim().isEmpty() || !Geocoder.isPresent()) {
            return null;
        }
        List<Address> found;
        try {
            found = geocode(new Geocoder(context), text.trim());
        } catch (IOException | IllegalArgumentException | InterruptedException e) {
            return null;
        }
        if (found == null || found.isEmpty()) {
            return null;
        }
        return fromAddress(found.get(0), text.trim());
    }

    // API 33+: the listener form (the one Robolectric's ShadowGeocoder answers); earlier: the blocking form.
    @SuppressWarnings("deprecation")
    private static List<Address> geocode(Geocoder geocoder, String text) throws IOException, InterruptedException {
        if (Build.VERSION.SDK_INT < 33) {
            return geocoder.getFromLocationName(text, 1);
        }
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<List<Address>> result = new AtomicReference<>();
        geocoder.getFromLocationName(text, 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                result.set(addresses);
                done.countDown();
            }

            @Override
            public void onError(String errorMessage) {
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
        return result.get();
    }

    /** A place made from a Geocoder address; fallbackName is its name when the address has no feature name. */
    public static Place fromAddress(Address a, String fallbackName) {
        String feature = a.getFeatureName();
        String name = !TextUtils.isEmpty(feature) && !feature.equals(a.getSubThoroughfare()) ? feature : fallbackName;
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            String line = a.getAddressLine(i);
            if (!TextUtils.isEmpty(line)) {
                if (lines.length() > 0) {
                    lines.append(", ");
                }
                lines.append(line);
            }
        }
        String address = lines.length() > 0 ? lines.toString() : name;
        LatLng latLng = a.hasLatitude() && a.hasLongitude() ? new LatLng(a.getLatitude(), a.getLongitude()) : null;
        // This id is made from the coordinates, for example "geocoder:1.5,2.5", so it is not a
        // Places place ID and cannot be used with SDK calls that take one.
        String id = latLng != null ? "geocoder:" + latLng.latitude + "," + latLng.longitude : null;
        return new Place(id, name, address, latLng);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    private Place(Parcel in) {
        id = in.readString();
        name = in.readString();
        address = in.readString();
        latLng = in.readParcelable(LatLng.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeParcelable(latLng, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    @Override
    public String toString() {
        return "Place{id=" + id + ", name=" + name + ", address=" + address + ", latLng=" + latLng + "}";
    }
}
