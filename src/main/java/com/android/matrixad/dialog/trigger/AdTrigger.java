/*
 * Pairs an ad type with its unit list as built by TriggerParser; getUnits returns the stored list
 * itself, so any change to it is seen by every holder.
 */
package com.android.matrixad.dialog.trigger;

import java.util.ArrayList;

import com.android.matrixad.unit.AdUnit;

public class AdTrigger {
    private final AdType type;
    private final ArrayList<AdUnit> units;

    public AdTrigger(AdType type, ArrayList<AdUnit> units) {
        this.type = type;
        this.units = units;
    }

    public ArrayList<AdUnit> getUnits() {
        return units;
    }

    public AdType getType() {
        return type;
    }
}
