/*
 * Forwards the noise reduction switch state to the service as an ACTION_SET_NOISE_REDUCTION_STATUS
 * broadcast, limited to this app's package.
 */
package app.ui.helpers;

import android.content.Intent;
import android.widget.CompoundButton;

import com.google.oboe.samples.liveEffect.AudioFrameworkActivity;

/**
 * Turns the service's noise reduction on or off while listening.
 */
public final class NoiseSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final AudioFrameworkActivity activity;

    public NoiseSwitchListener(AudioFrameworkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unlike the strength bar, nothing is stored on the activity here, so a change made while
        // not listening is not sent anywhere.
        if (activity.isListening) {
            Intent intent = new Intent("ACTION_SET_NOISE_REDUCTION_STATUS");
            intent.setPackage(activity.getPackageName());
            intent.putExtra("isChecked", isChecked);
            activity.sendBroadcast(intent);
        }
    }
}
