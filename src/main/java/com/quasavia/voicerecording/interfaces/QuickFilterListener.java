/*
 * Single callback that tells the owner a quick filter setting stored in preferences has changed.
 */
package com.quasavia.voicerecording.interfaces;

public interface QuickFilterListener {
    void onQuickFilterUpdate();
}
