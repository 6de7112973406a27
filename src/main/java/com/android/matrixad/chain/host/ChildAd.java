/*
 * One ad in a chain; the controller sets its listener and destroys it when it is replaced or
 * reset.
 */
package com.android.matrixad.chain.host;

import com.android.matrixad.AdListener2;

public interface ChildAd {
    void setAdListener(AdListener2 listener);

    void loadAd();

    void destroy();
}
