package components;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.earcare.apps.hearingaid.R;

import app.ui.helpers.SettingsDatabaseHelper;
import hearingaid.app.MainActivity;

public final class CreateClickListener implements View.OnClickListener {
    static final String[] BAND_COLUMNS = {"first_band_level", "second_band_level", "third_band_level", "fourth_band_level", "fifth_band_level"};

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
        ContentValues values = new ContentValues();
        values.put("title", ((EditText) dialogView.findViewById(R.id.nameEditText)).getText().toString());
        values.put("microphone_position", activity.microphonePosition);
        values.put("volume", ((SeekBar) activity.findViewById(R.id.seekbar_volume)).getProgress());
        values.put("loudness_gain", activity.loudnessGain);
        values.put("balance", ((SeekBar) activity.findViewById(R.id.seekbar_balance)).getProgress());
        values.put("preset_position", activity.presetPosition);
        // The table holds five bands; the bars carry the ids 0 to bandCount - 1
        for (int band = 0; band < Math.min(activity.bandCount, BAND_COLUMNS.length); band++) {
            values.put(BAND_COLUMNS[band], ((SeekBar) activity.findViewById(band)).getProgress());
        }
        SQLiteDatabase db = new SettingsDatabaseHelper(activity).getWritableDatabase();
        db.insert("audio_settings", null, values);
        db.close();
        activity.new LoadSettingsTask().execute();
        dialog.dismiss();
    }
}
