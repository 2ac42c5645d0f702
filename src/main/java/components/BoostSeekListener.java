/*
 * Copies the boost bar's progress into the activity's loudness gain. While listening, it
 * broadcasts that gain to the service. A non-premium user who reaches the bar's maximum is shown
 * the upgrade sheet.
 */
package components;

import android.content.Intent;
import android.widget.SeekBar;

import hearingaid.app.MainActivity;

public final class BoostSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity activity;
    public final SeekBar boostBar;

    public BoostSeekListener(MainActivity activity, SeekBar boostBar) {
        this.activity = activity;
        this.boostBar = boostBar;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Stored even when not listening, because CreateClickListener saves this field with a
        // setting.
        activity.loudnessGain = progress;
        // When not listening, nothing is sent, so the service only hears gains set during a
        // session.
        if (activity.isListening) {
            Intent intent = new Intent();
            intent.setAction("ACTION_SET_LOUDNESS_GAIN");
            intent.putExtra("loudnessGain", progress);
            activity.sendBroadcast(intent);
        }

        // A free user who reaches the free maximum is offered the upgrade
        if (!activity.premiumUnlocked && progress >= boostBar.getMax() && activity.upgradeSheet != null) {
            // This fires on every progress change at the maximum, including ones made in code.
            activity.upgradeSheet.show();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
