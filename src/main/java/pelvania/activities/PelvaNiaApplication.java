/*
 * Sends one Google Analytics launch event each time the application process starts, telling the
 * first launch after install apart from later ones. onCreate gets the shared tracker from
 * getTracker, reads a flag from a private preferences file and sends the matching event.
 */
package pelvania.activities;

import android.app.Application;
import android.content.SharedPreferences;

import com.welrobex.webtebandroid.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PelvaNiaApplication extends Application
{
    private Tracker mGoogleTracker;

    @Override
    public void onCreate() 
    {
        super.onCreate();
        
        Tracker t = getTracker();
        
        SharedPreferences prefs = this.getSharedPreferences("PelvaNia_PrefsFile", MODE_PRIVATE);
        
        // The flag defaults to true, so a missing key, as on a fresh install or after app data is
        // cleared, counts as a first launch.
        boolean firstLaunchAfterInstall = prefs.getBoolean("first_time_launch", true);
        
       
        if(firstLaunchAfterInstall) // first time launched
        {
        	// The flag is written before the event is sent, so every later process start reports
        	// RegularLaunch.
        	prefs.edit().putBoolean("first_time_launch", false).commit();
        	
        	t.send(new HitBuilders.EventBuilder()
            .setCategory("Launch Events")
            .setAction("firstLaunchAfterInstall")
            .setLabel("Application launched from scrach, for the first time")
            .build());
        	
        }
        else
        {
        	t.send(new HitBuilders.EventBuilder()
            .setCategory("Launch Events")
            .setAction("RegularLaunch")
            .setLabel("Application launched from scrach, NOT for the first time")
            .build());
        }
    }



    /**
     * Synchronized so concurrent callers get a single tracker, built lazily from the
     * global_tracker XML configuration and reused afterwards.
     */
    synchronized public Tracker getTracker() 
    {

     if (mGoogleTracker == null) 
     {
    	GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        mGoogleTracker = analytics.newTracker(R.xml.global_tracker);
     }
     return mGoogleTracker;
    }
}
