/*
 * Opens audio_settings.db through SQLiteOpenHelper, creating the audio_settings table the first
 * time the database is opened at version 1. insert adds one row per call, spreading the band
 * levels over five fixed columns.
 */
package app.ui.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved settings database: one table, audio_settings, one row per named setting.
 */
public final class SettingsDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Band column names in band order; insert walks this array, so its length fixes how many
     * levels a row can hold.
     */
    private static final String[] BAND_COLUMNS = {"first_band_level", "second_band_level", "third_band_level",
            "fourth_band_level", "fifth_band_level"};

    public SettingsDatabaseHelper(Context context) {
        // Version 1 with no cursor factory; onCreate runs only when the database file does not
        // exist yet.
        super(context, "audio_settings.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no key or unique constraint, so saving the same title twice adds a second row.
        db.execSQL("CREATE TABLE audio_settings (title TEXT, microphone_position INTEGER, volume INTEGER, "
                + "loudness_gain INTEGER, balance INTEGER, preset_position INTEGER, first_band_level INTEGER, "
                + "second_band_level INTEGER, third_band_level INTEGER, fourth_band_level INTEGER, fifth_band_level INTEGER)");
    }

    /** Stores one named setting; the table holds five band levels, 0 where bandLevels has none. */
    public void insert(String title, int microphonePosition, int volume, int loudnessGain, int balance, int presetPosition,
                       int[] bandLevels) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("microphone_position", microphonePosition);
        values.put("volume", volume);
        values.put("loudness_gain", loudnessGain);
        values.put("balance", balance);
        values.put("preset_position", presetPosition);
        for (int band = 0; band < BAND_COLUMNS.length; band++) {
            // A longer array is cut to its first five levels; for example, seven levels store only
            // indexes 0 to 4.
            values.put(BAND_COLUMNS[band], band < bandLevels.length ? bandLevels[band] : 0);
        }
        // Each insert opens the writable database and closes it again after its single row.
        SQLiteDatabase db = getWritableDatabase();
        db.insert("audio_settings", null, values);
        db.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
