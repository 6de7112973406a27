package com.android.matrixad.unit;

/**
 * One ad unit: the network that serves it and that network's id for it. Units are compared by
 * identity, so the same id listed twice in a chain is tried twice.
 */
public class AdUnit {
    private final AdType type;
    private final String id;

    public AdUnit(AdType type, String id) {
        this.type = type;
        this.id = id;
    }

    /**
     * Null when the unit string named no known network.
     */
    public AdType getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    /**
     * False for a unit of an unknown network. The chain steps past such a unit.
     */
    public boolean isSupported() {
        return type != null;
    }
}
