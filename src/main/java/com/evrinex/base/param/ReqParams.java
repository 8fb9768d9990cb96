package com.evrinex.base.param;

import android.os.Build;

import java.io.Serializable;

/**
 * Fields every request body carries: the device type and the phone's serial number, app version,
 * system version and model. Each new body copies them from the static device values, which the
 * application fills once it has read the phone's details.
 */
public class ReqParams implements Serializable {

    /** Device type of this client, 1 = Android. */
    public static int sDevType = 1;
    /** Serial number (device id) of the phone; empty until read. */
    public static String sSerialNumber = "";
    /** The app's version name; empty until read. */
    public static String sCurrentVersion = "";
    /** Android release, e.g. "9". */
    public static String sSystemVersion = Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    /** Phone model, e.g. "Pixel 3". */
    public static String sModel = Build.MODEL == null ? "" : Build.MODEL;

    protected int devType;
    protected String serialNumber;
    protected String currentVersion;
    protected String systemVersion;
    protected String model;

    public ReqParams() {
        devType = sDevType;
        serialNumber = sSerialNumber == null ? "" : sSerialNumber;
        currentVersion = sCurrentVersion == null ? "" : sCurrentVersion;
        systemVersion = sSystemVersion == null ? "" : sSystemVersion;
        model = sModel == null ? "" : sModel;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
