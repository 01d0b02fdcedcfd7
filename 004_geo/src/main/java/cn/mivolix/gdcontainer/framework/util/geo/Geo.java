/*
 * Immutable longitude/latitude pair; the constructor takes longitude first, while
 * PositionUtils.bd09_To_Gcj02 takes latitude first.
 */
package cn.mivolix.gdcontainer.framework.util.geo;

/**
 * 经纬度坐标点
 */
public class Geo {

    private double lon;
    private double lat;

    public Geo(double lon, double lat) {
        this.lon = lon;
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }
}
