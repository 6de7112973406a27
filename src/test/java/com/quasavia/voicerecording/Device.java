/*
 * Sets up the device around the app for Robolectric tests through static shadow state. prepare
 * resets the app-open manager's static flags and grants the storage and recording permissions. It
 * installs an instant microphone, registers an AAC encoder and reports free storage. It then
 * creates a new AudioService whose binder every bindService for that component reaches. microphone
 * replaces the sample source for every AudioRecord opened after the call, and AudioServiceTest
 * calls it again after prepare to make reads real-time.
 */
package com.quasavia.voicerecording;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Environment;

import com.quasavia.voicerecording.appopen.AppOpenManager;
import com.quasavia.voicerecording.services.AudioService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's part under Robolectric: the user's grants, a microphone that hears a 440 Hz tone,
 * an AAC encoder in the codec list, 1 GB free on its storage and the running AudioService for
 * bindService.
 */
public final class Device {

    /**
     * Only static members; the class is never instantiated.
     */
    private Device() {
    }

    /** Returns the AudioService that binding to it reaches. */
    public static AudioService prepare(Application application) {
        // A new process: the app-open ad's static flags start cleared.
        ReflectionHelpers.setStaticField(AppOpenManager.class, "adShowing", false);
        ReflectionHelpers.setStaticField(AppOpenManager.class, "skipNextAd", false);
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Starts with the instant microphone; callers that need real timing replace it afterwards.
        microphone(false);
        MediaFormat aac = new MediaFormat();
        aac.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        MediaCodecInfo.CodecCapabilities capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(aac).setIsEncoder(true)
                .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("c2.android.aac.encoder").setIsEncoder(true).setCapabilities(capabilities).build());
        // 2^20 blocks in all, with 2^18 of them free and available; with the shadow's 4096-byte
        // blocks, that is the 1 GB of free space above.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        // create runs onCreate only; no start command reaches the service until a test delivers
        // one.
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        // Each call builds a new service and rebinds the component to it, so only the service from
        // the latest prepare is reachable by binding.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, AudioService.class), service.onBind(null));
        return service;
    }

    /** A microphone that hears a 440 Hz tone; a real-time one, like a real one, delivers it as it plays. */
    public static void microphone(boolean realTime) {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            // Per-source sample counter, so the tone's phase continues across reads instead of
            // restarting at each buffer.
            private long sample;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++, sample++) {
                    // At 8000 Hz, sample 5 is 8000·sin(2π·440·5/8000) = 8000·sin(1.728) ≈ 7901.6,
                    // which truncates to 7901; the peak of 8000 stays well inside a short.
                    audioData[offsetInShorts + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / record.getSampleRate()));
                }
                if (realTime) {
                    // Sleeps for the audio's playing time, in ms. For example, 1600 shorts, mono,
                    // at 8000 Hz gives 1000·1600/1/8000 = 200 ms; multiplying by 1000 first keeps
                    // short reads from rounding to 0.
                    sleep(1000L * sizeInShorts / record.getChannelCount() / record.getSampleRate());
                }
                return sizeInShorts;
            }

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // An odd byte count drops its last byte, so the count returned is always even.
                short[] shorts = new short[sizeInBytes / 2];
                readInShortArray(shorts, 0, shorts.length, isBlocking);
                for (int i = 0; i < shorts.length; i++) {
                    // Low byte then high byte, giving 16-bit little-endian PCM.
                    audioData[offsetInBytes + 2 * i] = (byte) shorts[i];
                    audioData[offsetInBytes + 2 * i + 1] = (byte) (shorts[i] >> 8);
                }
                return shorts.length * 2;
            }
        });
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller instead of throwing, so a read returns
            // its samples even when cut short.
            Thread.currentThread().interrupt();
        }
    }
}
