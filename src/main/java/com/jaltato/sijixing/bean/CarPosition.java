/*
 * Holds one vehicle report as a snapshot. The position, speed, voltage, mileage and GPS time are
 * set only by the constructor, while the online, ignition and armed flags also have setters, so
 * they can change later without building a new snapshot.
 */
package com.jaltato.sijixing.bean;

/**
 * The vehicle's last report to the server. latitude/longitude are raw GPS (WGS-84) degrees,
 * gpsTime is "yyyy-MM-dd HH:mm:ss", speed is km/h, voltage and mileage are display text.
 */
public class CarPosition {
    private double latitude;
    private double longitude;
    private double speed;
    private String voltage;
    private String mileage;
    /**
     * Kept as the text the class comment describes; nothing here parses or checks its format.
     */
    private String gpsTime;
    private boolean online;
    private boolean accOn;
    private boolean armed;

    /**
     * Latitude comes before longitude. Both are doubles, so swapping them still compiles but puts
     * the point in the wrong place.
     */
    public CarPosition(double latitude, double longitude, double speed, String voltage, String mileage,
                       String gpsTime, boolean online, boolean accOn, boolean armed) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.voltage = voltage;
        this.mileage = mileage;
        this.gpsTime = gpsTime;
        this.online = online;
        this.accOn = accOn;
        this.armed = armed;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getSpeed() {
        return speed;
    }

    public String getVoltage() {
        return voltage;
    }

    public String getMileage() {
        return mileage;
    }

    public String getGpsTime() {
        return gpsTime;
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * Changes only this flag; the position and the other readings stay as reported.
     */
    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isAccOn() {
        return accOn;
    }

    public void setAccOn(boolean accOn) {
        this.accOn = accOn;
    }

    public boolean isArmed() {
        return armed;
    }

    public void setArmed(boolean armed) {
        this.armed = armed;
    }
}
