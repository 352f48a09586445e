/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), the Ad Manager
 * PublisherAdRequest. Nothing is sent anywhere, so test devices and network extras have no effect.
 */
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

public class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    public static class Builder {

        /**
         * Both builder methods ignore their arguments, while the library's builder keeps them in
         * the request.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
