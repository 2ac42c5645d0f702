/*
 * Turns a loudness enhancer on the activity's audio track session on and off from a switch, and
 * keeps it in the activity for later toggles.
 */
package app.hearing.components;

import android.media.audiofx.LoudnessEnhancer;
import android.widget.CompoundButton;

import com.sytador.soundamplifier.PremiumActivity;

/**
 * Bass boost: a loudness enhancer on the track, on while the switch is on.
 */
public class BassBoostSwitchListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Target gain in millibels, so 1000 is +10 dB.
     */
    public static final int GAIN_MB = 1000;
    public final PremiumActivity activity;

    public BassBoostSwitchListener(PremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any runtime failure while creating or configuring the enhancer unchecks the switch,
        // which calls this listener again with false.
        try {
            if (isChecked) {
                // Created only on the first check and reused after that; unchecking only disables
                // it.
                if (activity.loudnessEnhancer == null) {
                    activity.loudnessEnhancer = new LoudnessEnhancer(activity.audioTrack.getAudioSessionId());
                }
                activity.loudnessEnhancer.setTargetGain(GAIN_MB);
                activity.loudnessEnhancer.setEnabled(true);
            } else if (activity.loudnessEnhancer != null) {
                activity.loudnessEnhancer.setEnabled(false);
            }
        } catch (RuntimeException e) {
            // the device has no loudness enhancer
            buttonView.setChecked(false);
        }
    }
}
