package com.dalravik.library.effect;

import com.dalravik.library.AudioChunk;

public class Amplifier extends AudioSource {
    private double gain;

    public Amplifier(float level) {
        // gain = 4 × (1 − ln(5 − level) / ln 5). Level 0 gives 0, level 3 about 2.28 and level 4
        // gives 4. Level must stay below 5 for the logarithm to be finite.
        gain = 4 * gainCurve(level, 5);
    }

    private float gainCurve(float level, float base) {
        return (1 - (float) (Math.log(base - level) / Math.log(base)));
    }

    @Override
    public void apply(AudioChunk audioChunk) {
        short[] data = audioChunk.samples;
        int size = audioChunk.length;
        for (int i = 0; i < size; i++) {
            double scaled = data[i] * gain;
            // Clamp before narrowing, because casting an out-of-range value to short wraps around
            // instead of saturating.
            data[i] = scaled > Short.MAX_VALUE ? Short.MAX_VALUE
                    : scaled < Short.MIN_VALUE ? Short.MIN_VALUE : (short) scaled;
        }
    }

    public void setLevel(float level) {
        gain = 4 * gainCurve(level, 5);
    }
}
