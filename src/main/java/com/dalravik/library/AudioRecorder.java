/*
 * Records audio to a file in a format chosen at build time, through one of two paths. WAV, FLAC,
 * M4A, MP3 and OGG go through an AsyncEncoder that a CaptureThread feeds, together with the added
 * AudioSource effects. THREE_GPP goes through an AmplitudeRecorder that runs on its own. The
 * Builder loads the native side, checks and creates the output folder, and fills in the file name
 * and bit rate. It then hands one of the two engines to AudioRecorder, whose public methods pass
 * each call to whichever engine is set.
 */
package com.dalravik.library;

import android.content.Context;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.dalravik.library.effect.AudioSource;
import com.dalravik.library.util.AudioUtils;
import com.dalravik.library.util.OutputFormat;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AudioRecorder {

    static {
        // Runs once when the class loads, so the native init method below can be called from
        // Builder.build.
        System.loadLibrary("audiorecorder");
    }

    /**
     * Exactly one of gppRecorder and encoder is set by each constructor, and every method branches
     * on which one is non-null.
     */
    private final AmplitudeRecorder gppRecorder;
    private final AsyncEncoder encoder;
    /**
     * The list is null on the THREE_GPP path, so sources added there are dropped without notice.
     */
    private final ArrayList<AudioSource> sources;
    private final Context context;

    /**
     * Non-null only while a capture run is live. start() refuses to run while it is set, and both
     * notifyState and stop() clear it.
     */
    private CaptureThread recordThread = null;

    private AudioRecorder(Context context, AmplitudeRecorder gppRecorder) {
        this.context = context;
        this.gppRecorder = gppRecorder;
        this.sources = null;
        this.encoder = null;
    }

    private AudioRecorder(Context context, AsyncEncoder encoder) {
        this.context = context;
        this.encoder = encoder;
        this.gppRecorder = null;
        this.sources = new ArrayList<>();
    }

    /**
     * The capture thread calls this when it hits an error. Clearing recordThread first lets
     * start() build a new thread later, as long as the encoder has not been stopped. The listener
     * then gets the error code.
     */
    private void notifyState(int event) {
        if (encoder != null) {
            recordThread = null;
            encoder.getListener().onState(event);
        }
    }

    public static native boolean init(Object context);

    /**
     * Copies the elements into this recorder's own list, so changes made to the caller's list
     * afterwards have no effect.
     */
    public void setSources(ArrayList<AudioSource> sources) {

        if (this.sources != null) {
            this.sources.clear();

            this.sources.addAll(sources);
        }
    }

    /**
     * The THREE_GPP path has no pause, so this always reports false there, and pause() and
     * resume() do nothing.
     */
    public boolean isPaused() {
        if (encoder != null) {
            return encoder.isPaused();
        }

        return false;
    }

    public boolean isRecording() {
        if (encoder != null) {
            return encoder.isRunning();
        }

        if (gppRecorder != null) {
            return gppRecorder.isRecording();
        }

        return false;
    }

    public void pause() {
        if (encoder != null) {
            encoder.pause();
        }
    }

    public void resume() {
        if (encoder != null) {
            encoder.resume();
        }
    }

    public void start() {

        if (this.encoder != null) {

            // Only one capture thread per run. Calling start again before a reported error, or
            // after stop() has finished the file, throws.
            if (recordThread == null && !encoder.stopped) {
                // The thread gets the context, the encoder it writes into, and this recorder's
                // source list.
                recordThread = new CaptureThread(context, this.encoder, this.sources);
                recordThread.setErrorListener(new CaptureThread.ErrorListener() {
                    @Override
                    public void onError(int error) {
                        notifyState(error);
                    }
                });

                recordThread.start();
            } else {
                throw new IllegalArgumentException("Must start one time!!!");
            }

        } else if (gppRecorder != null) {
            gppRecorder.start();
        }

    }

    public void stop() {

        // Stops the encoder, which then finishes the file, then stops and drops the capture thread.
        if (encoder != null) {
            // The encoder is stopped before the capture thread. Calling stop() when start() never
            // ran still stops the encoder, which marks it stopped, so a later start() throws.
            encoder.stop();

            if (recordThread != null) {
                recordThread.stopCapture();
                recordThread = null;
            }
        } else if (gppRecorder != null) {
            gppRecorder.stop();
        }
    }

    /**
     * Builder for AudioRecorder
     */
    public static class Builder {
        /**
         * Defaults give 16 kHz, 16-bit mono from the microphone. A bitRate of 0 means build()
         * derives it.
         */
        int audioSource = MediaRecorder.AudioSource.MIC;
        int sampleRate = 16000;
        int bitRate = 0;
        /**
         * No setter exists here, so the depth is always 16.
         */
        int bitDepth = 16;
        int channels = 1;
        private final Context context;
        private final ArrayList<AudioSource> sources;
        private OutputFormat format;
        private String outputPath;
        private String fileName;
        private RecorderCallback listener;

        /**
         * The format sets both the file extension and which engine build() creates.
         */
        public Builder(Context context, OutputFormat format) {
            this.context = context;
            this.format = format;
            this.sources = new ArrayList<>();
        }

        /**
         * Set channel count for record
         *
         * @param channels for record, default is 1
         */
        public Builder setChannels(int channels) {
            this.channels = channels;

            return this;
        }

        public Builder addSource(AudioSource source) {
            this.sources.add(source);

            return this;
        }

        /**
         * Set bit rate for output format
         *
         * @param bitRate for encoder
         *                default is auto set by sample rate
         */
        public Builder setBitRate(int bitRate) {
            this.bitRate = bitRate;

            return this;
        }

        public Builder setListener(RecorderCallback listener) {
            this.listener = listener;

            return this;
        }

        public Builder setAudioSource(int audioSource) {
            this.audioSource = audioSource;

            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;

            return this;
        }

        public Builder setOutputPath(String path) {
            this.outputPath = path;

            return this;
        }

        public Builder setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;

            return this;
        }

        /**
         * Returns null when native init fails, before any path check. Otherwise it throws on an
         * empty output path or on a folder it cannot create. mkdir creates only the last folder,
         * so its parent must already exist.
         */
        public AudioRecorder build() throws IOException {
            if (!AudioRecorder.init(this.context)) {
                return null;
            }

            if (TextUtils.isEmpty(this.outputPath)) {
                throw new IllegalArgumentException("Output path invalid");
            }

            File dir = new File(this.outputPath);

            if (!dir.exists()) {
                if (!dir.mkdir()) {
                    throw new IllegalArgumentException("Can't create output path");
                }
            }

            if (TextUtils.isEmpty(this.fileName)) {
                // The default name uses the pattern month.day.year_hour.minute.second. Two builds
                // in the same second therefore get the same name.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yy_HH.mm.ss", Locale.ENGLISH);

                this.fileName = dateFormat.format(new Date(System.currentTimeMillis()));
            }


            // For example, outputPath "/data/rec" with fileName "take1" gives "/data/rec", then
            // the separator, then "take1", then format.extension.
            String filePath = this.outputPath + File.separator + this.fileName + this.format.extension;

            // Passing 0 to setBitRate also selects this automatic value, which is derived from the
            // sample rate only.
            if (this.bitRate == 0) {// need set bitRate
                this.bitRate = AudioUtils.bitrateFor(this.sampleRate);
            }

            RecordConfig recordConfig = new RecordConfig();
            recordConfig.setChannels(this.channels);
            recordConfig.setSampleRate(this.sampleRate);
            recordConfig.setBitsPerSample(this.bitDepth);
            recordConfig.setAudioSource(this.audioSource);
            recordConfig.setBitrate(this.bitRate);

            AsyncEncoder asyncEncoder = null;
            AmplitudeRecorder gppRecorder = null;
            // A format with no case here leaves both engines null. The resulting recorder reports
            // not recording and ignores start and stop.
            switch (this.format) {
                case WAV:
                    asyncEncoder = new WavEncoder(recordConfig, filePath, this.listener);

                    break;
                case THREE_GPP:
                    gppRecorder = new AmplitudeRecorder(recordConfig, filePath, this.listener);
                    break;
                case FLAC:
                    asyncEncoder = new FlacEncoder(recordConfig, filePath, this.listener);
                    break;
                case M4A:
                    asyncEncoder = new M4aEncoder(recordConfig, filePath, this.listener);
                    break;
                case MP3:
                    asyncEncoder = new Mp3Encoder(recordConfig, filePath, this.listener);
                    break;
                case OGG:
                    asyncEncoder = new OggEncoder(recordConfig, filePath, this.listener);
                    break;
            }

            AudioRecorder recorder;

            if (asyncEncoder != null) {
                recorder = new AudioRecorder(this.context, asyncEncoder);
            } else {
                recorder = new AudioRecorder(this.context, gppRecorder);
            }
            // On the THREE_GPP path this call does nothing, because that recorder has no source
            // list.
            recorder.setSources(this.sources);

            return recorder;
        }
    }
}
