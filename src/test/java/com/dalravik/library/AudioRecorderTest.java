package com.dalravik.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.Surface;

import com.dalravik.library.effect.Amplifier;
import com.dalravik.library.effect.AudioSource;
import com.dalravik.library.effect.SilenceSkipper;
import com.dalravik.library.util.OutputFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.IntUnaryOperator;

/**
 * Records through AudioRecorder.Builder from the microphone (Robolectric's ShadowAudioRecord) to
 * every format, then checks what the format's reader reads from the file.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

    private static final int RATE = 16000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Mic mic = new Mic();
    private final Callback callback = new Callback();
    private final List<AudioRecorder> recorders = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowAudioRecord.setSourceProvider(record -> mic);
        // The device's AAC encoder, which M4aEncoder looks for in the codec list.
        MediaFormat aac = new MediaFormat();
        aac.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("c2.android.aac.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(aac).setIsEncoder(true)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build())
                .build());
    }

    /** A test that failed midway leaves no capture thread reading the next test's microphone. */
    @After
    public void tearDown() {
        for (AudioRecorder recorder : recorders) {
            if (recorder.isRecording()) {
                recorder.stop();
            }
        }
    }

    @Test
    public void wavHoldsTheSamplesFedUnderItsRiffHeaderAndLevelsAreReported() throws Exception {
        AudioRecorder recorder = build(OutputFormat.WAV);
        recorder.start();
        feed(recorder, 8000);
        ByteBuffer wav = read(stop(recorder), ByteOrder.LITTLE_ENDIAN);

        assertEquals(new File(folder.getRoot(), "take.wav").getPath(), callback.path);
        assertEquals("RIFF", ascii(wav, 0));
        assertEquals(36 + 16000, wav.getInt(4));
        assertEquals("WAVEfmt ", ascii(wav, 8) + ascii(wav, 12));
        assertEquals(16, wav.getInt(16));
        assertEquals(1, wav.getShort(20));
        assertEquals(1, wav.getShort(22));
        assertEquals(RATE, wav.getInt(24));
        assertEquals(2 * RATE, wav.getInt(28));
        assertEquals(2, wav.getShort(32));
        assertEquals(16, wav.getShort(34));
        assertEquals("data", ascii(wav, 36));
        assertEquals(16000, wav.getInt(40));
        assertEquals(44 + 16000, wav.limit());
        assertEquals(Mic.tone(1234), wav.getShort(44 + 2 * 1234));
        // One level a chunk: the tone's RMS, 8000 / sqrt(2), is -15.26 dBFS.
        assertEquals(20, callback.levels.size());
        assertEquals(-15.26, callback.levels.get(0)[0], 0.01);
    }

    @Test
    public void anEmptyNameNamesTheFileByMonthDayAndTime() throws Exception {
        String day = new SimpleDateFormat("MM.dd.yy_", Locale.ENGLISH).format(new Date());
        AudioRecorder recorder = new AudioRecorder.Builder(RuntimeEnvironment.getApplication(), OutputFormat.WAV)
                .setOutputPath(folder.getRoot().getPath()).setFileName("").setListener(callback).build();
        recorders.add(recorder);
        recorder.start();
        feed(recorder, 800);
        String name = stop(recorder).getName();
        assertTrue(name, name.startsWith(day) && name.endsWith(".wav"));
    }

    @Test
    public void flacStreamInfoCountsTheSamplesFed() throws Exception {
        AudioRecorder recorder = build(OutputFormat.FLAC);
        recorder.start();
        // Not a whole number of 4096-sample blocks, so the last block is flushed by finish().
        feed(recorder, 10000);
        ByteBuffer flac = read(stop(recorder), ByteOrder.BIG_ENDIAN);

        assertEquals("fLaC", ascii(flac, 0));
        assertEquals(0, flac.get(4) & 0x7F);
        // STREAMINFO: 20 bits rate, 3 bits channels - 1, 5 bits bits per sample - 1, 36 bits samples.
        long info = flac.getLong(18);
        assertEquals(RATE, info >>> 44);
        assertEquals(0, (info >>> 41) & 7);
        assertEquals(15, (info >>> 36) & 31);
        assertEquals(10000, info & 0xFFFFFFFFFL);
    }

    @Test
    public void mp3FramesAndInfoTagCountTheSamplesFed() throws Exception {
        AudioRecorder recorder = build(OutputFormat.MP3);
        recorder.start();
        feed(recorder, 8000);
        ByteBuffer mp3 = read(stop(recorder), ByteOrder.BIG_ENDIAN);

        // 16 kHz is MPEG-2 layer III: 576 samples a frame, 72 * bitrate / rate bytes.
        int[] kbps = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        int frames = 0;
        for (int at = 0; at < mp3.limit(); frames++) {
            int header = mp3.getInt(at);
            assertEquals("frame sync at " + at, 0xFFF2, header >>> 16 & 0xFFFE);
            at += 72 * kbps[header >>> 12 & 15] * 1000 / RATE + (header >>> 9 & 1);
            assertTrue(at <= mp3.limit());
        }
        // The first frame carries the Info tag: its frame count and LAME's delay and padding.
        String first = new String(mp3.array(), 0, 64, StandardCharsets.ISO_8859_1);
        int tag = Math.max(first.indexOf("Info"), first.indexOf("Xing"));
        assertTrue(tag > 0);
        assertEquals(15, mp3.getInt(tag + 4));
        int tagged = mp3.getInt(tag + 8);
        assertEquals(frames - 1, tagged);
        int delayAndPadding = mp3.getInt(tag + 140) & 0xFFFFFF;
        assertEquals(8000, tagged * 576 - (delayAndPadding >>> 12) - (delayAndPadding & 0xFFF));
    }

    @Test
    public void oggPagesCarryVorbisAndEndAtTheSamplesFed() throws Exception {
        AudioRecorder recorder = build(OutputFormat.OGG);
        recorder.start();
        feed(recorder, 8000);
        ByteBuffer ogg = read(stop(recorder), ByteOrder.LITTLE_ENDIAN);

        assertEquals("\u0001vorbis", new String(ogg.array(), 28, 7, StandardCharsets.ISO_8859_1));
        int at = 0;
        int last = 0;
        while (at < ogg.limit()) {
            assertEquals("OggS", ascii(ogg, at));
            int segments = ogg.get(at + 26) & 0xFF;
            int body = 0;
            for (int i = 0; i < segments; i++) {
                body += ogg.get(at + 27 + i) & 0xFF;
            }
            last = at;
            at += 27 + segments + body;
        }
        assertEquals(ogg.limit(), at);
        assertEquals(4, ogg.get(last + 5) & 4);
        assertEquals(8000, ogg.getLong(last + 6));
    }

    @Test
    public void m4aGoesThroughTheCodecIntoTheMuxersFile() throws Exception {
        // The device's codec passes its input through; Robolectric's muxer writes what it gets.
        MediaFormat[] configured = new MediaFormat[1];
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(512, 512,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        configured[0] = format;
                    }
                }));
        AudioRecorder recorder = build(OutputFormat.M4A);
        recorder.start();
        feed(recorder, 8000);
        ByteBuffer m4a = read(stop(recorder), ByteOrder.LITTLE_ENDIAN);

        assertEquals(MediaFormat.MIMETYPE_AUDIO_AAC, configured[0].getString(MediaFormat.KEY_MIME));
        assertEquals(RATE, configured[0].getInteger(MediaFormat.KEY_SAMPLE_RATE));
        assertEquals(1, configured[0].getInteger(MediaFormat.KEY_CHANNEL_COUNT));
        assertEquals(64000, configured[0].getInteger(MediaFormat.KEY_BIT_RATE));
        assertEquals(new File(folder.getRoot(), "take.m4a").getPath(), callback.path);
        assertEquals(16000, m4a.limit());
        assertEquals(Mic.tone(4321), m4a.getShort(2 * 4321));
    }

    @Test
    public void threeGppGoesThroughTheMediaRecorderAndReportsLevels() throws Exception {
        AudioRecorder recorder = build(new AudioRecorder.Builder(RuntimeEnvironment.getApplication(), OutputFormat.THREE_GPP)
                .setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION));
        ShadowMediaRecorder media = shadowOf((MediaRecorder) ReflectionHelpers.getField(
                ReflectionHelpers.getField(recorder, "gppRecorder"), "recorder"));
        assertEquals(ShadowMediaRecorder.STATE_PREPARED, media.getState());
        assertEquals(new File(folder.getRoot(), "take.3gp").getPath(), media.getOutputPath());
        assertEquals(MediaRecorder.AudioSource.VOICE_RECOGNITION, media.getAudioSource());
        assertEquals(RATE, media.getAudioSamplingRate());
        assertEquals(1, media.getAudioChannels());
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, media.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, media.getAudioEncoder());

        recorder.start();
        assertTrue(recorder.isRecording());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, media.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120));
        assertEquals(2, callback.levels.size());

        recorder.stop();
        assertFalse(recorder.isRecording());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, media.getState());
        assertEquals(new File(folder.getRoot(), "take.3gp").getPath(), callback.path);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(2, callback.levels.size());
    }

    @Test
    public void aThreeGppStopBeforeAnyAudioStillReleasesTheRecorderAndReportsTheEnd() throws Exception {
        AudioRecorder recorder = build(OutputFormat.THREE_GPP);
        // A device's MediaRecorder throws on a stop that comes before it captured any audio.
        MediaRecorder media = new MediaRecorder() {
            @Override
            public void stop() {
                throw new RuntimeException("stop failed");
            }
        };
        ReflectionHelpers.setField(ReflectionHelpers.getField(recorder, "gppRecorder"), "recorder", media);
        recorder.start();
        recorder.stop();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(media).getState());
        assertEquals(new File(folder.getRoot(), "take.3gp").getPath(), callback.path);
    }

    @Test
    public void pauseLeavesThePausedSpanOut() throws Exception {
        AudioRecorder recorder = build(OutputFormat.WAV);
        recorder.start();
        feed(recorder, 4000);
        recorder.pause();
        assertTrue(recorder.isPaused());
        assertTrue(recorder.isRecording());
        feed(recorder, 4000);
        recorder.resume();
        assertFalse(recorder.isPaused());
        feed(recorder, 4000);
        ByteBuffer data = read(stop(recorder), ByteOrder.LITTLE_ENDIAN);

        assertFalse(recorder.isRecording());
        assertEquals(8000 * 2, data.getInt(40));
        assertEquals(44 + 8000 * 2, data.limit());
        assertEquals(Mic.tone(3999), data.getShort(44 + 2 * 3999));
        assertEquals(Mic.tone(8000), data.getShort(44 + 2 * 4000));
    }

    @Test
    public void silenceSkipperDropsLongSilence() throws Exception {
        // 0.5 s of tone, 2 s of silence, 0.5 s of tone; silence over 500 ms is dropped.
        mic.signal = i -> i >= 8000 && i < 40000 ? 0 : Mic.tone(i);
        AudioRecorder recorder = build(OutputFormat.WAV, new SilenceSkipper(RATE / 1000, 500, 40));
        recorder.start();
        feed(recorder, 48000);
        ByteBuffer data = read(stop(recorder), ByteOrder.LITTLE_ENDIAN);

        // 500 ms of silence and the 25 ms chunk that reached it are kept.
        assertEquals(2 * (8000 + 8400 + 8000), data.getInt(40));
        assertEquals(0, data.getShort(44 + 2 * (8000 + 8399)));
        assertEquals(Mic.tone(40000), data.getShort(44 + 2 * (8000 + 8400)));
    }

    @Test
    public void amplifierRaisesTheLevel() throws Exception {
        Amplifier off = new Amplifier(4);
        off.setEnabled(false);
        AudioRecorder recorder = build(OutputFormat.WAV, new Amplifier(3), off);
        recorder.start();
        feed(recorder, 8000);
        ByteBuffer data = read(stop(recorder), ByteOrder.LITTLE_ENDIAN);

        // Level 3 is a gain of 4 * (1 - ln 2 / ln 5), about 2.28; the disabled amplifier adds none.
        double in = 0;
        double out = 0;
        for (int i = 0; i < 8000; i++) {
            in += Math.abs(Mic.tone(i));
            out += Math.abs(data.getShort(44 + 2 * i));
        }
        assertEquals(2.28, out / in, 0.01);
        // Levels are the microphone's, before the effects.
        assertEquals(-15.26, callback.levels.get(0)[0], 0.01);
    }

    @Test
    public void aStereoRecordingReportsBothChannelsAndCountsFrames() throws Exception {
        // Left is the tone, right half as loud.
        mic.signal = i -> i % 2 == 0 ? Mic.tone(i / 2) : Mic.tone(i / 2) / 2;
        AudioRecorder recorder = build(new AudioRecorder.Builder(RuntimeEnvironment.getApplication(), OutputFormat.WAV)
                .setChannels(2));
        recorder.start();
        feed(recorder, 8000);
        ByteBuffer wav = read(stop(recorder), ByteOrder.LITTLE_ENDIAN);

        assertEquals(2, wav.getShort(22));
        assertEquals(4 * RATE, wav.getInt(28));
        assertEquals(4, wav.getShort(32));
        assertEquals(16000, wav.getInt(40));
        assertEquals(44 + 16000, wav.limit());
        double[] levels = callback.levels.get(0);
        assertEquals(-15.26, levels[0], 0.01);
        assertEquals(-15.26 - 6.02, levels[1], 0.05);
    }

    @Test
    public void anEmptyOrUnmadeOutputPathIsRefusedAndAFailingEncoderReportsAnError() throws Exception {
        for (String path : new String[]{"", null, folder.getRoot() + "/no/such"}) {
            try {
                new AudioRecorder.Builder(RuntimeEnvironment.getApplication(), OutputFormat.WAV)
                        .setOutputPath(path).setListener(callback).build();
                fail(path);
            } catch (IllegalArgumentException expected) {
            }
        }
        new WavEncoder(new RecordConfig(), "", callback);
        assertEquals(List.of(3), callback.states);

        // A full disk: the MP3 encoder can't write its last frames and its tag.
        callback.states.clear();
        Files.createSymbolicLink(new File(folder.getRoot(), "take.mp3").toPath(), new File("/dev/full").toPath());
        AudioRecorder recorder = build(OutputFormat.MP3);
        recorder.start();
        feed(recorder, 0);
        recorder.stop();
        waitUntil(() -> !callback.states.isEmpty());
        assertEquals(List.of(2), callback.states);
        assertNull(callback.path);
    }

    @Test
    public void aSecondStartIsRefusedAndAMicrophoneErrorReachesTheCallback() throws Exception {
        AudioRecorder recorder = build(OutputFormat.WAV);
        recorder.start();
        try {
            recorder.start();
            fail();
        } catch (IllegalArgumentException expected) {
        }
        feed(recorder, 4000);
        mic.error = -3;
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return !callback.states.isEmpty();
        });
        assertEquals(List.of(1), callback.states);

        // After an error the recording can be started again.
        mic.error = 0;
        recorder.start();
        feed(recorder, 4000);
        ByteBuffer data = read(stop(recorder), ByteOrder.LITTLE_ENDIAN);
        assertEquals(2 * (4000 + 4000), data.getInt(40));

        // After stop the file is finished, so a further start is refused.
        try {
            recorder.start();
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    private AudioRecorder build(OutputFormat format, AudioSource... effects) throws Exception {
        return build(new AudioRecorder.Builder(RuntimeEnvironment.getApplication(), format), effects);
    }

    private AudioRecorder build(AudioRecorder.Builder builder, AudioSource... effects) throws Exception {
        builder.setOutputPath(folder.getRoot().getPath()).setFileName("take").setListener(callback);
        for (AudioSource effect : effects) {
            builder.addSource(effect);
        }
        AudioRecorder recorder = builder.build();
        recorders.add(recorder);
        return recorder;
    }

    /** Lets the microphone give n more samples and waits until the encoder has written them all. */
    private void feed(AudioRecorder recorder, int samples) {
        mic.feed(samples);
        waitUntil(mic::isDry);
        // Every chunk is queued once the microphone reads dry. Once the queue is empty and after
        // that the encoder's worker waits on its lock again, it has written them all.
        AsyncEncoder encoder = ReflectionHelpers.getField(recorder, "encoder");
        Queue<?> chunks = ReflectionHelpers.getField(encoder, "chunks");
        int lock = System.identityHashCode(encoder.lock);
        waitUntil(() -> chunks.isEmpty() && Arrays.stream(ManagementFactory.getThreadMXBean().dumpAllThreads(false, false))
                .anyMatch(thread -> thread.getThreadState() == Thread.State.WAITING
                        && thread.getLockInfo() != null && thread.getLockInfo().getIdentityHashCode() == lock));
    }

    /** Stops the recording and returns its file once the encoder has finished it. */
    private File stop(AudioRecorder recorder) throws InterruptedException {
        recorder.stop();
        assertTrue(callback.finished.await(10, TimeUnit.SECONDS));
        return new File(callback.path);
    }

    private static ByteBuffer read(File file, ByteOrder order) throws Exception {
        return ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(order);
    }

    private static String ascii(ByteBuffer buffer, int at) {
        return new String(buffer.array(), at, 4, StandardCharsets.US_ASCII);
    }

    private static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The microphone: gives its signal as far as the test has fed it, then empty reads. */
    private static final class Mic implements ShadowAudioRecord.AudioRecordSource {
        volatile IntUnaryOperator signal = Mic::tone;
        volatile int error;
        private long allowed;
        private long given;
        private boolean dry;

        /** A 440 Hz tone at a quarter of full scale, at 16 kHz. */
        static short tone(int sample) {
            return (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / RATE));
        }

        synchronized void feed(int samples) {
            allowed += samples;
            dry = false;
        }

        synchronized boolean isDry() {
            return dry;
        }

        @Override
        public synchronized int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
            if (error != 0) {
                dry = true;
                return error;
            }
            int count = (int) Math.min(sizeInShorts, allowed - given);
            for (int i = 0; i < count; i++) {
                audioData[offsetInShorts + i] = (short) signal.applyAsInt((int) given++);
            }
            dry = count == 0;
            return count;
        }
    }

    private static final class Callback implements RecorderCallback {
        final CountDownLatch finished = new CountDownLatch(1);
        final List<Integer> states = new CopyOnWriteArrayList<>();
        final List<double[]> levels = new CopyOnWriteArrayList<>();
        volatile String path;

        @Override
        public void onAmplitude(double leftDb, double rightDb) {
            levels.add(new double[]{leftDb, rightDb});
        }

        @Override
        public void onFinished(String filePath) {
            path = filePath;
            finished.countDown();
        }

        @Override
        public void onState(int state) {
            states.add(state);
        }
    }
}
