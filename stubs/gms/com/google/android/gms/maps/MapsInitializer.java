// A plain stand-in for the Google Play services maps API (MapsInitializer), which no registry
// here serves. The stand-in factories need no setup, so initialize does nothing.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer
{
    private MapsInitializer()
    {
    }

    public static void initialize(Context context)
    {
    }
}
