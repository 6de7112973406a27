package com.dalravik.library.effect;

import com.dalravik.library.AudioChunk;

/**
 * Effect stage that may change a chunk in place. It starts enabled, and a disabled stage leaves
 * the chunk untouched.
 */
public abstract class AudioSource {
    private boolean enabled = true;

    /**
     * The enabled check lives only here. Calling apply directly skips it.
     */
    public final void process(AudioChunk audioChunk) {
        if (enabled) {
            apply(audioChunk);
        }
    }

    public abstract void apply(AudioChunk audioChunk);

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
