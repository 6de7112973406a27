package com.android.matrixad.chain.core;

/**
 * Holds a ChainAdProvider. reset() is called by AbstractChainAd's default listener whenever an ad
 * fails.
 */
public class AdChainLoader {

    public AdChainLoader() {
    }

    public void setProvider(ChainAdProvider provider) {
        throw null;
    }

    public void reset() {
        throw null;
    }
}
