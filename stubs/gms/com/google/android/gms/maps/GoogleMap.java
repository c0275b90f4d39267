// A plain stand-in for the Google Play services maps API (GoogleMap), which no registry here
// serves. It keeps the markers added and the camera's target.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap
{
    public final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
    public LatLng mCameraTarget;

    private final UiSettings mUiSettings = new UiSettings();

    GoogleMap()
    {
    }

    public UiSettings getUiSettings()
    {
        return mUiSettings;
    }

    public void clear()
    {
        mMarkers.clear();
    }

    /**
     * Real addMarker returns the Marker; this returns nothing.
     */
    public void addMarker(MarkerOptions options)
    {
        mMarkers.add(options);
    }

    // The camera moves at once; there is nothing to animate.
    public void animateCamera(CameraUpdate update)
    {
        mCameraTarget = update.mCameraPosition.mTarget;
    }
}
