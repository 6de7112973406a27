/*
 * Holds at most one ChainAdProvider; reset sets it back to null, so a later setProvider must
 * supply one again.
 */
package com.android.matrixad.chain.core;

public class AdChainLoader {
    private ChainAdProvider provider;

    public AdChainLoader() {
    }

    public void setProvider(ChainAdProvider provider) {
        this.provider = provider;
    }

    public void reset() {
        provider = null;
    }
}
