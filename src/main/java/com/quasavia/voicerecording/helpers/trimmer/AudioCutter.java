package com.quasavia.voicerecording.helpers.trimmer;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the length of a recording and copies a span of it into a new file without re-encoding.
 * WAV copies the PCM bytes under a new header, MP3 copies whole frames, M4A and 3GP copy samples
 * through MediaExtractor and MediaMuxer. Times are in milliseconds.
 */
public class AudioCutter {

    private static final int[] MPEG1_BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_BITRATES = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] MPEG1_SAMPLE_RATES = {44100, 48000, 32000};

    /**
     * True for the extensions this class can cut. 3GP needs MediaMuxer's 3GPP output (API 26).
     */
    public static boolean canCut(String path) {
        String name = path.toLowerCase();
        return name.endsWith(".wav") || name.endsWith(".mp3") || name.endsWith(".m4a")
                || (name.endsWith(".3gp") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
    }

    public static int getDuration(String path) throws IOException {
        String name = path.toLowerCase();
        if (name.endsWith(".wav")) {
            return (int) copyWav(path, null, 0, 0);
        } else if (name.endsWith(".mp3")) {
            return (int) copyMp3(path, null, 0, 0);
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            return (int) (extractor.getTrackFormat(0).getLong(MediaFormat.KEY_DURATION) / 1000);
        } finally {
            extractor.release();
        }
    }

    public static void cut(String path, String outPath, int startMs, int endMs) throws IOException {
        String name = path.toLowerCase();
        if (name.endsWith(".wav") || name.endsWith(".mp3")) {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(outPath));
            try {
                if (name.endsWith(".wav")) {
                    copyWav(path, out, startMs, endMs);
                } else {
                    copyMp3(path, out, startMs, endMs);
                }
            } finally {
                out.close();
            }
        } else {
            copySamples(path, outPath, name.endsWith(".3gp"), startMs, endMs);
        }
    }

    /**
     * Reads the 44-byte header WavEncoder writes and returns the length. With an output it writes
     * the same header with the new sizes, then the frames from startMs to endMs.
     */
    private static long copyWav(String path, OutputStream out, long startMs, long endMs) throws IOException {
        RandomAccessFile in = new RandomAccessFile(path, "r");
        try {
            byte[] header = new byte[44];
            in.readFully(header);
            ByteBuffer fields = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            int sampleRate = fields.getInt(24);
            int blockAlign = fields.getShort(32);
            long frames = (fields.getInt(40) & 0xffffffffL) / blockAlign;
            if (out != null) {
                long from = Math.min(frames, startMs * sampleRate / 1000);
                long to = Math.min(frames, endMs * sampleRate / 1000);
                int dataSize = (int) ((to - from) * blockAlign);
                fields.putInt(4, 36 + dataSize);
                fields.putInt(40, dataSize);
                out.write(header);
                in.seek(44 + from * blockAlign);
                byte[] buffer = new byte[64 * 1024];
                int left = dataSize;
                while (left > 0) {
                    int read = in.read(buffer, 0, Math.min(buffer.length, left));
                    if (read < 0) {
                        throw new EOFException();
                    }
                    out.write(buffer, 0, read);
                    left -= read;
                }
            }
            return frames * 1000 / sampleRate;
        } finally {
            in.close();
        }
    }

    /**
     * Walks the MPEG audio layer III frames after an ID3v2 tag and returns the length. With an
     * output it writes the frames whose start time lies in [startMs, endMs). A leading Xing/Info
     * frame (LAME's tag) is left out, since it describes the whole file.
     */
    private static long copyMp3(String path, OutputStream out, long startMs, long endMs) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
        try {
            byte[] frame = new byte[4096];
            long samples = 0;
            int sampleRate = 0;
            boolean first = true;
            while (true) {
                try {
                    in.readFully(frame, 0, 4);
                } catch (EOFException e) {
                    break;
                }
                if (first && frame[0] == 'I' && frame[1] == 'D' && frame[2] == '3') {
                    // 10-byte header, a syncsafe size, and a 10-byte footer when flag 0x10 is set
                    in.readFully(frame, 4, 6);
                    int size = (frame[6] & 0x7f) << 21 | (frame[7] & 0x7f) << 14 | (frame[8] & 0x7f) << 7 | (frame[9] & 0x7f);
                    in.skipBytes(size + ((frame[5] & 0x10) != 0 ? 10 : 0));
                    continue;
                }
                int version = (frame[1] >> 3) & 3;
                int bitrateIndex = (frame[2] >> 4) & 15;
                int rateIndex = (frame[2] >> 2) & 3;
                // Stops at anything that is not a layer III frame header, such as an ID3v1 tag.
                if ((frame[0] & 0xff) != 0xff || (frame[1] & 0xe0) != 0xe0 || version == 1
                        || ((frame[1] >> 1) & 3) != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                    break;
                }
                boolean mpeg1 = version == 3;
                sampleRate = MPEG1_SAMPLE_RATES[rateIndex] / (mpeg1 ? 1 : version == 2 ? 2 : 4);
                int bitrate = (mpeg1 ? MPEG1_BITRATES : MPEG2_BITRATES)[bitrateIndex] * 1000;
                int length = (mpeg1 ? 144 : 72) * bitrate / sampleRate + ((frame[2] >> 1) & 1);
                try {
                    in.readFully(frame, 4, length - 4);
                } catch (EOFException e) {
                    break;
                }
                boolean mono = ((frame[3] >> 6) & 3) == 3;
                int tag = 4 + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17));
                String tagName = new String(frame, tag, 4, "ISO-8859-1");
                if (first) {
                    first = false;
                    if (tagName.equals("Xing") || tagName.equals("Info")) {
                        continue;
                    }
                }
                long timeMs = samples * 1000 / sampleRate;
                if (out != null && timeMs >= startMs && timeMs < endMs) {
                    out.write(frame, 0, length);
                }
                samples += mpeg1 ? 1152 : 576;
            }
            return sampleRate == 0 ? 0 : samples * 1000 / sampleRate;
        } finally {
            in.close();
        }
    }

    /**
     * Copies the first track's samples from startMs to endMs into an MPEG-4 or 3GPP file, with
     * times counted from the new start.
     */
    private static void copySamples(String path, String outPath, boolean threeGpp, long startMs, long endMs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(path);
            extractor.selectTrack(0);
            muxer = new MediaMuxer(outPath, threeGpp ? MediaMuxer.OutputFormat.MUXER_OUTPUT_3GPP
                    : MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int track = muxer.addTrack(extractor.getTrackFormat(0));
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long firstUs = -1;
            while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
                if (firstUs < 0) {
                    firstUs = extractor.getSampleTime();
                }
                long timeUs = extractor.getSampleTime() - firstUs;
                if (timeUs >= endMs * 1000) {
                    break;
                }
                if (timeUs >= startMs * 1000) {
                    info.offset = 0;
                    info.presentationTimeUs = timeUs - startMs * 1000;
                    info.flags = extractor.getSampleFlags();
                    muxer.writeSampleData(track, buffer, info);
                }
                extractor.advance();
            }
            muxer.stop();
        } finally {
            if (muxer != null) {
                muxer.release();
            }
            extractor.release();
        }
    }
}
