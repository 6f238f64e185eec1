package com.app.model;

import java.io.Serializable;

public class LocationInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String country;
    private String province;
    private String city;
    private String district;
    private String street;
    private String streetNumber;
    private String address;
    private double latitude;
    private double longitude;
    private float radius;
    private double altitude;
    private int locType;
    private String time;

    public LocationInfo(String country, String province, String city, String district, String street, String streetNumber, String address, double latitude, double longitude, float radius, double altitude, int locType, String time) {
        this.country = country;
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
        this.streetNumber = streetNumber;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.altitude = altitude;
        this.locType = locType;
        this.time = time;
    }
}
