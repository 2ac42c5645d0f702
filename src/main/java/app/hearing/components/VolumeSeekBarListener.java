/*
 * Maps the volume bar straight onto the music stream's volume index on every progress change,
 * including changes made in code.
 */
package app.hearing.components;

import android.media.AudioManager;
import android.widget.SeekBar;

import com.sytador.soundamplifier.PremiumActivity;

public class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final PremiumActivity activity;

    public VolumeSeekBarListener(PremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Flags 0 means no system volume panel or sound comes with the change.
        activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
