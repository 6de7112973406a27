/*
 * Encodes queued PCM chunks into a FLAC file with the library's FLACEncoder, at 16 bits per sample
 * and the configured rate and channel count. The constructor opens the file and the FLAC stream.
 * writeSamples() encodes each chunk on the worker thread, and finish() flushes what remains and
 * closes the file.
 */
package com.dalravik.library;

import java.io.FileOutputStream;
import java.io.IOException;

import net.sourceforge.javaflacencoder.EncodingConfiguration;
import net.sourceforge.javaflacencoder.FLACEncoder;
import net.sourceforge.javaflacencoder.FLACFileOutputStream;
import net.sourceforge.javaflacencoder.StreamConfiguration;

public class FlacEncoder extends AsyncEncoder {
    private FLACEncoder encoder;
    private FLACFileOutputStream outputStream;

    public FlacEncoder(RecordConfig config, String path, RecorderCallback listener) throws IOException {
        super(config, path, listener);
        StreamConfiguration streamConfiguration = new StreamConfiguration();
        streamConfiguration.setSampleRate(config.sampleRate);
        streamConfiguration.setBitsPerSample(16);
        streamConfiguration.setChannelCount(config.channels);
        EncodingConfiguration encodingConfiguration=new EncodingConfiguration();
        encodingConfiguration.setSubframeType(EncodingConfiguration.SubframeType.LPC);
        encoder= new FLACEncoder();
        outputStream= new FLACFileOutputStream(new FileOutputStream(path));
        encoder.setStreamConfiguration(streamConfiguration);
        encoder.setEncodingConfiguration(encodingConfiguration);
        encoder.setOutputStream(outputStream);
        encoder.openFLACStream();
    }

    @Override
    protected void writeSamples(short[] samples, int length) {
        try {
            // Chunks that arrive while paused are dropped, so the pause leaves no gap in the file.
            if (!paused) {
                // FLACEncoder takes int samples, so each short is widened into a new array.
                int[] toEncode = new int[length];
                for (int i = 0; i < length; i++) {
                    toEncode[i] = samples[i];
                }
                // Samples are interleaved, so a frame holds one sample per channel; 400 stereo
                // samples make 200 frames.
                int frameCount = length / config.channels;
                encoder.addSamples(toEncode, frameCount);
                // false means this is not the end of the stream.
                encoder.encodeSamples(frameCount, false);
            }
        } catch (IOException e) {
            // The wrapped exception leaves run() uncaught, which ends the worker without finish()
            // or a callback.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected boolean finish() {
        boolean result = true;
        try {
            // Encodes every sample still buffered, and true marks the end of the stream.
            encoder.encodeSamples(encoder.samplesAvailableToEncode(), true);
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            try {
                // The file is closed even when the final encode fails; that failure makes run()
                // report state 2.
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
