/*
 * Holds an unchangeable latitude and longitude pair; no range is checked, so any double is kept.
 */
package app.geo;

/**
 * A GPS position in decimal degrees, as read from EXIF or from the XMP sidecar.
 */
public class GeoPoint {
    public final double latitude;
    public final double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
