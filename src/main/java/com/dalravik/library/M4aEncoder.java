/*
 * Encodes queued PCM into AAC with MediaCodec and writes it to an MPEG-4 file through MediaMuxer.
 * Each chunk is copied into codec input buffers, and after each input the encoder is drained
 * without waiting. The muxer gets its track and starts only when the codec reports its output
 * format. Timestamps come from the system clock minus the total time spent paused, shared with
 * pause() and resume() under lock and kept from going backwards. finish() sends end of stream,
 * drains until it comes back, then stops and releases codec and muxer.
 */
package com.dalravik.library;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import com.dalravik.library.util.AudioUtils;
import com.dalravik.library.util.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

@TargetApi(18)
public class M4aEncoder extends AsyncEncoder {
    private MediaCodec codec;
    private MediaMuxer muxer;
    /**
     * Stays -1 until the codec reports its output format; no sample is written before that.
     */
    private int trackIndex;
    private MediaCodec.BufferInfo bufferInfo;
    /**
     * Clock time in microseconds when the current pause began, or 0 when not paused.
     */
    private long pauseStartUs = 0;
    private long lastPtsUs = 0;
    /**
     * Sum of all finished pauses in microseconds, subtracted from every timestamp.
     */
    private long pausedDurationUs = 0;

    public M4aEncoder(RecordConfig config, String path, RecorderCallback listener) throws IOException {
        super(config, path, listener);
        prepareCodec();
    }

    private void prepareCodec() throws IOException {
        Logger.info("M4AEncoder prepare:");
        trackIndex = -1;
        // Throws when no encoder for audio/mp4 is found, so the encoder is never built.
        Map<String, MediaCodecInfo> codecs = AudioUtils.findEncoders("audio/mp4");
        if(codecs.isEmpty())
            throw new RuntimeException("mp4 not supported");
        MediaFormat format = AudioUtils.createFormat(MediaFormat.MIMETYPE_AUDIO_AAC, codecs);
        if(format == null)
            throw new RuntimeException("MediaFormat not supported");
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, config.sampleRate);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, config.channels);
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitrate);
        codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        bufferInfo = new MediaCodec.BufferInfo();
        // The muxer is created here but started only in drainEncoder(), once its track is known.
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    private void drainEncoder() {
        while(true) {
            // A timeout of 0 returns at once, so the loop ends as soon as no output is ready.
            int outIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
            if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break;
            } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // MediaMuxer needs its track added before start(), and the format is only known
                // once the codec reports it.
                trackIndex = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (outIndex >= 0 && bufferInfo.size != 0) {
                ByteBuffer outBuffer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                        codec.getOutputBuffer(outIndex) :
                        codec.getOutputBuffers()[outIndex];
                if (outBuffer != null && trackIndex != -1) {
                    outBuffer.position(bufferInfo.offset);
                    outBuffer.limit(bufferInfo.offset + bufferInfo.size);
                    // Output produced while paused is discarded, but its buffer is still released
                    // back to the codec.
                    if (!paused) {
                        // The codec's own timestamp is replaced with the clock-based one, so a
                        // pause leaves no gap in the file.
                        bufferInfo.presentationTimeUs = nextPresentationTimeUs();
                        muxer.writeSampleData(trackIndex, outBuffer, bufferInfo);
                        lastPtsUs = bufferInfo.presentationTimeUs;
                    }
                    codec.releaseOutputBuffer(outIndex, false);
                }
            }
        }
    }

    /**
     * Example: with lastPtsUs 5000000 and a computed 4999900, the drift is 100. pausedDurationUs
     * drops by 100 and 5000000 is returned, so timestamps never decrease.
     */
    private long nextPresentationTimeUs() {
        long ts;
        synchronized (lock) {
            ts = System.nanoTime() / 1000 - pausedDurationUs;
        }
        // keep timestamps monotonic
        if (ts < lastPtsUs) {
            long drift = lastPtsUs - ts;
            synchronized (lock) {
                pausedDurationUs -= drift;
            }
            ts += drift;
        }
        return ts;
    }

    @Override
    protected void writeSamples(short[] samples, int length) {
        int samplesWritten = 0;
        while (samplesWritten < length) {
            // A timeout of -1 blocks until the codec frees an input buffer.
            int inIndex = codec.dequeueInputBuffer(-1);
            if (inIndex >= 0) {
                ByteBuffer buffer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                        codec.getInputBuffer(inIndex) :
                        codec.getInputBuffers()[inIndex];
                if (buffer != null) {
                    buffer.clear();
                    // A 4096-byte buffer holds 2048 samples, so a longer chunk is spread over
                    // several buffers.
                    int max = samplesWritten + buffer.capacity() / 2;
                    if (max > length) max = length;
                    for (; samplesWritten < max; samplesWritten++) {
                        buffer.putShort(samples[samplesWritten]);
                    }
                    // Queues only the bytes written, as given by the buffer position, stamped with
                    // the current clock time.
                    codec.queueInputBuffer(inIndex, 0, buffer.position(), nextPresentationTimeUs(), 0);
                    // Draining after each input frees output buffers, so the blocking dequeue
                    // above can find input space again.
                    drainEncoder();
                }
            }
        }
    }

    @Override
    protected boolean finish() {
        // An empty buffer flagged end-of-stream makes the codec emit its last frames; the drain
        // repeats until that end-of-stream buffer comes back.
        int inIndex = codec.dequeueInputBuffer(-1);
        if (inIndex >= 0) {
            ByteBuffer buffer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                    codec.getInputBuffer(inIndex) :
                    codec.getInputBuffers()[inIndex];
            if (buffer != null) {
                buffer.clear();
                // Zero bytes of data carry only the end-of-stream flag.
                codec.queueInputBuffer(inIndex, 0, 0, nextPresentationTimeUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
        }
        // Loops until the flag comes back in bufferInfo; drainEncoder() returns each time no
        // output is ready.
        do {
            drainEncoder();
        } while ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0);
        // Stops the codec and muxer before releasing them; muxer.stop() finalises the file. A
        // muxer that never started, as when the codec reported no format yet, can't be stopped.
        codec.stop();
        if (trackIndex != -1)
            muxer.stop();
        codec.release();
        muxer.release();
        return true;
    }

    @Override
    public void pause() {
        super.pause();
        synchronized (lock) {
            // Records when this pause began; resume() adds the gap to pausedDurationUs.
            pauseStartUs = System.nanoTime() / 1000;
        }
    }

    @Override
    public void resume() {
        super.resume();
        synchronized (lock) {
            if (pauseStartUs != 0) {
                // Adds the length of this pause to the offset; a resume with no pause leaves it
                // unchanged.
                pausedDurationUs += System.nanoTime() / 1000 - pauseStartUs;
                pauseStartUs = 0;
            }
        }
    }
}
