package com.obnobex.restaurant.andr.utils;

import android.location.Address;
import android.location.Location;

import com.baidu.mapapi.search.core.PoiInfo;
import com.jointem.baidu_lbs.LocateCity;
import com.obnobex.restaurant.andr.RestaurantApplication;

import java.util.List;

/**
 * The Baidu-mode location (used when RestaurantApplication.isUserBdLocation is true). The fix,
 * city and address come from Android's LocationManager and Geocoder as in GoogleLocationWrap.
 * Each pass stores the result in RestaurantApplication.locateCity and reports it together with the
 * places at that position; a failed pass reports null to both listeners. Callbacks come on the
 * main thread.
 */
public class LocationWrap {

    public interface OnLocationFinishListener {
        void locationFinish(LocateCity city);
    }

    public interface OnLocationPoiListListener {
        void poiList(List<PoiInfo> poiList);
    }

    private static LocationWrap instance;

    private OnLocationFinishListener onLocationFinishListener;
    private OnLocationPoiListListener onLocationPoiListListener;

    private final GoogleLocationWrap.Locator locator = new GoogleLocationWrap.Locator(new GoogleLocationWrap.Locator.Callback() {
        @Override
        public void located(Location location, List<Address> addresses) {
            LocateCity city = GoogleLocationWrap.Locator.toLocateCity(location, addresses);
            RestaurantApplication.locateCity = city;
            if (onLocationFinishListener != null) {
                onLocationFinishListener.locationFinish(city);
            }
            if (onLocationPoiListListener != null) {
                onLocationPoiListListener.poiList(GoogleLocationWrap.Locator.toPoiList(location, addresses));
            }
        }

        @Override
        public void failed(String message) {
            if (onLocationFinishListener != null) {
                onLocationFinishListener.locationFinish(null);
            }
            if (onLocationPoiListListener != null) {
                onLocationPoiListListener.poiList(null);
            }
        }
    });

    private LocationWrap() {
    }

    public static synchronized LocationWrap getInstance() {
        if (instance == null) {
            instance = new LocationWrap();
        }
        return instance;
    }

    public void setOnLocationFinishListener(OnLocationFinishListener listener) {
        onLocationFinishListener = listener;
    }

    public void setOnLocationPoiListListener(OnLocationPoiListListener listener) {
        onLocationPoiListListener = listener;
    }

    /**
     * One locating pass; a pass still running is dropped first.
     */
    public void initLocation() {
        locator.start();
    }

    /**
     * Drops the running pass, if any: its result is not reported. The listeners stay set.
     */
    public void stopLocation() {
        locator.stop();
    }
}
