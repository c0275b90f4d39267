// A plain stand-in for the Google Play services maps API (BitmapDescriptorFactory), which no
// registry here serves.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory
{
    private BitmapDescriptorFactory()
    {
    }

    public static BitmapDescriptor fromResource(int resourceId)
    {
        return new BitmapDescriptor(resourceId);
    }
}
