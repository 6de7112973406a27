/*
 * Encodes queued PCM to MP3 with the Lame wrapper and writes it through a FileChannel. finish()
 * flushes the encoder, then writes the data from lame.close() over the start of the file before
 * closing it.
 */
package com.dalravik.library;

import com.dalravik.library.lame.Lame;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class Mp3Encoder extends AsyncEncoder {


    private Lame lame = new Lame();
    private FileOutputStream outputStream;
    private FileChannel fileChannel;

    public Mp3Encoder(RecordConfig config, String path, RecorderCallback listener) throws IOException {
        super(config, path, listener);
        // The configured bitrate is in bits per second and is passed in thousands, so 128000
        // becomes 128.
        lame.open(config.channels, config.sampleRate, config.bitrate / 1000, 4);
        outputStream = new FileOutputStream(path);
        fileChannel = outputStream.getChannel();
    }

    protected void writeSamples(short[] samples, int length) {
        // Chunks that arrive while paused are dropped rather than encoded.
        if (!paused) {
            byte[] encoded = lame.encode(samples, 0, length);
            try {
                fileChannel.write(ByteBuffer.wrap(encoded));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected boolean finish() {
        boolean result = true;
        try {
            // A null input with length 0 flushes the samples Lame still holds.
            byte[] encoded = lame.encode(null, 0, 0);
            fileChannel.write(ByteBuffer.wrap(encoded));
            byte[] lameTag = lame.close();
            fileChannel.position(0);// rewrite header data
            fileChannel.write(ByteBuffer.wrap(lameTag));
        } catch (IOException e) {
            // A failure makes run() report state 2 instead of the output path.
            result = false;
        } finally {
            try {
                // The channel and the stream are closed separately, so a failure in one still lets
                // the other close.
                fileChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
