package app.ui.helpers;

import android.media.AudioManager;
import android.widget.SeekBar;

import com.google.oboe.samples.liveEffect.AudioFrameworkActivity;

/**
 * Up to the stream maximum the bar is the music volume; each step past it adds 1 dB (100 mB) of loudness gain,
 * which goes to the service while listening.
 */
public final class BoostSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final AudioFrameworkActivity activity;

    public BoostSeekBarListener(AudioFrameworkActivity activity, SeekBar seekBar) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        int volume = Math.min(progress, activity.maxVolume);
        activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        activity.loudnessGain = (progress - volume) * 100;
        activity.sendLoudnessGain();
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
