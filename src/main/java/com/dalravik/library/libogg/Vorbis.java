package com.dalravik.library.libogg;

/**
 * Ogg Vorbis encoder over libvorbis, through the "oggvorbis" JNI library. Samples are 16-bit PCM,
 * interleaved when stereo.
 */
public class Vorbis {

    static {
        System.loadLibrary("oggvorbis");
    }

    /**
     * The native encoder's state: set by open, cleared by close.
     */
    private long handle;

    /**
     * Quality runs from -0.1 to 1 (libvorbis' VBR scale).
     */
    public native void open(int channels, int sampleRate, float quality);

    /**
     * Returns the Ogg pages completed so far, the stream's headers first. A null array ends the
     * stream and returns the last pages.
     */
    public native byte[] encode(short[] samples, int offset, int length);

    public native void close();
}
