// Stand-in for Meta Audience Network NativeAdBase: holds the load config of a native ad.
package com.facebook.ads;

public abstract class NativeAdBase implements Ad {

    /**
     * Both the builder and the built config.
     */
    public static class NativeLoadAdConfig {
        NativeAdListener listener;

        public NativeLoadAdConfig withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return this;
        }
    }
}
