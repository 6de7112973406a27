package com.dalravik.library.lame;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.util.Arrays;

/**
 * MP3 encoder over jump3r, LAME in pure Java. Samples are 16-bit PCM, interleaved when stereo.
 */
public class Lame {
    private de.sciss.jump3r.mp3.Lame lame;
    private VBRTag vbr;
    private LameGlobalFlags gfp;
    private int channels;

    public void open(int channels, int sampleRate, int kbps, int quality) {
        this.channels = channels;
        // The modules are wired to each other the way jump3r's own LameEncoder does it.
        lame = new de.sciss.jump3r.mp3.Lame();
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets p = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        p.setModules(lame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(lame, bs, ver);
        mpg.setModules(intf, common);
        intf.setModules(vbr, common);

        gfp = lame.lame_init();
        gfp.num_channels = channels;
        gfp.in_samplerate = sampleRate;
        gfp.brate = kbps;
        gfp.quality = quality;
        id3.id3tag_init(gfp);
        gfp.write_id3tag_automatic = false;
        lame.lame_init_params(gfp);
    }

    /**
     * Encodes length interleaved samples from offset; a null array flushes the last frames.
     */
    public byte[] encode(short[] samples, int offset, int length) {
        byte[] buffer;
        int size;
        if (samples == null) {
            buffer = new byte[7200];
            size = lame.lame_encode_flush(gfp, buffer, 0, buffer.length);
        } else {
            int frames = length / channels;
            int[] left = new int[frames];
            int[] right = new int[frames];
            // lame_encode_buffer_int takes full-scale 32-bit samples.
            for (int i = 0; i < frames; i++) {
                left[i] = samples[offset + i * channels] << 16;
                right[i] = samples[offset + i * channels + channels - 1] << 16;
            }
            buffer = new byte[(int) (1.25 * frames) + 7200];
            size = lame.lame_encode_buffer_int(gfp, left, right, frames, buffer, 0, buffer.length);
        }
        return Arrays.copyOf(buffer, Math.max(size, 0));
    }

    /**
     * Returns the LAME tag frame to be written over the first frame of the file, or an empty array.
     */
    public byte[] close() {
        byte[] buffer = new byte[VBRTag.MAXFRAMESIZE];
        int size = vbr.getLameTagFrame(gfp, buffer);
        lame.lame_close(gfp);
        // A tag larger than the buffer is reported by its size and not written.
        return Arrays.copyOf(buffer, size <= buffer.length ? size : 0);
    }
}
