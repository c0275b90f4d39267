// A plain stand-in for the Google Play services maps API (CameraUpdate), which no registry here
// serves. It holds the camera position to move to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdate
{
    public final CameraPosition mCameraPosition;

    CameraUpdate(CameraPosition cameraPosition)
    {
        mCameraPosition = cameraPosition;
    }
}
