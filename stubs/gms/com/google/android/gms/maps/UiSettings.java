// A plain stand-in for the Google Play services maps API (UiSettings), which no registry here
// serves. It only keeps the setting the app changes.
package com.google.android.gms.maps;

public class UiSettings
{
    public boolean mZoomControlsEnabled = true;

    UiSettings()
    {
    }

    public void setZoomControlsEnabled(boolean enabled)
    {
        mZoomControlsEnabled = enabled;
    }
}
