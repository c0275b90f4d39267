// A plain stand-in for the Google Play services ads API (AdMobAdapter), which no registry here
// serves. The code only names the class as the key of an extras bundle.
package com.google.ads.mediation.admob;

public class AdMobAdapter
{
}
