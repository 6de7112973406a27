/*
 * Writes 16-bit little-endian PCM into a WAV file. The constructor writes the 44-byte header with
 * a data size of 0, so samples follow at offset 44. writeSamples() appends each chunk and counts
 * frames; finish() seeks back and rewrites the header with the final sizes before closing. With an
 * empty path the base class starts no thread and this class opens no file.
 */
package com.dalravik.library;

import android.text.TextUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

/**
 *
 * RIFF (Wave) PCM header layout:
 * <pre>
 * Position  Sample Data Size      Value                Description
 * --------  ------------------  --------------    -------------------------------
 *  0         4                   "RIFF"            ID    CHUNK_ID文件标识“RIFF”
 *  4         4                   <file_size>       WAVE Chunk data size(36 + SubChunk2Size) 文件长度-8(文件长度指WAVE数据的长度Subchunk2Size)
 *  8         4                   "WAVE"            WAVE Form type  WAVE文件标识“WAVE”
 *  12        4                   "fmt "            WAVE ID FORMAT_CHUNK   Sub-chunk1 FMT区块标识“fmt“
 *  16        4                   16                Chunk Length SubChunk1Size   区块长度16+ext_param_size=16
 *  20        2                   1                 Format tag AudioFormat   编码格式1(压缩编码为非1),音频格式PCM为1
 *  22        2                   <channel>         Channels   NumChannels通道数1或2
 *  24        4                   <sample_rate>     Samples per sec. SampleRate 采样频率8000等
 *  28        4                   <byte_rate>       Avg bytes per sec ByteRate   WAVE数据传输速率sSampleRate*NumChannels*BitsPerSample/8
 *  32        2                   <block_align>     Block align BlockAlign    数据块对齐单位(每个采样需要的字节数)NumChannels*BitsPerSample/8
 *  34        2                   16                Bits per sample BitsPerSample   每个采样点的位数16
 *  36        4                   "data"            Wave Data ID    Sub-chunk2 RAW DATA区块标识
 *  40        4                   <data_size>       Wave data size:   Sub-chunk2Size DATA长度（文件长度-44）
 * 44         
 * </pre>
 */

public class WavEncoder extends AsyncEncoder {
    private FileOutputStream outputStream;
    private FileChannel fileChannel;
    private int bytesPerSample;
    /**
     * Frames written so far, one sample per channel each; only writeSamples() raises it.
     */
    private int totalFrames;
    private static final ByteOrder littleEndian = ByteOrder.LITTLE_ENDIAN;

    public WavEncoder(RecordConfig config, String path, RecorderCallback listener) throws IOException {
        super(config, path, listener);
        if (TextUtils.isEmpty(path)) {
            // The base constructor has already reported state 3 for an empty path, so no file is
            // opened.
            return;
        }
        outputStream = new FileOutputStream(path);
        fileChannel = outputStream.getChannel();
        // The capture thread always gives 16-bit samples.
        bytesPerSample = 2;
        totalFrames = 0;
        // The first header has a zero size; finish() rewrites it once the frame count is known.
        writeHeader();
    }

    private void writeInt(int value, ByteOrder byteOrder) {
        ByteBuffer part = ByteBuffer.allocate(4);
        part.order(byteOrder);
        part.putInt(value);
        part.flip();
        try {
            fileChannel.write(part);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void writeString(String value, ByteOrder byteOrder) {
        // The tags written are ASCII, so the default-charset length equals the length of
        // getBytes().
        ByteBuffer part = ByteBuffer.allocate(value.getBytes(Charset.defaultCharset()).length);
        part.order(byteOrder);
        part.put(value.getBytes());
        part.flip();
        try {
            fileChannel.write(part);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void writeShort(short value, ByteOrder byteOrder) {
        ByteBuffer part = ByteBuffer.allocate(2);
        part.order(byteOrder);
        part.putShort(value);
        part.flip();
        try {
            fileChannel.write(part);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Example: 10 s at 16000 Hz mono gives 160000 frames, dataSize 320000 and a RIFF size of 36 +
     * 320000 = 320036.
     */
    private void writeHeader() throws IOException {
        fileChannel.position(0);
        int dataSize = totalFrames * config.channels * bytesPerSample;
        writeString("RIFF", ByteOrder.BIG_ENDIAN);
        writeInt(36 + dataSize, littleEndian);
        writeString("WAVE", ByteOrder.BIG_ENDIAN);
        int subchunk2Size = dataSize;
        int subchunk1Size = 16;
        int audioFormat = 1;
        int sampleRate = config.sampleRate;
        int numChannels = config.channels;
        // byteRate and blockAlign come out in bytes: 16000 Hz mono 16-bit gives 32000 and 2.
        long byteRate = sampleRate * numChannels * bytesPerSample;
        int blockAlign = bytesPerSample * numChannels;
        writeString("fmt ", ByteOrder.BIG_ENDIAN);
        writeInt(subchunk1Size, littleEndian);
        writeShort((short) audioFormat, littleEndian);
        writeShort((short) config.channels, littleEndian);
        writeInt(config.sampleRate, littleEndian);
        writeInt((int) byteRate, littleEndian);
        writeShort((short) blockAlign, littleEndian);
        writeShort((short) (8 * bytesPerSample), littleEndian);
        writeString("data", ByteOrder.BIG_ENDIAN);
        writeInt(subchunk2Size, littleEndian);
    }

    @Override
    protected void writeSamples(short[] samples, int length) {
        try {
            if (!paused) {
                // 400 stereo samples add 200 frames.
                totalFrames += length / config.channels;
                ByteBuffer data = ByteBuffer.allocate(2 * length);
                data.order(littleEndian);
                // The order is set before the short view is taken, so the shorts are
                // little-endian. Writing through the view leaves data's position at 0, so the
                // whole 2 * length bytes are written.
                data.asShortBuffer().put(samples, 0, length);
                fileChannel.write(data);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected boolean finish() {
        try {
            // Seeks to 0 and overwrites the first 44 bytes with the final sizes; the data after
            // the header is untouched.
            writeHeader();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed even when rewriting the header fails, and finish() still
                // returns true.
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
