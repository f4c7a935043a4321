/*
 * Computes great-circle distance with the spherical law of cosines. The central angle in degrees
 * is multiplied by 60 nautical miles per degree, by 1.1515 to get statute miles, and by 1.609344
 * to get kilometres.
 */
package inscription.badnet.iclick.com.badnetinscription.utils;

public class GeoUtils {


    public static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // Clamping keeps rounding error from pushing acos outside [-1, 1], which would give NaN
        // for identical points.
        dist = Math.acos(Math.max(-1.0, Math.min(1.0, dist)));
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        return dist * 1.609344;
    }

    public static double deg2rad(double deg) {
        return deg * Math.PI / 180.0;
    }

    public static double rad2deg(double rad) {
        return rad * 180.0 / Math.PI;
    }

}
