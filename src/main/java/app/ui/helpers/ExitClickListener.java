/*
 * Dismisses the activity's upgrade sheet on click, reading the field at click time, so
 * upgradeSheet must be set by then.
 */
package app.ui.helpers;

import android.view.View;

import com.google.oboe.samples.liveEffect.AudioFrameworkActivity;

/**
 * Closes the upgrade sheet.
 */
public final class ExitClickListener implements View.OnClickListener {

    public final AudioFrameworkActivity activity;

    public ExitClickListener(AudioFrameworkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.upgradeSheet.dismiss();
    }
}
