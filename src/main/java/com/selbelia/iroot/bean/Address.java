/*
 * A plain holder for one point of a history track, with latitude and longitude as doubles and
 * address, status and time kept as strings, each filled by its own setter.
 */
package com.selbelia.iroot.bean;

/**
 * 历史轨迹中的一个点
 */
public class Address {

    private double latitude;
    private double longitude;
    private String address;
    private String status;
    private String time;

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

    public void setAddress(String address) {
        this.address = address;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
