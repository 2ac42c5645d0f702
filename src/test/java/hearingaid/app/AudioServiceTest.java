/*
 * Robolectric tests of AudioService, the foreground service that streams microphone frames to an
 * audio track and can record them to MP3. Each test starts the service from an
 * ACTION_START_LISTENING intent, then steers it with package-local broadcasts and checks its
 * fields, shadows, written buffers and files. A Source object feeds every AudioRecord with
 * constant stereo frames under a byte budget, and a track listener keeps the first frame of each
 * written buffer, so expectPlayed can compare what went in with what came out. await polls while
 * idling the main looper, because the service works on its own thread and posts results back.
 * setUp and tearDown install and remove these static hooks around each test.
 */
package hearingaid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /** Feeds stereo frames of one left and one right value; only as many bytes as the test allows. */
    public static class Source implements ShadowAudioRecord.AudioRecordSource {
        /**
         * These are volatile because the test thread sets them while the service's reader thread
         * reads them.
         */
        volatile short left;
        volatile short right;
        /**
         * This is the byte budget left: tests set it to 0 to starve the reader, or to an exact
         * count to feed a set amount; it starts effectively unlimited.
         */
        final AtomicInteger remaining = new AtomicInteger(Integer.MAX_VALUE);
        /**
         * This counts reads that returned nothing, so a test can see that the reader has come back
         * since the source was drained.
         */
        final AtomicInteger emptyReads = new AtomicInteger();

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            // The count is the smaller of size and budget, rounded down to whole 4-byte stereo
            // frames and never negative; with size 1000 and 6 bytes left, it is 4, one frame.
            int count = Math.max(0, Math.min(size, remaining.get()) & ~3);
            try {
                // The 1 ms sleep paces the reader so that its loop does not spin and other threads
                // get time.
                Thread.sleep(1);
            } catch (InterruptedException ignored) {
            }
            if (count == 0) {
                emptyReads.incrementAndGet();
                return 0;
            }
            // Each frame is left then right, both 16-bit little-endian with the low byte first.
            for (int i = 0; i < count; i += 4) {
                data[offset + i] = (byte) left;
                data[offset + i + 1] = (byte) (left >> 8);
                data[offset + i + 2] = (byte) right;
                data[offset + i + 3] = (byte) (right >> 8);
            }
            remaining.addAndGet(-count);
            return count;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Source source = new Source();
    /**
     * The list is copy-on-write because the track listener adds to it from the service thread
     * while the test thread clears and scans it.
     */
    private final List<short[]> played = new CopyOnWriteArrayList<>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
        if (data.length >= 4) {
            // This rebuilds the first frame's two signed 16-bit samples: the high byte is shifted
            // unmasked so its sign carries through, and the low byte is masked to stay positive;
            // buffers under 4 bytes hold no whole frame and are skipped.
            played.add(new short[]{(short) ((data[0] & 0xff) | (data[1] << 8)), (short) ((data[2] & 0xff) | (data[3] << 8))});
        }
    };
    private AudioService service;

    @Before
    public void setUp() {
        // The microphone permission is granted here; one test denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every AudioRecord the service creates reads from the same source, so values set on it
        // reach whichever recorder is current.
        ShadowAudioRecord.setSourceProvider(record -> source);
        ShadowAudioTrack.addAudioDataListener(listener);
        // Two inputs are offered so that microphone positions can choose between them; the tests
        // expect position 2 to pick the wired headset and position 3 the Bluetooth SCO one.
        shadowOf(app.getSystemService(AudioManager.class)).setInputDevices(Arrays.asList(
                input(AudioDeviceInfo.TYPE_BLUETOOTH_SCO), input(AudioDeviceInfo.TYPE_WIRED_HEADSET)));
    }

    private static AudioDeviceInfo input(int type) {
        AudioDeviceInfo device = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        // The builder leaves the port's role unset; an input's port is a source (AudioPort.ROLE_SOURCE).
        ReflectionHelpers.setField(ReflectionHelpers.getField(device, "mPort"), "mRole", 1);
        return device;
    }

    @After
    public void tearDown() {
        // service is null if a test failed before starting it; otherwise stopListening stops it,
        // so no thread outlives the test.
        if (service != null) {
            AudioService.stopListening(service);
        }
        // The listener and source live in static shadow state and would carry over into the next
        // test if left in place.
        ShadowAudioTrack.removeAudioDataListener(listener);
        ShadowAudioRecord.clearSource();
    }

    private Intent startIntent(int microphone, float left, float right, boolean noise, double strength) {
        // The gain of 1000 and isRecording false are fixed; callers vary the microphone position,
        // channel volumes and noise reduction.
        return new Intent(app, AudioService.class).setAction("ACTION_START_LISTENING")
                .putExtra("microphonePosition", microphone).putExtra("isRecording", false)
                .putExtra("loudnessGain", 1000).putExtra("leftVolume", left).putExtra("rightVolume", right)
                .putExtra("noiseReductionStrength", strength).putExtra("isChecked", noise);
    }

    /** Creates the service from a start intent and starts it, as the system does. */
    public static AudioService create(Intent intent) {
        // Only create() runs at first, so the sample rate can be set before startCommand delivers
        // the intent and listening begins.
        ServiceController<AudioService> controller = Robolectric.buildService(AudioService.class, intent).create();
        // Robolectric reports no output rate (so 44100) and sizes AudioRecord buffers as if mono,
        // which at 44100 is no whole number of stereo frames; devices commonly run at 48000.
        controller.get().sampleRate = 48000;
        // Flags 0 and start id 1 match a first start.
        return controller.startCommand(0, 1).get();
    }

    private void start(Intent intent) {
        service = create(intent);
    }

    private void send(Intent intent) {
        // Setting the package keeps the broadcast inside this app, and idling runs the receiver
        // before the caller asserts.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void await(BooleanSupplier condition) {
        // A 20 s limit bounds each wait, so a stuck test fails instead of hanging.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out");
            }
            // Idling on each pass runs whatever the service thread posted to the main looper, such
            // as toasts and stop handling.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /** Feeds frames and waits until the track plays the expected pair. */
    private void expectPlayed(int left, int right, int expectedLeft, int expectedRight) {
        source.left = (short) left;
        source.right = (short) right;
        // Buffers already in flight may still carry old values, so the list is cleared and any
        // later buffer with the expected pair is enough.
        played.clear();
        await(() -> played.stream().anyMatch(s -> s[0] == expectedLeft && s[1] == expectedRight));
    }

    private File recordingDirectory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Hearing Aid");
    }

    /** Length of an MPEG-1 Layer III file in seconds, from its frame headers; every byte must be in a frame. */
    private static double mp3Seconds(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // These are the MPEG-1 sample-rate table and the Layer III bitrate table, indexed by
        // fields of the third header byte.
        int[] rates = {44100, 48000, 32000};
        int[] kbps = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        int position = 0;
        int frames = 0;
        // rate starts at 1, so a file with no frames gives 0 seconds without dividing by zero.
        int rate = 1;
        // A frame starts with 0xFF followed by 0xFA or 0xFB, the MPEG-1 Layer III sync with or
        // without CRC; the walk stops at the first position that is not such a header.
        while (position + 4 <= bytes.length && (bytes[position] & 0xff) == 0xff && (bytes[position + 1] & 0xfe) == 0xfa) {
            rate = rates[(bytes[position + 2] >> 2) & 3];
            // Frame length is 144000 times kbps divided by the rate, plus the padding bit; for
            // example, 128 kbps at 48000 gives 384 bytes.
            position += 144000 * kbps[(bytes[position + 2] >> 4) & 15] / rate + ((bytes[position + 2] >> 1) & 1);
            frames++;
        }
        // The walk must end exactly at the end of the file, so stray leading or trailing bytes
        // fail the test.
        assertEquals(bytes.length, position);
        // Each Layer III frame holds 1152 samples per channel, so 1 s at 48000 is about 41.7
        // frames.
        return frames * 1152.0 / rate;
    }

    @Test
    public void listenRunsInForegroundRoutesTheMicAndPlaysWithChannelVolumes() throws Exception {
        start(startIntent(2, 0.5f, 1f, false, 0));

        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // The foreground notification opens MainActivity when tapped.
        Intent tap = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(service.isListening);
        assertEquals(AudioDeviceInfo.TYPE_WIRED_HEADSET, service.audioRecord.getPreferredDevice().getType());
        assertEquals(MediaRecorder.AudioSource.VOICE_COMMUNICATION, service.audioRecord.getAudioSource());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, service.audioManager.getMode());

        // The service broadcasts its track's session id to this package.
        Intent session = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "ACTION_AUDIO_SESSION".equals(i.getAction())).findFirst().get();
        assertEquals(app.getPackageName(), session.getPackage());
        assertEquals(service.audioTrack.getAudioSessionId(), session.getIntExtra("audioSessionId", -1));

        // With microphone position 2 and volumes 0.5 and 1, the left sample is halved from 1000 to
        // 500, and the right stays -2000.
        expectPlayed(1000, -2000, 500, -2000);
    }

    @Test
    public void withoutMicrophonePermissionNothingListens() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        start(startIntent(1, 1f, 1f, false, 0));

        // Without the permission, the service still goes to the foreground but creates no recorder
        // and is not listening.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertFalse(service.isListening);
        assertNull(service.audioRecord);
    }

    @Test
    public void gainBalanceAndMicrophoneChangeWhileListening() {
        start(startIntent(2, 1f, 1f, false, 0));
        assertEquals(AudioDeviceInfo.TYPE_WIRED_HEADSET, service.audioRecord.getPreferredDevice().getType());
        assertEquals(1000f, service.loudnessEnhancer.getTargetGain(), 0f);
        assertTrue(service.loudnessEnhancer.getEnabled());

        // A gain of 2 turns the enhancer off, and 2500 turns it back on at that target; the status
        // broadcast toggles it separately.
        send(new Intent("ACTION_SET_LOUDNESS_GAIN").putExtra("loudnessGain", 2));
        assertFalse(service.loudnessEnhancer.getEnabled());
        send(new Intent("ACTION_SET_LOUDNESS_GAIN").putExtra("loudnessGain", 2500));
        assertEquals(2500f, service.loudnessEnhancer.getTargetGain(), 0f);
        assertTrue(service.loudnessEnhancer.getEnabled());
        send(new Intent("ACTION_SET_LOUDNESS_ENHANCER_STATUS").putExtra("isChecked", false));
        assertFalse(service.loudnessEnhancer.getEnabled());
        send(new Intent("ACTION_SET_LOUDNESS_ENHANCER_STATUS").putExtra("isChecked", true));
        assertTrue(service.loudnessEnhancer.getEnabled());

        send(new Intent("ACTION_SET_BALANCE").putExtra("leftVolume", 0.25f).putExtra("rightVolume", 1f));
        // A balance of 0.25 and 1 scales 4000 to 1000 on the left; a balance of 1 and 0 silences
        // the right.
        expectPlayed(4000, 4000, 1000, 4000);
        send(new Intent("ACTION_SET_BALANCE").putExtra("leftVolume", 1f).putExtra("rightVolume", 0f));
        expectPlayed(4000, 4000, 4000, 0);

        AudioRecord oldRecord = service.audioRecord;
        AudioTrack oldTrack = service.audioTrack;
        // Changing the microphone replaces recorder and track at once; the old recorder is stopped
        // straight away and released once its thread hands over.
        send(new Intent("ACTION_CHANGE_MICROPHONE").putExtra("microphonePosition", 3));
        assertNotSame(oldRecord, service.audioRecord);
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, oldRecord.getRecordingState());
        // the old thread hands over and releases its recorder and track
        await(() -> oldRecord.getState() == AudioRecord.STATE_UNINITIALIZED && oldTrack.getState() == AudioTrack.STATE_UNINITIALIZED);
        assertEquals(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, service.audioRecord.getPreferredDevice().getType());
        assertEquals(MediaRecorder.AudioSource.MIC, service.audioRecord.getAudioSource());
        assertTrue(service.audioManager.isBluetoothScoOn());
        // The latest session broadcast names the new track, and the enhancer keeps the 2500 gain
        // set earlier.
        assertEquals(service.audioTrack.getAudioSessionId(), shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "ACTION_AUDIO_SESSION".equals(i.getAction()))
                .reduce((first, second) -> second).get().getIntExtra("audioSessionId", -1));
        assertNotSame(oldTrack, service.audioTrack);
        assertEquals(2500f, service.loudnessEnhancer.getTargetGain(), 0f);
        assertTrue(service.loudnessEnhancer.getEnabled());
        // The balance of 1 and 0 set before the change still applies to the new track, so 300 on
        // the right plays as 0.
        expectPlayed(300, 300, 300, 0);
    }

    @Test
    public void recordingsAreSavedAsMp3OfTheRecordedLength() throws Exception {
        start(startIntent(1, 0.5f, 1f, false, 0));
        source.left = 2000;
        source.right = -1000;
        List<String> names = new ArrayList<>();
        // Two recordings, of 1 s and 0.5 s, are checked in turn.
        for (double seconds : new double[]{1.0, 0.5}) {
            // File names carry the second, so each recording starts in a new one.
            long second = System.currentTimeMillis() / 1000;
            // Waiting for the next second keeps the two files from getting the same name.
            await(() -> System.currentTimeMillis() / 1000 > second);
            // Starving the source and waiting for two more empty reads shows that the reader has
            // drained, so the recording holds only the bytes fed after it starts.
            source.remaining.set(0);
            int empty = source.emptyReads.get();
            await(() -> source.emptyReads.get() > empty + 1);
            send(new Intent("ACTION_START_RECORDING"));
            assertTrue(service.isRecording);
            File pcm = service.recordingFile;
            assertEquals(recordingDirectory(), pcm.getParentFile());
            assertTrue(pcm.getName().matches("Soundnote_\\d{6}_\\d{8}\\.pcm"));

            // One second at 48000 is 48000 stereo frames of 4 bytes each, 192000 bytes.
            int bytes = (int) (seconds * service.sampleRate) * 4;
            source.remaining.set(bytes);
            await(() -> pcm.length() == bytes);
            byte[] head = Arrays.copyOf(Files.readAllBytes(pcm.toPath()), 4);
            // The first frame is 2000 halved to 1000 (0xE8 0x03) and -1000 unchanged (0x18 0xFC),
            // little-endian, so the recording stores samples after the channel volumes are
            // applied.
            assertTrue(Arrays.equals(new byte[]{(byte) 0xe8, 0x03, 0x18, (byte) 0xfc}, head));

            send(new Intent("ACTION_STOP_RECORDING"));
            assertFalse(service.isRecording);
            assertEquals("Recording saved successfully.", ShadowToast.getTextOfLatestToast());
            File mp3 = new File(recordingDirectory(), pcm.getName().replace(".pcm", ".mp3"));
            // The PCM file is deleted only after the MP3 is written, so its absence means
            // conversion has finished.
            await(() -> !pcm.exists());
            assertEquals(seconds, mp3Seconds(mp3), 0.1);
            names.add(mp3.getName());
        }
        // The two names differ, both files are kept, and the service is still listening and has
        // not stopped itself.
        assertEquals(2, new HashSet<>(names).size());
        assertTrue(names.stream().allMatch(name -> new File(recordingDirectory(), name).exists()));
        assertTrue(service.isListening);
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aFailedWriteEndsTheRecordingOnTheMainThreadAndListeningGoesOn() throws Exception {
        start(startIntent(1, 1f, 1f, false, 0));
        send(new Intent("ACTION_START_RECORDING"));
        File pcm = service.recordingFile;
        // Closing the stream under the service makes its next write fail.
        service.outputStream.close();

        // The failure ends the recording, saves what was written and deletes the PCM file, while
        // listening and playback go on unchanged.
        await(() -> !service.isRecording);
        assertEquals("Recording saved successfully.", ShadowToast.getTextOfLatestToast());
        await(() -> !pcm.exists());
        expectPlayed(700, 800, 700, 800);
        assertTrue(service.isListening);
    }

    @Test
    public void stopListeningStopsAtOnceOrAfterSavingTheRecording() {
        start(startIntent(3, 1f, 1f, false, 0));
        AudioRecord record = service.audioRecord;
        // With no recording open, stop takes effect at once: the recorder is stopped, the
        // foreground state removed and stopSelf called.
        send(new Intent("ACTION_STOP_LISTENING"));
        assertFalse(service.isListening);
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, record.getRecordingState());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // the system then destroys the service: its receiver and Bluetooth link go
        service.onDestroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("ACTION_STOP_LISTENING")));
        assertFalse(service.audioManager.isBluetoothScoOn());

        // With isRecording set to true, the service starts recording as soon as it starts
        // listening.
        Intent recording = startIntent(1, 1f, 1f, false, 0).putExtra("isRecording", true);
        start(recording);
        assertTrue(service.isRecording);
        File pcm = service.recordingFile;
        await(() -> pcm.length() > 0);
        send(new Intent("ACTION_STOP_LISTENING"));
        assertFalse(service.isListening);
        // With a recording open, stop only sets pendingStop; the service stops itself once the MP3
        // is written and the PCM file deleted.
        assertTrue(service.pendingStop);
        await(() -> shadowOf(service).isStoppedBySelf());
        assertFalse(pcm.exists());
        assertTrue(new File(recordingDirectory(), pcm.getName().replace(".pcm", ".mp3")).length() > 0);
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void noiseReductionSilencesQuietSamplesOnlyWhileOn() {
        // Strength 10 with noise reduction on also enables the platform NoiseSuppressor.
        start(startIntent(1, 1f, 1f, true, 10));
        assertTrue(service.noiseSuppressor.getEnabled());
        // The results are consistent with a cutoff that grows with strength: at 10, magnitudes 500
        // and 900 are zeroed while 1500 and 3000 pass; at 2, 500 passes and 100 is zeroed; each
        // channel is judged on its own.
        expectPlayed(500, -900, 0, 0);
        expectPlayed(1500, -3000, 1500, -3000);

        send(new Intent("ACTION_SET_NOISE_REDUCTION_STRENGTH").putExtra("noiseReductionStrength", 2.0));
        expectPlayed(500, -100, 500, 0);

        // Turning it off disables the suppressor and lets even 50 and -100 through; turning it on
        // again silences them.
        send(new Intent("ACTION_SET_NOISE_REDUCTION_STATUS").putExtra("isChecked", false));
        assertFalse(service.noiseSuppressor.getEnabled());
        expectPlayed(50, -100, 50, -100);

        send(new Intent("ACTION_SET_NOISE_REDUCTION_STATUS").putExtra("isChecked", true));
        assertTrue(service.noiseSuppressor.getEnabled());
        expectPlayed(50, -100, 0, 0);
    }
}
