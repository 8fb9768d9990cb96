package com.jointem.baidu_lbs;

/**
 * Result of a location fix: the city, the street address, a short description of the spot
 * (e.g. "near the central market") and the coordinates in degrees.
 */
public class LocateCity {

    private String cityName;
    private String address;
    /** Empty when the location service gives no description. */
    private String locationDescribe = "";
    private double latitude;
    private double longitude;

    public LocateCity() {
    }

    public LocateCity(String cityName, String address, String locationDescribe, double latitude, double longitude) {
        this.cityName = cityName;
        this.address = address;
        this.locationDescribe = locationDescribe == null ? "" : locationDescribe;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }

    public void setLocationDescribe(String locationDescribe) {
        this.locationDescribe = locationDescribe == null ? "" : locationDescribe;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
