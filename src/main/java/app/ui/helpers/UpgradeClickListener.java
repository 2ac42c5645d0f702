package app.ui.helpers;

import android.view.View;

import com.google.oboe.samples.liveEffect.AudioFrameworkActivity;

/**
 * Asks the premium helper to buy premium. Only a completed purchase closes the sheet and drops it, which unlocks
 * what it guards; otherwise the sheet stays.
 */
public final class UpgradeClickListener implements View.OnClickListener {

    public final AudioFrameworkActivity activity;

    public UpgradeClickListener(AudioFrameworkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (com.zipoapps.premiumhelper.e_2.f().purchase(activity)) {
            activity.upgradeSheet.dismiss();
            activity.upgradeSheet = null;
        }
    }
}
