// A plain stand-in for the Google Play services maps API (MapView), which no registry here
// serves. It is an empty view a layout can hold; it draws no map, and its one GoogleMap keeps
// what the app puts on it.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout
{
    private final GoogleMap mMap = new GoogleMap();

    public MapView(Context context)
    {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState)
    {
    }

    public void onResume()
    {
    }

    /**
     * Never null here, unlike the real getMap.
     */
    public GoogleMap getMap()
    {
        return mMap;
    }
}
