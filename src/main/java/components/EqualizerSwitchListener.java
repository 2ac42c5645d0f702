/*
 * Makes the activity's equalizer follow the switch, enabled or disabled. When there is no
 * equalizer yet, flipping the switch leaves the audio as it is.
 */
package components;

import android.widget.CompoundButton;

import hearingaid.app.MainActivity;

public final class EqualizerSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;

    public EqualizerSwitchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (activity.equalizer != null) {
            activity.equalizer.setEnabled(isChecked);
        }
    }
}
