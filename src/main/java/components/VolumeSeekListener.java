/*
 * Sets the music stream volume directly from the bar's progress. Flags of 0 mean the system volume
 * panel is not shown.
 */
package components;

import android.media.AudioManager;
import android.widget.SeekBar;

import hearingaid.app.MainActivity;

public final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity activity;

    public VolumeSeekListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs on every change, including changes made in code with fromUser false.
        activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
