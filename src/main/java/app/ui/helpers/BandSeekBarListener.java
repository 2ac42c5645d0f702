/*
 * Bound to one band, with the lowest level captured when the bar was built, so each move sets that
 * band without reading the range again.
 */
package app.ui.helpers;

import android.widget.SeekBar;

import com.google.oboe.samples.liveEffect.AudioFrameworkActivity;

/**
 * Sets one equalizer band to the bar's level: progress counts up from the lowest level.
 */
public final class BandSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final AudioFrameworkActivity activity;
    public final short band;
    public final short lower;

    public BandSeekBarListener(AudioFrameworkActivity activity, short band, short lower) {
        this.activity = activity;
        this.band = band;
        this.lower = lower;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // With no equalizer bound, the move changes only the bar.
        if (activity.equalizer != null) {
            activity.equalizer.setBandLevel(band, (short) (progress + lower));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
