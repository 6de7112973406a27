/*
 * Holds one block of 16-bit samples together with the count that is valid. The whole input array
 * is copied, so later reuse of the caller's buffer does not change the chunk.
 */
package com.dalravik.library;

public class AudioChunk {
    public short[] samples;
    public int length;

    public AudioChunk(short[] input, int inputLength){
        samples = new short[input.length];
        System.arraycopy(input, 0, samples, 0, input.length);
        length = inputLength;
    }

    public boolean hasSamples() {
        return length > 0;
    }
}
