package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's AdRequest (the SDK is not served and no ad service is rebuilt here):
 * a request that carries nothing.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        /**
         * Unlike the SDK, the request carries nothing.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
