// A plain stand-in for the Google Play services maps API (CameraPosition), which no registry
// here serves. A camera's target and zoom level.
package com.google.android.gms.maps.model;

public class CameraPosition
{
    public final LatLng mTarget;
    public final float mZoom;

    private CameraPosition(LatLng target, float zoom)
    {
        mTarget = target;
        mZoom = zoom;
    }

    public static class Builder
    {
        private LatLng mTarget;
        private float mZoom;

        public Builder target(LatLng target)
        {
            mTarget = target;
            return this;
        }

        public Builder zoom(float zoom)
        {
            mZoom = zoom;
            return this;
        }

        public CameraPosition build()
        {
            return new CameraPosition(mTarget, mZoom);
        }
    }
}
