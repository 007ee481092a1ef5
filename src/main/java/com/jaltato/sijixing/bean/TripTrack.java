package com.jaltato.sijixing.bean;

/**
 * One trip of the device as the server reports it: start and end time ("yyyy-MM-dd HH:mm:ss") and
 * the distance driven as display text.
 */
public class TripTrack {
    private String startTime;
    private String endTime;
    private String mileage;

    public TripTrack(String startTime, String endTime, String mileage) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.mileage = mileage;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getMileage() {
        return mileage;
    }
}
