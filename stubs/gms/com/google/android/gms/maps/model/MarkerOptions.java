// A plain stand-in for the Google Play services maps API (MarkerOptions), which no registry
// here serves. It keeps a marker's position and icon.
package com.google.android.gms.maps.model;

public class MarkerOptions
{
    public LatLng mPosition;
    public BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position)
    {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon)
    {
        mIcon = icon;
        return this;
    }
}
