package app.ui.helpers;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.earcare.apps.hearingaid.R;
import com.google.oboe.samples.liveEffect.AudioFrameworkActivity;

/**
 * Stores the current setting under the typed name: microphone, boost bar, loudness gain, centred balance, preset
 * and the first five band bars (0 where there is no such band), then reloads the list.
 */
public final class CreateSettingListener implements View.OnClickListener {

    public final AudioFrameworkActivity activity;
    public final View dialogView;
    public final Dialog dialog;

    public CreateSettingListener(AudioFrameworkActivity activity, View dialogView, Dialog dialog) {
        this.activity = activity;
        this.dialogView = dialogView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        int[] bandLevels = new int[activity.bandCount];
        for (int band = 0; band < bandLevels.length; band++) {
            bandLevels[band] = ((SeekBar) activity.findViewById(band)).getProgress();
        }
        new SettingsDatabaseHelper(activity).insert(((EditText) dialogView.findViewById(R.id.nameEditText)).getText().toString(),
                activity.microphonePosition, ((SeekBar) activity.findViewById(R.id.seekbar_boost)).getProgress(),
                activity.loudnessGain, 5, activity.currentPreset, bandLevels);
        dialog.dismiss();
        activity.new LoadSavedSettingsTask().execute();
    }
}
