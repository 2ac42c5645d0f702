package app.ui.helpers;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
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

    private static final String[] BAND_COLUMNS = {"first_band_level", "second_band_level", "third_band_level",
            "fourth_band_level", "fifth_band_level"};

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
        ContentValues values = new ContentValues();
        values.put("title", ((EditText) dialogView.findViewById(R.id.nameEditText)).getText().toString());
        values.put("microphone_position", activity.microphonePosition);
        values.put("volume", ((SeekBar) activity.findViewById(R.id.seekbar_boost)).getProgress());
        values.put("loudness_gain", activity.loudnessGain);
        values.put("balance", 5);
        values.put("preset_position", activity.currentPreset);
        for (int band = 0; band < BAND_COLUMNS.length; band++) {
            values.put(BAND_COLUMNS[band], band < activity.bandCount ? ((SeekBar) activity.findViewById(band)).getProgress() : 0);
        }
        SQLiteDatabase db = new SettingsDatabaseHelper(activity).getWritableDatabase();
        db.insert("audio_settings", null, values);
        db.close();
        dialog.dismiss();
        activity.new LoadSavedSettingsTask().execute();
    }
}
