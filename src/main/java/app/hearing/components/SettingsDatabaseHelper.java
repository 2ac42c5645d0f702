/*
 * Opens the settings SQLite database, creating one table on first open with a name, volume, preset
 * position and five band progress columns.
 */
package app.hearing.components;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The sound amplifier's saved settings: table "settings".
 */
public class SettingsDatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "sound_amplifier_settings.db";
    /**
     * onCreate runs only when the database file does not exist yet; raising this number calls
     * onUpgrade instead.
     */
    public static final int DATABASE_VERSION = 1;

    public SettingsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, setting_name TEXT, "
                + "volume_level INTEGER, preset_position INTEGER, first_equalizer_band_progress INTEGER, "
                + "second_equalizer_band_progress INTEGER, third_equalizer_band_progress INTEGER, "
                + "fourth_equalizer_band_progress INTEGER, fifth_equalizer_band_progress INTEGER)");
    }

    /**
     * With this empty, a version bump leaves the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
