/*
 * Supplies the unit list and outer listener, builds a child per unit (null skips that unit) and
 * binds each created child.
 */
package com.android.matrixad.chain.host;

import com.android.matrixad.AdListener2;
import com.android.matrixad.unit.AdUnit;

import java.util.List;

public interface ChildAdHost {
    AdListener2 getAdListener();

    List<AdUnit> getAdUnits();

    ChildAd createChildAd(AdUnit adUnit);

    void bindChildAd(ChildAd ad);
}
