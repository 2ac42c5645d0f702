/*
 * Lets Robolectric tests build Equalizer and Visualizer objects that answer like a device's audio
 * effects. The equalizer shadow reads each parameter buffer in native byte order, with the id in
 * the first int and an optional index in the second. It answers the ids it knows itself and hands
 * the rest to ShadowEqualizer. A preset write becomes one band-level write per band before it is
 * passed on, and the visualizer shadow returns fixed capture limits.
 */
package testing;

import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowVisualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/** A device's equalizer and visualizer for the screens' tests and the start. */
public final class DeviceEffects {

    /**
     * Bottom of the band level range in millibels; the top, 1500, is written inline at
     * PARAM_LEVEL_RANGE.
     */
    public static final int LOWEST_LEVEL = -1500;

    /** Robolectric's equalizer has 5 bands and no presets; this one has 3 presets that set every band to 300 * preset. */
    @Implements(Equalizer.class)
    public static class EqualizerShadow extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // duplicate() leaves the caller's position and byte order untouched while this copy is
            // set to native order.
            ByteBuffer p = parameter.duplicate().order(ByteOrder.nativeOrder());
            // Parameters of 8 or more bytes carry a band or preset index, so band 2 gives a center
            // frequency of 60000 * 3 = 180000 milliHertz.
            int arg = p.limit() >= 8 ? p.getInt(4) : 0;
            switch (p.getInt(0)) {
                case Equalizer.PARAM_LEVEL_RANGE: return Optional.of(shorts((short) LOWEST_LEVEL, (short) 1500));
                case Equalizer.PARAM_BAND_LEVEL: return Optional.of(shorts((short) 0));
                case Equalizer.PARAM_CENTER_FREQ: return Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(0, 60000 * (arg + 1)));
                case Equalizer.PARAM_GET_NUM_OF_PRESETS: return Optional.of(shorts((short) 3));
                // An index of 1 gives "Preset 1", and the NUL byte ends the name.
                case Equalizer.PARAM_GET_PRESET_NAME: return Optional.of(ByteBuffer.wrap(("Preset " + arg + "\0").getBytes(StandardCharsets.ISO_8859_1)));
                default: return super.getDefaultParameter(parameter);
            }
        }

        @Implementation
        @Override
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            ByteBuffer p = ByteBuffer.wrap(param).order(ByteOrder.nativeOrder());
            if (p.getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
                short preset = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0);
                for (int band = 0; band < 5; band++) {
                    // Uses the same 8-byte layout that getDefaultParameter reads, with the id at
                    // offset 0 and the band at 4; preset 2 writes 600 to each band.
                    byte[] bandParam = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putInt(Equalizer.PARAM_BAND_LEVEL).putInt(band).array();
                    super.native_setParameter(8, bandParam, 2, shorts((short) (300 * preset)).array());
                }
            }
            return super.native_setParameter(psize, param, vsize, value);
        }

        private static ByteBuffer shorts(short... values) {
            ByteBuffer b = ByteBuffer.allocate(2 * values.length).order(ByteOrder.nativeOrder());
            for (short v : values) {
                b.putShort(v);
            }
            // Rewinds so the answer is read from its first short.
            return (ByteBuffer) b.rewind();
        }
    }

    /** Robolectric's visualizer leaves the static capture limits native (null and 0). */
    @Implements(Visualizer.class)
    public static class VisualizerShadow extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }
    }
}
