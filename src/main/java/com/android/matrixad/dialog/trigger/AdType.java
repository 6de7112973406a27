/*
 * Dialog ad kinds, each keyed by its name in trigger JSON. fromName matches case-insensitively, so
 * "APPWALL" gives APP_WALL, and unknown or null names give null.
 */
package com.android.matrixad.dialog.trigger;

public enum AdType {
    INTERSTITIAL("interstitial"),
    NATIVE("native"),
    APP_WALL("appWall");

    public String typeName;

    AdType(String typeName) {
        this.typeName = typeName;
    }

    public static AdType fromName(String name) {
        for (AdType type : values()) {
            if (type.typeName.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
