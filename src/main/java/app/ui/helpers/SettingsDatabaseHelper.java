package app.ui.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved settings database: one table, audio_settings, one row per named setting.
 */
public final class SettingsDatabaseHelper extends SQLiteOpenHelper {

    public SettingsDatabaseHelper(Context context) {
        super(context, "audio_settings.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE audio_settings (title TEXT, microphone_position INTEGER, volume INTEGER, "
                + "loudness_gain INTEGER, balance INTEGER, preset_position INTEGER, first_band_level INTEGER, "
                + "second_band_level INTEGER, third_band_level INTEGER, fourth_band_level INTEGER, fifth_band_level INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
