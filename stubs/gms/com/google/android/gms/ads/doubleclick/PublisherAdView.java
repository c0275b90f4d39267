// A plain stand-in for the Google Play services ads API (PublisherAdView), which no registry
// here serves. It is an empty view a layout can hold; it keeps the last request and shows no ad.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PublisherAdView extends FrameLayout
{
    public PublisherAdRequest mRequest;

    public PublisherAdView(Context context)
    {
        super(context);
    }

    public PublisherAdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void loadAd(PublisherAdRequest request)
    {
        mRequest = request;
    }

    public void pause()
    {
    }

    public void resume()
    {
    }

    public void destroy()
    {
    }
}
