/*
 * Saves the current screen as a named setting when the dialog's create button is tapped. It
 * collects the name, microphone, volume bar, loudness gain, balance bar, preset and the progress
 * of every band bar, and inserts them as one row. It then reloads the saved list and closes the
 * dialog.
 */
package components;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.earcare.apps.hearingaid.R;

import app.ui.helpers.SettingsDatabaseHelper;
import hearingaid.app.MainActivity;

public final class CreateClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final View dialogView;
    public final Dialog dialog;

    public CreateClickListener(MainActivity activity, View dialogView, Dialog dialog) {
        this.activity = activity;
        this.dialogView = dialogView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The bars carry the ids 0 to bandCount - 1
        int[] bandLevels = new int[activity.bandCount];
        for (int band = 0; band < bandLevels.length; band++) {
            // Bar progress is stored, not the band level, so a band at level -500 with minLevel
            // -1500 is saved as 1000.
            bandLevels[band] = ((SeekBar) activity.findViewById(band)).getProgress();
        }
        new SettingsDatabaseHelper(activity).insert(((EditText) dialogView.findViewById(R.id.nameEditText)).getText().toString(),
                activity.microphonePosition, ((SeekBar) activity.findViewById(R.id.seekbar_volume)).getProgress(),
                activity.loudnessGain, ((SeekBar) activity.findViewById(R.id.seekbar_balance)).getProgress(),
                activity.presetPosition, bandLevels);
        // The reload runs after the insert, so the new row is part of the list it loads.
        activity.new LoadSettingsTask().execute();
        // The dialog closes only after the row is written.
        dialog.dismiss();
    }
}
