// A plain stand-in for the Google Play services ads API (PublisherAdRequest), which no registry
// here serves. A request only holds the extras bundles given per ad network adapter.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public class PublisherAdRequest
{
    public final Map<Class<?>, Bundle> mNetworkExtras;

    private PublisherAdRequest(Map<Class<?>, Bundle> networkExtras)
    {
        mNetworkExtras = networkExtras;
    }

    public static class Builder
    {
        private final Map<Class<?>, Bundle> mNetworkExtras = new LinkedHashMap<Class<?>, Bundle>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras)
        {
            mNetworkExtras.put(adapterClass, networkExtras);
            return this;
        }

        public PublisherAdRequest build()
        {
            return new PublisherAdRequest(new LinkedHashMap<Class<?>, Bundle>(mNetworkExtras));
        }
    }
}
