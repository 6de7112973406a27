// Stand-in for Firebase Remote Config's settings (com.google.firebase.remoteconfig).
package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's settings, under the names the app's code uses.
 */
public class FirebaseRemoteConfigSettings {
    private final long minimumFetchIntervalSeconds;

    private FirebaseRemoteConfigSettings(long minimumFetchIntervalSeconds) {
        this.minimumFetchIntervalSeconds = minimumFetchIntervalSeconds;
    }

    /** The settings' builder. */
    public static class Builder {
        private long minimumFetchIntervalSeconds;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            minimumFetchIntervalSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(minimumFetchIntervalSeconds);
        }
    }
}
