/*
 * Reads 16-bit PCM from an AudioRecord on a thread at urgent audio priority and passes each block
 * to an AsyncEncoder. run() builds the AudioRecord, starts the encoder and then the record, and
 * loops reading about 25 ms at a time. The loop ends when stopCapture() is called, when the
 * encoder stops running, or when reads fail. For each block the levels are reported to the
 * encoder's listener; the block is then copied into an AudioChunk, passed through each AudioSource
 * in order, and queued on the encoder. Errors reach the ErrorListener on the main thread: code 0
 * when no record could be created, code 1 when capture failed.
 */
package com.dalravik.library;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.dalravik.library.effect.AudioSource;
import com.dalravik.library.util.AudioUtils;
import com.dalravik.library.util.Logger;

import java.util.ArrayList;

class CaptureThread extends Thread {

    /**
     * stopCapture() clears this from another thread; volatile makes the capture loop see the
     * change.
     */
    private volatile boolean recording;
    private final Context context;
    private final AsyncEncoder encoder;
    private final ArrayList<AudioSource> sources;
    private final Handler mainHandler;
    private ErrorListener errorListener;
    /**
     * Set by createAudioRecord() and then read by run() to size the read buffer.
     */
    private int bufferSizeBytes;

    CaptureThread(Context context, AsyncEncoder encoder, ArrayList<AudioSource> sources) {
        this.context = context;
        this.encoder = encoder;
        this.sources = sources;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns null when the minimum buffer size is not positive, when setup throws, or when none
     * of the candidate sources initialises.
     */
    private AudioRecord createAudioRecord(int numChannels, int sampleRate, int audioSource) {
        try {
            int channelConfig = toChannelConfig(numChannels);
            int minBuffSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            // Data point is 16 bits = 2 bytes.
            // minBuffSize is in bytes.
            if (minBuffSize <= 0) {
                return null;
            }
            int bytesPerSample = 2;
            int bytesPerSecond = numChannels * sampleRate * bytesPerSample;
            // This is a quarter second of audio in bytes. For 16000 Hz mono it is 32000 * 0.25 =
            // 8000.
            int calculatedSize = (int) (bytesPerSecond * 0.25f);
            int bufferSizeInBytes = Math.max(calculatedSize, minBuffSize << 1);  //x2 buffer than the minimum
            int sizeInByteModulus = minBuffSize << 2; // size should be multiples of minBuffSize, we use muliple of 4
            if (bufferSizeInBytes % sizeInByteModulus != 0) {
                // Rounds up to a multiple of four times the minimum. With a minimum of 1280, the
                // larger of 8000 and 2560 is 8000; the modulus is 5120 and 8000 % 5120 = 2880, so
                // 2240 is added, giving 10240.
                bufferSizeInBytes += sizeInByteModulus - (bufferSizeInBytes % sizeInByteModulus);
            }
            bufferSizeBytes = bufferSizeInBytes;
            Logger.debugWithTag("audio init", "bufferSize = " + bufferSizeBytes + ", min_buffer_size = " + minBuffSize + ", bufferSizeInBytes = " + bufferSizeInBytes);

            // The requested source is tried first, then MIC, then DEFAULT. A requested MIC is
            // simply tried twice.
            int[] audioSourceCandidates = {audioSource, MediaRecorder.AudioSource.MIC, MediaRecorder.AudioSource.DEFAULT};
            for (int audioSourceCandidate : audioSourceCandidates) {
                try {
                    AudioRecord record = new AudioRecord(audioSourceCandidate, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes);
                    // A record that did not initialise is released before the next source is
                    // tried.
                    if (record.getState() == AudioRecord.STATE_INITIALIZED)
                        return record;
                    record.release();
                } catch (IllegalArgumentException ignore) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private int toChannelConfig(int channels) {
        switch (channels) {
            case 1:
                return AudioFormat.CHANNEL_IN_MONO;
            case 2:
                return AudioFormat.CHANNEL_IN_STEREO;
            default:
                // Only 1 or 2 channels are accepted. Any other count throws, and createAudioRecord
                // catches that and returns null.
                throw new RuntimeException("unknown mode");
        }
    }

    void stopCapture() {
        // This only clears the flag. The loop stops at its next check, after the current read
        // returns.
        recording = false;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    interface ErrorListener {
        void onError(int errorCode);
    }

    private void notifyError(final int errorCode) {
        // Posting runs the listener on the main thread. The listener is read when the post runs,
        // not when it is queued.
        mainHandler.post(new Runnable() {
            public void run() {
                if (errorListener != null) errorListener.onError(errorCode);
            }
        });
    }

    @Override
    public void run() {
        if (encoder == null)
            return;
        // If AudioRecorder.init(context) returns false the thread ends with no record, no callback
        // and no error.
        if (!AudioRecorder.init(context))
            return;
        recording = true;
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        RecordConfig config = encoder.getConfig();
        AudioRecord record = createAudioRecord(config.getChannels(), config.getSampleRate(), config.getAudioSource());
        if (record != null) {
            try {
                // stopCapture() may already have been called while the record was being built; in
                // that case nothing is started.
                if (recording) {
                    Logger.info("AudioThread:started");
                    // The encoder is started before reading, because enqueue() only counts chunks
                    // while the encoder is running.
                    encoder.start();
                    record.startRecording();
                    try {
                        captureLoop(record, bufferSizeBytes, config.getSampleRate(), config.getChannels());
                    } finally {
                        // The inner finally stops the record even when the loop throws; the outer
                        // finally then releases it.
                        record.stop();
                    }
                }
            } catch (Exception e) {
                notifyError(1);
                e.printStackTrace();
            } finally {
                record.release();
            }
            Logger.info("AudioThread:finished");
        } else {
            notifyError(0);
            Logger.info("AudioThread:fail");
        }
    }

    private void captureLoop(AudioRecord audioRecord, int sizeInBytes, int sampleRate, int channels) throws InterruptedException {
        final int samplesPerSecond = sampleRate * channels;

        // two bytes per sample since encoding is 16 bit.
        final int maxSupportedSamples = sizeInBytes / 2;
        short[] data = new short[maxSupportedSamples];

        final double samplesPerMilliSecond = samplesPerSecond / 1000.0;
        // For 16000 Hz mono with a 10240-byte buffer: 5120 samples / 16 samples per ms = 320 ms of
        // audio fits in the buffer.
        final int MILLIS_PER_BUFFER_SIZE = (int) (maxSupportedSamples / samplesPerMilliSecond);

        // read maximum of 25ms worth of data
        final int maxSamples = Math.min(maxSupportedSamples, samplesPerSecond / 40);
        // keep an even sample count
        int noOfSamples = maxSamples - (maxSamples % 2);

        Logger.debug(
                "About to start capturing audio. "
                        + "Configured buffer size (bytes): " + sizeInBytes
                        + ", configured buffer size (samples): " + maxSupportedSamples
                        + ", configured buffer size (ms): " + MILLIS_PER_BUFFER_SIZE
                        + "ms, samples per second: " + samplesPerSecond
                        + ", block read size (samples): " + noOfSamples
                        + ", block read size (ms): " + (int) (noOfSamples / samplesPerMilliSecond));

        int consecutiveNoResponse = 0;
        long lastReadMs = System.nanoTime() / 1000000;
        // The loop also ends when the encoder is stopped elsewhere, because isRunning() then
        // returns false.
        while (recording && encoder.isRunning()) {
            long nowMs = System.nanoTime() / 1000000;
            // A gap longer than the buffer's duration is only logged; reading continues.
            if (nowMs - lastReadMs > MILLIS_PER_BUFFER_SIZE) {
                Logger.debug("Possible buffer overflow in the audio recorder: elapsed time of " + (nowMs - lastReadMs)
                        + "ms exceeds the buffer size of " + MILLIS_PER_BUFFER_SIZE + "ms");
            }
            lastReadMs = nowMs;

            int read = audioRecord.read(data, 0, noOfSamples);
            if (read >= 0) {
                if (read != 0) {
                    consecutiveNoResponse = 0;
                    dispatchSamples(data, read, channels);
                } else {
                    consecutiveNoResponse++;
                    // Empty reads wait 100 ms each, about one second at most, before the error is
                    // reported and the loop ends.
                    if (consecutiveNoResponse <= 10) {
                        // up to 10 empty reads, wait 100 millis before retrying
                        Thread.sleep(100);
                    } else {
                        Logger.debug("Spun " + consecutiveNoResponse + " times, "
                                + "and still can't get any data from the audio record.");
                        notifyError(1);
                        break;
                    }
                }
            } else {
                // A negative count is an error code from AudioRecord, so capture stops.
                Logger.debug("Received error code " + read + " when reading from the audio recorder.");
                notifyError(1);
                break;
            }
        }
    }

    private void dispatchSamples(short samples[], int length, int channels) {
        if (channels == 2) {
            // Levels are measured on the raw block, before any AudioSource changes it.
            double[] levels = AudioUtils.stereoLevelsDb(samples, length);
            encoder.getListener().onAmplitude(levels[0], levels[1]);
        } else {
            double level = AudioUtils.levelDb(samples, length);
            encoder.getListener().onAmplitude(level, level);
        }
        AudioChunk audioChunk = new AudioChunk(samples, length);
        if (sources != null) {
            for (AudioSource source : sources) {
                // Every source gets the same chunk object that is later queued on the encoder.
                source.process(audioChunk);
            }
        }
        // A source may set the length to zero, and a chunk left empty this way is not queued.
        if (audioChunk.hasSamples())
            encoder.enqueue(audioChunk);
    }
}
