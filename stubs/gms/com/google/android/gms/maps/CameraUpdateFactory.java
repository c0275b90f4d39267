// A plain stand-in for the Google Play services maps API (CameraUpdateFactory), which no
// registry here serves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdateFactory
{
    private CameraUpdateFactory()
    {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition)
    {
        return new CameraUpdate(cameraPosition);
    }
}
