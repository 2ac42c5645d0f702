package app.ui.helpers;

import android.widget.CompoundButton;

import com.google.oboe.samples.liveEffect.AudioFrameworkActivity;

/**
 * Enables or disables the bound equalizer; a later session takes the switch's state when it binds.
 */
public final class EqualizerSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final AudioFrameworkActivity activity;

    public EqualizerSwitchListener(AudioFrameworkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (activity.equalizer != null) {
            activity.equalizer.setEnabled(isChecked);
        }
    }
}
