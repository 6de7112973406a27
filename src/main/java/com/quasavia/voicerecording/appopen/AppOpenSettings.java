/*
 * Lazily created singleton holding the switch AppOpenManager checks before keeping or showing an
 * ad; enabled starts true and this class has no setter.
 */
package com.quasavia.voicerecording.appopen;

public class AppOpenSettings {
    private static AppOpenSettings instance;
    private boolean enabled = true;

    public static AppOpenSettings getInstance() {
        if (instance == null) {
            instance = new AppOpenSettings();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
