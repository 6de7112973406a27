package com.android.matrixad.unit;

/**
 * The network that serves an ad unit. typeName is the prefix that names the network in a unit
 * string, e.g. "admob" in "admob:ca-app-pub-0000000000000000/0000000000".
 */
public enum AdType {
    AD_MOB("admob"),
    FAN("fan"),
    MINTEGRAL("mintegral"),
    FAMILY("family");

    public String typeName;

    AdType(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Matching ignores case, so "AdMob" gives AD_MOB. Unknown or null names return null.
     */
    public static AdType fromName(String name) {
        for (AdType type : values()) {
            if (type.typeName.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
