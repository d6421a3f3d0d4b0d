/*
 * Shifts a WGS-84 point into GCJ-02. Polynomial and sine series are evaluated around 105°E, 35°N
 * to give latitude and longitude offsets in metres. Those offsets are turned into degrees with the
 * ellipsoid's meridian and parallel radii at the point's latitude. Points that fail the
 * rectangular China bounds pass through untouched.
 */
package com.selbelia.iroot.utils;

import com.amap.api.maps.model.LatLng;

/**
 * 坐标转换：WGS-84（GPS）转 GCJ-02（高德地图）
 */
public class CoordConverUtils {

    /**
     * Equal to Math.PI at double precision.
     */
    private static final double PI = 3.1415926535897932384626;
    // 克拉索夫斯基椭球长半轴与偏心率平方
    private static final double a = 6378245.0;
    private static final double ee = 0.00669342162296594323;

    /**
     * Takes longitude first. Points outside China come back unchanged.
     */
    public static LatLng wgs84togcj02(double lng, double lat) {
        // A plain latitude and longitude box test; no border outline is checked.
        if (outOfChina(lng, lat)) {
            // LatLng takes latitude first, the reverse of this method's parameter order.
            return new LatLng(lat, lng);
        }
        // Both series take the offset from 105°E, 35°N; for example, 116.4°E 39.9°N becomes (11.4,
        // 4.9).
        double dlat = transformlat(lng - 105.0, lat - 35.0);
        double dlng = transformlng(lng - 105.0, lat - 35.0);
        double radlat = lat / 180.0 * PI;
        double magic = Math.sin(radlat);
        magic = 1 - ee * magic * magic;
        double sqrtmagic = Math.sqrt(magic);
        // Divides the metres by the meridian radius of curvature a(1-ee)/(1-ee·sin²φ)^1.5, then
        // converts the radians to degrees.
        dlat = (dlat * 180.0) / ((a * (1 - ee)) / (magic * sqrtmagic) * PI);
        // Longitude instead uses the parallel's radius, a/sqrt(1-ee·sin²φ)·cosφ.
        dlng = (dlng * 180.0) / (a / sqrtmagic * Math.cos(radlat) * PI);
        return new LatLng(lat + dlat, lng + dlng);
    }

    private static double transformlat(double lng, double lat) {
        double ret = -100.0 + 2.0 * lng + 3.0 * lat + 0.2 * lat * lat + 0.1 * lng * lat + 0.2 * Math.sqrt(Math.abs(lng));
        ret += (20.0 * Math.sin(6.0 * lng * PI) + 20.0 * Math.sin(2.0 * lng * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lat * PI) + 40.0 * Math.sin(lat / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(lat / 12.0 * PI) + 320 * Math.sin(lat * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformlng(double lng, double lat) {
        double ret = 300.0 + lng + 2.0 * lat + 0.1 * lng * lng + 0.1 * lng * lat + 0.1 * Math.sqrt(Math.abs(lng));
        ret += (20.0 * Math.sin(6.0 * lng * PI) + 20.0 * Math.sin(2.0 * lng * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lng * PI) + 40.0 * Math.sin(lng / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(lng / 12.0 * PI) + 300.0 * Math.sin(lng / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }

    private static boolean outOfChina(double lng, double lat) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }
}
