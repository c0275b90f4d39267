// A plain stand-in for the Google Play services analytics API (Tracker), which no registry
// here serves. Each hit is written to the log as one line, so a run shows what the app reports:
//   tag "Tracker", info level, "hit {type=event, category=..., action=..., label=..., screen=...}"
// (screen is the last name given to setScreenName, left out while none was given).
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker
{
    public static final String TAG = "Tracker";

    private String mScreenName;

    Tracker()
    {
    }

    public void setScreenName(String screenName)
    {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params)
    {
        Map<String, String> fields = new LinkedHashMap<String, String>(params);
        if (mScreenName != null)
            fields.put("screen", mScreenName);
        Log.i(TAG, "hit " + fields);
    }
}
