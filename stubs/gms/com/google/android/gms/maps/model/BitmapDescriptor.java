// A plain stand-in for the Google Play services maps API (BitmapDescriptor), which no registry
// here serves. It names the drawable resource of a marker icon.
package com.google.android.gms.maps.model;

public class BitmapDescriptor
{
    public final int mResourceId;

    BitmapDescriptor(int resourceId)
    {
        mResourceId = resourceId;
    }
}
