/*
 * Starts the purchase flow when the upgrade button is tapped. ProductDetailsCallback calls the
 * same launchBillingFlow once product details arrive.
 */
package components;

import android.view.View;

import hearingaid.app.MainActivity;

public final class UpgradeClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public UpgradeClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MainActivity.launchBillingFlow(activity);
    }
}
