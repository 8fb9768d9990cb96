package com.jointem.baidu_lbs.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Distance between two points on the earth, and its display text.
 */
public class BdDistance {

    /** Equatorial radius of the earth in metres (WGS-84). */
    private static final double EARTH_RADIUS = 6378137.0;

    private static volatile BdDistance instance;

    private BdDistance() {
    }

    public static BdDistance getInstance() {
        if (instance == null) {
            synchronized (BdDistance.class) {
                if (instance == null) {
                    instance = new BdDistance();
                }
            }
        }
        return instance;
    }

    /**
     * Great-circle distance in metres between (lng1, lat1) and (lng2, lat2), coordinates in
     * degrees, longitude first (haversine formula).
     */
    public double getDistance(double lng1, double lat1, double lng2, double lat2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double dLat = radLat2 - radLat1;
        double dLng = Math.toRadians(lng2) - Math.toRadians(lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /**
     * Display text of a distance in metres: below 1000 m whole metres ("850m"), otherwise
     * kilometres with two decimals ("1.25km").
     */
    public String transUnit(double distance) {
        if (Double.isNaN(distance) || Double.isInfinite(distance)) {
            return "";
        }
        if (distance < 1000) {
            return new BigDecimal(distance).setScale(0, RoundingMode.HALF_UP).toPlainString() + "m";
        }
        return new BigDecimal(distance / 1000).setScale(2, RoundingMode.HALF_UP).toPlainString() + "km";
    }
}
