// Stand-in for Firestore's GeoPoint (Firestore is not served by any registry): a latitude/longitude pair.
package com.google.firebase.firestore;

public class GeoPoint {

    private final double latitude;
    private final double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
