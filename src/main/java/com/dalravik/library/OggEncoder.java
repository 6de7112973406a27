/*
 * Encodes queued PCM to Ogg Vorbis through the Vorbis wrapper and appends the output to the file.
 * finish() flushes the encoder, closes it and closes the file.
 */
package com.dalravik.library;

import com.dalravik.library.libogg.Vorbis;

import java.io.FileOutputStream;
import java.io.IOException;

public class OggEncoder extends AsyncEncoder{

    private Vorbis vorbis = new Vorbis();
    private FileOutputStream outputStream;

    public OggEncoder(RecordConfig config, String path, RecorderCallback listener) throws IOException {
        super(config, path, listener);
        vorbis.open(config.channels, config.sampleRate, 0.4f);
        outputStream = new FileOutputStream(path);
    }

    @Override
    protected void writeSamples(short[] samples, int length) {
        // Chunks that arrive while paused are dropped rather than encoded.
        if(!paused) {
            byte[] encoded = vorbis.encode(samples, 0, length);
            try {
                outputStream.write(encoded);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    protected boolean finish() {
        try {
            // A null input with length 0 flushes what the encoder still holds.
            byte[] encoded = vorbis.encode(null, 0, 0);
            outputStream.write(encoded);
        } catch (IOException e) {
            // Rethrown unchecked, so run() ends without a callback; otherwise finish() always
            // returns true.
            throw new RuntimeException(e);
        } finally {
            // The encoder is closed even when the flush or the write fails.
            vorbis.close();
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
