package com.dalravik.library.util;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class AudioUtils {
    public static double toDb(double maxAmplitude) {
        // Result is dBFS. 32767 gives 0, about 3277 gives −20, and 0 gives negative infinity.
        return 20.0 * Math.log10(maxAmplitude / Short.MAX_VALUE);
    }

    /**
     * Defines bitrate for given sample rate
     *
     * @param sampleRateInHz - sample rate
     * @return bitrate
     */
    public static int bitrateFor(int sampleRateInHz) {
        // Below 16 kHz gives 32 kbps, 16 kHz up to 44099 Hz gives 64 kbps, and anything higher
        // gives 128 kbps. For example, 22050 gives 64000.
        if (sampleRateInHz < 1000 * 16) {
            return 32000;
        } else if (sampleRateInHz < 44100) {
            return 64000;
        } else {
            return 128000;
        }
    }

    public static MediaFormat createFormat(String codecMime, Map<String, MediaCodecInfo> codecs) {
        // The returned name is a lowercased key that is looked up again below. Keys must therefore
        // already be lower case, as findEncoders builds them.
        String name = findEncoderName(codecMime, codecs);
        MediaFormat format = null;
        if (name != null) {
            // Below API 21 only the MIME type is set. Newer levels start from the encoder's
            // default format.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                format = codecs.get(name).getCapabilitiesForType(name).getDefaultFormat();
            } else {
                format = new MediaFormat();
                format.setString(MediaFormat.KEY_MIME, codecMime);
            }
            return format;
        }
        // Null when the map is empty.
        return format;
    }

    public static Map<String, MediaCodecInfo> findEncoders(String codecType) {
        Map<String, MediaCodecInfo> encoders = new HashMap<>();
        // Matching is by prefix, so "audio/" collects every audio encoder type.
        codecType = codecType.toLowerCase();
        for (int i = 0, count = MediaCodecList.getCodecCount(); i < count; i++) {
            MediaCodecInfo codec = MediaCodecList.getCodecInfoAt(i);
            if (codec.isEncoder()) {
                for (String type : codec.getSupportedTypes()) {
                    String typeLow = type.toLowerCase();
                    if (typeLow.startsWith(codecType)) {
                        // Keyed by type, so a later encoder for the same type replaces an earlier
                        // one.
                        encoders.put(typeLow, codec);
                        Logger.warn(typeLow + " - " + codec.getName());
                    }
                }
            }
        }
        return encoders;
    }

    /**
     * returns rms level in db for left and right channels
     */
    public static double[] stereoLevelsDb(short[] audioData, int readSize) {
        double[] rmsValues = AudioUtils.stereoRms(audioData, readSize);
        double[] dbValues = new double[2];
        // Index 0 is left, 1 is right.
        dbValues[0] = toDb(rmsValues[0]);
        dbValues[1] = toDb(rmsValues[1]);
        return dbValues;
    }

    public static double levelDb(short[] audioData, int readSize) {
        return toDb(AudioUtils.monoRms(audioData, readSize));
    }

    public static String findEncoderName(String codecType, Map<String, MediaCodecInfo> codecInfos) {
        codecType = codecType.toLowerCase();
        for (String key : codecInfos.keySet()) {
            String keyLow = key.toLowerCase();
            if (keyLow.startsWith(codecType)) {
                return keyLow;
            }
        }
        // With no prefix match, the first key in HashMap order is used, and its type may differ
        // from codecType.
        for (String key : codecInfos.keySet()) {
            return key;
        }
        return null;
    }

    // samples are interleaved: left at even, right at odd indices
    private static double[] stereoRms(short data[], int length) {
        double avgLeft = 0;
        double avgRight = 0;
        // An odd length leaves the last sample unread. Fewer than two samples divides zero by zero
        // and gives NaN.
        for (int i = 0; i < length / 2; i++) {
            // The product is computed in int and cannot overflow, since 32768² is 2^30.
            avgLeft += data[i * 2] * data[i * 2];
            avgRight += data[i * 2 + 1] * data[i * 2 + 1];
        }
        return new double[] {Math.sqrt(avgLeft / (length / 2)), Math.sqrt(avgRight / (length / 2))};
    }

    private static double monoRms(short data[], int length) {
        double avg = 0;
        for (int i = 0; i < length; i += 1) {
            avg += data[i] * data[i];
        }
        // A length of 0 yields NaN.
        return Math.sqrt(avg / (length));
    }
}
