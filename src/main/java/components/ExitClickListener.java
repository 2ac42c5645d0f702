/*
 * Closes the activity's upgrade sheet when its exit button is tapped. The sheet must exist,
 * because it is not checked for null here.
 */
package components;

import android.view.View;

import hearingaid.app.MainActivity;

public final class ExitClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ExitClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.upgradeSheet.dismiss();
    }
}
