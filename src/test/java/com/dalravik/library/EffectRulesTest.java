package com.dalravik.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dalravik.library.effect.Amplifier;
import com.dalravik.library.effect.SilenceSkipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the effects apply to each chunk before it reaches the encoder.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectRulesTest {

    @Test
    public void silenceSkipperKeepsShortSilenceAndFollowsItsThreshold() {
        // 10 ms chunks at 16 kHz; silence below 40 (of 90) lasting over 100 ms is dropped.
        SilenceSkipper skipper = new SilenceSkipper(16, 100, 40);
        // Silence up to 100 ms is kept whole, and a louder chunk starts the count again.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 11; i++) {
                assertEquals(160, length(skipper, 0));
            }
            assertEquals(160, length(skipper, 8000));
        }
        for (int i = 0; i < 11; i++) {
            length(skipper, 0);
        }
        assertEquals(0, length(skipper, 0));
        // A tone peaking at 100 is at 37: silence at a threshold of 40, sound at 30.
        assertEquals(0, length(skipper, 100));
        skipper.setThreshold(30);
        assertEquals(160, length(skipper, 100));
    }

    @Test
    public void amplifierFollowsItsLevelAndClampsAtFullScale() {
        Amplifier amplifier = new Amplifier(4);
        AudioChunk chunk = new AudioChunk(new short[]{1000, -1000, 10000, -10000, 7}, 4);
        amplifier.process(chunk);
        // Level 4 is a gain of 4; loud samples stop at full scale instead of wrapping round, and
        // samples past the chunk's length are left alone.
        assertArrayEquals(new short[]{4000, -4000, 32767, -32768, 7}, chunk.samples);

        amplifier.setLevel(3);
        chunk = new AudioChunk(new short[]{1000}, 1);
        amplifier.process(chunk);
        assertEquals(2277, chunk.samples[0]);
    }

    /** Passes a 10 ms chunk of a 440 Hz tone with the given peak and returns the length kept. */
    private static int length(SilenceSkipper skipper, int peak) {
        short[] samples = new short[160];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) (peak * Math.sin(2 * Math.PI * 440 * i / 16000));
        }
        AudioChunk chunk = new AudioChunk(samples, samples.length);
        skipper.process(chunk);
        return chunk.length;
    }
}
