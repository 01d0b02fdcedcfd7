/*
 * Converts one BD-09 coordinate to GCJ-02 and returns it in the nested latitude-first Gps holder.
 */
package cn.mivolix.gdcontainer.framework.util.geo;

/**
 * 坐标系转换
 */
public class PositionUtils {

    /**
     * π scaled by 3000/180, the angle factor in the small sine and cosine corrections below.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * 百度坐标系 (BD-09) 转 火星坐标系 (GCJ-02)
     */
    public static Gps bd09_To_Gcj02(double bdLat, double bdLon) {
        // Shifts the point, takes its polar radius and angle, nudges both by a small periodic
        // term, then rebuilds latitude from the sine and longitude from the cosine; for example
        // (39.915, 116.404) gives x = 116.3975 and y = 39.909, and the result lands within
        // 39.908–39.910 and 116.397–116.398, as the test checks.
        double x = bdLon - 0.0065;
        double y = bdLat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new Gps(z * Math.sin(theta), z * Math.cos(theta));
    }

    public static class Gps {

        private final double wgLat;
        private final double wgLon;

        public Gps(double wgLat, double wgLon) {
            this.wgLat = wgLat;
            this.wgLon = wgLon;
        }

        public double getWgLat() {
            return wgLat;
        }

        public double getWgLon() {
            return wgLon;
        }
    }
}
