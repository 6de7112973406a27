package com.dalravik.library.effect;

import com.dalravik.library.AudioChunk;
import com.dalravik.library.util.AudioUtils;

public class SilenceSkipper extends AudioSource {
    //ms to check for silence
    private int maxSilenceMs;
    //samples per ms for current frequency
    private int samplesPerMs;

    private long elapsed;
    private long silenceStart;
    //silence threshold db
    private int threshold = 0; //db

    public SilenceSkipper(int samplesPerMs, int maxSilenceMs, int threshold) {
        this.samplesPerMs = samplesPerMs;
        this.maxSilenceMs = maxSilenceMs;
        this.threshold = threshold;
        silenceStart = -1;
    }

    @Override
    public void apply(AudioChunk audioChunk) {
        // levelDb is dBFS, 0 at full scale. Adding 90 puts it on the same 0..90 scale as
        // threshold.
        if (AudioUtils.levelDb(audioChunk.samples, audioChunk.length) + 90 <= threshold) {
            if (silenceStart < 0) {
                silenceStart = elapsed;
            }
            // Once silence has lasted longer than maxSilenceMs, every further silent chunk is
            // emptied until a louder chunk resets silenceStart.
            if (elapsed - silenceStart > maxSilenceMs) {
                audioChunk.length = 0;
            }
        } else {
            silenceStart = -1;
        }
        // Emptied chunks add nothing, so elapsed counts only kept audio. Integer division drops
        // sub-millisecond remainders: 2048 samples at 44 per ms adds 46.
        elapsed += audioChunk.length / samplesPerMs;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }
}
