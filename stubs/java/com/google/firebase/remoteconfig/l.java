// Stand-in for Firebase Remote Config's settings (com.google.firebase.remoteconfig).
package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's settings, under the short names the app's code uses.
 */
public class l {
    private final long minimumFetchIntervalSeconds;

    private l(long minimumFetchIntervalSeconds) {
        this.minimumFetchIntervalSeconds = minimumFetchIntervalSeconds;
    }

    /** The settings' builder. */
    public static class b_2 {
        private long minimumFetchIntervalSeconds;

        public b_2 d(long seconds) {
            minimumFetchIntervalSeconds = seconds;
            return this;
        }

        public l c() {
            return new l(minimumFetchIntervalSeconds);
        }
    }
}
