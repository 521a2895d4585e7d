/*
 * Static holder for the last resolved coordinates and address parts, filled in by GPSLocation
 * after reverse geocoding.
 */
package io.aldalio.door.location;

/**
 * 存放地址的数据
 */

public class MyAddr {
    public static double Mylongitude, Mylatitude;
    public static String Address, MyAddress = "";
    public static String province, city, Street,district;


    public static void setLongitudeLatitude(double longitude, double latitude) {
        MyAddr.Mylongitude = longitude;
        MyAddr.Mylatitude = latitude;
    }

}
