/*
 * Stores each noise reduction bar position on the activity, where the next start can pick it up.
 * While the activity is listening, it also broadcasts the value to this app's package as
 * ACTION_SET_NOISE_REDUCTION_STRENGTH.
 */
package app.ui.helpers;

import android.content.Intent;
import android.widget.SeekBar;

import com.google.oboe.samples.liveEffect.AudioFrameworkActivity;

/**
 * Keeps the noise reduction strength (0 to 20) for the next start and sends it to the service while listening.
 */
public final class NoiseSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final AudioFrameworkActivity activity;

    public NoiseSeekBarListener(AudioFrameworkActivity activity, SeekBar seekBar) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // The value is stored before the broadcast, so the extra always carries the bar's current
        // position.
        activity.noiseReductionStrength = progress;
        if (activity.isListening) {
            Intent intent = new Intent("ACTION_SET_NOISE_REDUCTION_STRENGTH");
            // setPackage limits delivery to receivers inside this app's package.
            intent.setPackage(activity.getPackageName());
            intent.putExtra("noiseReductionStrength", activity.noiseReductionStrength);
            activity.sendBroadcast(intent);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
