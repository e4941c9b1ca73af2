// Stand-in for Google Mobile Ads' AdRequest: there is no ad network here.
package com.google.android.gms.ads;

/** An ad request, built with the devices that are to get test ads. */
public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
