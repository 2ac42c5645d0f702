/*
 * Shared helpers and Robolectric shadows for the amplifier tests. microphone() installs a record
 * source that returns LOUD in 5 ms reads and zeroes PlayedTrack.lastSample. A test can then wait
 * until the played track reports LOUD, which shows that audio went from the recorder to the track.
 * waitFor sleeps in real time while idling the main looper, because the audio runs on its own
 * thread and the looper's clock cannot drive it. tap and text find views by shown text or id, and
 * the shadows give the equalizer, track and ringtone manager the behaviour the tests check.
 */
package com.sytador.soundamplifier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioTrack;
import android.media.RingtoneManager;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Optional;
import java.util.function.BooleanSupplier;

/** The amplifier tests' helpers and shadows (this package's robolectric.properties applies them). */
public class AmplifierTesting {
    static final short LOUD = 1234;

    /** The microphone hears a steady LOUD sample, in 5 ms reads. */
    static void microphone() {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                pause(5);
                Arrays.fill(buffer, offset, offset + size, LOUD);
                return size;
            }
        });
        // lastSample is static and outlives a test, so it is reset here; otherwise a value left by
        // an earlier test could satisfy a wait on LOUD.
        PlayedTrack.lastSample = 0;
    }

    /** Waits in real time; the looper's clock stands still. */
    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds of a 10 ms sleep plus a looper idle, so about 5 s at least before
        // giving up; each idle runs whatever was posted to the main looper meanwhile.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            pause(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static void idle() {
        // Unlike waitFor, this moves the looper's clock 100 ms ahead, so tasks delayed by up to
        // that much also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps the shown control that carries this text. */
    static boolean tap(View view, String text) {
        // Searches depth first and returns the matching view's click result, so a match with no
        // click listener reports false and the search goes on to the later siblings.
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Five bands from -15 to +15 dB and three presets, as on a device (Robolectric's has no presets). */
    @Implements(Equalizer.class)
    public static class BandEqualizer extends ShadowEqualizer {
        static final String[] PRESETS = {"Normal", "Classical", "Rock"};

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // duplicate() reads the request without moving the caller's buffer, and native order
            // matches how effect parameters are packed: the int at offset 0 is the parameter id,
            // the int at 4 is its band or preset index.
            ByteBuffer in = parameter.duplicate().order(ByteOrder.nativeOrder());
            ByteBuffer out = ByteBuffer.allocate(32).order(ByteOrder.nativeOrder());
            switch (in.getInt(0)) {
                case Equalizer.PARAM_NUM_BANDS:
                    out.putShort((short) 5);
                    break;
                case Equalizer.PARAM_LEVEL_RANGE:
                    out.putShort((short) -1500).putShort((short) 1500);
                    break;
                case Equalizer.PARAM_BAND_LEVEL:
                case Equalizer.PARAM_CURRENT_PRESET:
                    out.putShort((short) 0);
                    break;
                case Equalizer.PARAM_CENTER_FREQ:
                    // Center frequencies are in milliHertz and quadruple per band: band 0 gives
                    // 60000 (60 Hz), band 1 gives 240000, and band 4 gives 60000 << 8 = 15360000
                    // (15.36 kHz).
                    out.putInt(60000 << (2 * in.getInt(4)));
                    break;
                case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                    out.putShort((short) PRESETS.length);
                    break;
                case Equalizer.PARAM_GET_PRESET_NAME:
                    // The zero byte ends the name when it is read back, and 32 bytes leave room
                    // for names of up to 31 bytes.
                    out.put(PRESETS[in.getInt(4)].getBytes(StandardCharsets.ISO_8859_1)).put((byte) 0);
                    break;
                default:
                    return Optional.empty();
            }
            out.flip();
            return Optional.of(out);
        }
    }

    /** Keeps the last 16-bit sample written (Robolectric's track drops them unseen). */
    @Implements(AudioTrack.class)
    public static class PlayedTrack extends ShadowAudioTrack {
        /**
         * volatile because the thread playing audio writes it while the test thread polls it in
         * waitFor.
         */
        static volatile short lastSample;

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            if (size > 0) {
                // Only the first sample of each write is kept; with the steady microphone every
                // sample is LOUD anyway.
                lastSample = data[offset];
            }
            return size;
        }
    }

    /** As on a device, setting the ringtone needs the write-settings permission. */
    @Implements(RingtoneManager.class)
    public static class GuardedRingtones {

        @Implementation
        protected static void setActualDefaultRingtoneUri(Context context, int type, Uri uri) {
            if (!Settings.System.canWrite(context)) {
                throw new SecurityException("Writing settings requires WRITE_SETTINGS");
            }
            // The URI is stored in string form, so a null URI is saved as "null".
            Settings.System.putString(context.getContentResolver(), Settings.System.RINGTONE, String.valueOf(uri));
        }
    }
}
