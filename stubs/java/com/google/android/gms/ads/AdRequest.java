/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), AdRequest. Nothing
 * is sent anywhere, so test devices and network extras have no effect here.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
