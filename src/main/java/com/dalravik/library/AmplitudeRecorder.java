/*
 * Records audio with MediaRecorder into a 3GPP file encoded as AMR narrowband, and while recording
 * reports the peak level in decibels to the callback. The constructor configures and prepares the
 * recorder, so start() can begin at once. start() posts the first amplitude poll on the Handler,
 * and each poll posts the next one for as long as recording is true. stop() cancels pending polls,
 * stops, resets and releases the recorder, then reports the output path. After that release the
 * same instance cannot record again.
 */
package com.dalravik.library;

import android.media.MediaRecorder;
import android.os.Handler;

import com.dalravik.library.util.AudioUtils;

import java.io.IOException;

public class AmplitudeRecorder {

    private final MediaRecorder recorder;
    /**
     * Delay in milliseconds between two amplitude polls.
     */
    private int updateIntervalMs = 50;
    /**
     * A Handler built with no arguments uses the looper of the thread that constructs this object,
     * so polls and callbacks run on that thread.
     */
    private final Handler handler = new Handler();
    private String outputPath;
    private boolean recording;
    private final RecorderCallback listener;

    public AmplitudeRecorder(RecordConfig config, String path, RecorderCallback listener) throws IOException {
        this.listener = listener;
        this.outputPath = path;
        recorder = new MediaRecorder();
        recorder.setAudioSource(config.audioSource);
        recorder.setAudioSamplingRate(config.sampleRate);
        recorder.setAudioChannels(config.channels);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(path);
        try {
            recorder.prepare();
        } catch (IOException e) {
            // Releasing before rethrowing means a constructor that fails leaves no prepared
            // recorder behind.
            recorder.release();
            throw e;
        }
    }

    private void pollAmplitude() {
        if (isRecording()) {
            int rawAmplitude = recorder.getMaxAmplitude();
            // getMaxAmplitude gives the peak since the previous call. Readings of 0 or 1 are
            // reported as 0 rather than being passed to the decibel conversion.
            double amplitude = rawAmplitude <= 1 ? 0 : AudioUtils.toDb(rawAmplitude);
            // Only one peak is available, so the same value is given for both channels.
            if (listener != null)
                listener.onAmplitude(amplitude, amplitude);
            // Checked again because the callback may have called stop() during this poll; in that
            // case no new poll is posted.
            if (isRecording())
                handler.postDelayed(amplitudePoller, updateIntervalMs);
        }
    }

    public void start() {
        recorder.start();
        recording = true;
        handler.postDelayed(amplitudePoller, updateIntervalMs);
    }

    public void stop() {
        // Pending polls are removed before the flag is cleared, so a later poll cannot reach the
        // released recorder.
        handler.removeCallbacks(amplitudePoller);
        recording = false;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Thrown when no audio was captured yet, as when stop comes right after start; the
            // recorder is still reset and released and the end reported.
            e.printStackTrace();
        }
        recorder.reset();
        recorder.release();
        if (listener != null)
            listener.onFinished(outputPath);
    }

    private Runnable amplitudePoller = new Runnable() {
        @Override
        public void run() {
            pollAmplitude();
        }
    };

    public boolean isRecording() {
        return recording;
    }
}
