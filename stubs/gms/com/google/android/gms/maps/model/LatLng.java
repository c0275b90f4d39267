// A plain stand-in for the Google Play services maps API (LatLng), which no registry here
// serves. A plain latitude/longitude pair in degrees.
package com.google.android.gms.maps.model;

public class LatLng
{
    public final double mLatitude;
    public final double mLongitude;

    /**
     * No clamping or wrapping here, unlike the real LatLng.
     */
    public LatLng(double latitude, double longitude)
    {
        mLatitude = latitude;
        mLongitude = longitude;
    }
}
