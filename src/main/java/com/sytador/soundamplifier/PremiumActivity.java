/*
 * Plays microphone input back through the music stream with an equalizer on the output, records
 * clips to files, and stores named sets of slider positions in an SQLite "settings" table.
 * onCreate builds the AudioRecord/AudioTrack pair, their effects and one slider per equalizer
 * band. onListen starts or stops the playback thread, and startRecorder starts or stops a
 * recording and then asks for its name. The context menu deletes, renames, shares or sets
 * recordings as ringtone, and RecordingsLoadTask and SettingsLoadTask rebuild the two lists after
 * each change. Helper classes receive this activity and work through its public fields, so those
 * fields must be set in onCreate before any other method runs.
 */
package com.sytador.soundamplifier;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.NoiseSuppressor;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import app.hearing.components.RecordingThread;
import app.hearing.components.RecordingTimer;
import app.hearing.components.RecordingScanThread;
import app.hearing.components.StreamingRunnable;
import app.hearing.components.ReviewFlowListener;
import app.hearing.components.RecordingsAdapter;
import app.hearing.components.RecordingItemClickListener;
import app.hearing.components.SettingItemClickListener;
import app.hearing.components.SettingItem;
import app.hearing.components.SettingsDatabaseHelper;
import app.hearing.components.SettingsAdapter;
import audio.amplifier.app.BandSeekBar;
import app.hearing.components.EqualizerSwitchListener;
import app.hearing.components.BassBoostSwitchListener;
import app.hearing.components.VolumeSeekBarListener;
import app.hearing.components.BottomNavListener;
import app.hearing.components.PresetSpinnerAdapter;
import app.hearing.components.PresetSelectedListener;
import app.hearing.components.BandSeekBarListener;
import app.hearing.components.StartupThread;
import app.hearing.components.VisualizerCaptureListener;

import com.earcare.apps.hearingaid.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.skyfishjy.library.RippleBackground;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import review.InAppReviewClient;
import review.InAppReviewService;

public class PremiumActivity extends AppCompatActivity {
    /**
     * Public constant that is not read anywhere in this class.
     */
    public static final int defaultPosition = 0;
    public AudioManager audioManager;
    public VisualizerView visualizerView;
    public Visualizer visualizer;
    public Equalizer equalizer;
    public LoudnessEnhancer loudnessEnhancer;
    public AudioRecord audioRecord;
    public AudioTrack audioTrack;
    /**
     * The value 44100 is only a starting value; onCreate overwrites it with the device's output
     * rate before any audio object is built.
     */
    public int sampleRate = 44100;
    /**
     * Fixed block of 1024 16-bit mono samples. Because the field is final, every holder of this
     * activity sees the same array.
     */
    public final short[] audioBuffer = new short[1024];
    /**
     * onListen creates a new thread on each start and drops the reference on stop; it never joins
     * the thread.
     */
    public Thread streamThread = null;
    /**
     * Set to true only after the recorder and track are started, and cleared on stop and in
     * onDestroy; onListen uses it to decide which way to toggle.
     */
    public boolean isStreaming = false;
    public MediaRecorder mediaRecorder;
    public MediaPlayer mediaPlayer;
    /**
     * Holds the same list object the recordings adapter is built on, so a context-menu position
     * indexes the name shown at that row.
     */
    public List<String> recordingNames;
    public ArrayAdapter<String> recordingsAdapter;
    public List<SettingItem> settingsList;
    /**
     * Elapsed recording time fields; startRecorder resets all three to 0 when a recording stops.
     */
    public int hours = 0, minutes = 0, seconds = 0;
    /**
     * Saved as-is into each new settings row by onSaveSettings; nothing in this class changes it
     * from 0.
     */
    public int presetPosition = 0;
    public CountDownTimer recordingTimer;
    public InAppReviewClient reviewManager;
    /**
     * Carries the MediaStore row from a set-as-ringtone attempt; it is cleared to null once the
     * ringtone is set.
     */
    public Uri ringtoneUri;
    public String ringtonePath;

    /**
     * Static so it can be called with any instance. It re-reads all rows through loadSettings,
     * then deletes them by name one at a time. Each deleteSetting call shows its own toast and
     * starts its own SettingsLoadTask, so 3 saved settings give 3 per-item toasts, the final toast
     * and 4 reloads. Rows sharing a name all go on the first delete, and the later deletes for
     * that name match nothing.
     */
    public static void clearAllSettings(PremiumActivity activity) {
        for (SettingItem item : activity.loadSettings()) {
            activity.deleteSetting(item);
        }
        Toast.makeText(activity.getApplicationContext(), "All Settings deleted successfully.", Toast.LENGTH_LONG).show();
        // An inner-class task needs an enclosing instance, which the activity.new syntax supplies
        // from this static context.
        activity.new SettingsLoadTask().execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Makes the hardware volume keys adjust the music stream, which is the stream the
        // AudioTrack and the volume slider use.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_premium);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Normal mode keeps the output on the media route rather than the call route.
        audioManager.setMode(AudioManager.MODE_NORMAL);

        int sampleRate;
        // AudioManager.getProperty for the native output rate exists only from API 17, and it
        // returns a decimal string or null. Both the old-API case and the null case fall back to
        // 44100.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            String sampleRateStr = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            if (sampleRateStr != null) {
                sampleRate = Integer.parseInt(sampleRateStr);
            } else {
                sampleRate = 44100;
            }
        } else {
            sampleRate = 44100;
        }
        // The local variable shadows the field, so the result is copied over here. The record,
        // track and buffer-size calls below use the local value.
        this.sampleRate = sampleRate;

        ListView recordingsList = findViewById(R.id.list_recordings);
        recordingsList.setEmptyView(findViewById(R.id.emptyview_recordings));

        ListView settingsListView = findViewById(R.id.list_settings);
        settingsListView.setEmptyView(findViewById(R.id.emptyview_settings));

        ((SeekBar) findViewById(R.id.seekbar_volume)).setProgressDrawable(ContextCompat.getDrawable(PremiumActivity.this, R.drawable.ronasoft_progress_volume));
        ((SeekBar) findViewById(R.id.seekbar_volume)).setThumb(ContextCompat.getDrawable(PremiumActivity.this, R.drawable.selector_volume));
        ((SeekBar) findViewById(R.id.seekbar_volume)).setBackgroundDrawable(ContextCompat.getDrawable(PremiumActivity.this, R.drawable.ronasoft_background));
        ((SeekBar) findViewById(R.id.seekbar_volume)).setBackgroundColor(ContextCompat.getColor(PremiumActivity.this, R.color.deepAshColor));
        ((SwitchCompat) findViewById(R.id.switch_equalizer)).setOnCheckedChangeListener(new EqualizerSwitchListener(PremiumActivity.this));
        ((SwitchCompat) findViewById(R.id.switch_bass_boost)).setOnCheckedChangeListener(new BassBoostSwitchListener(PremiumActivity.this));

        ((SeekBar) findViewById(R.id.seekbar_volume)).setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        ((SeekBar) findViewById(R.id.seekbar_volume)).setOnSeekBarChangeListener(new VolumeSeekBarListener(PremiumActivity.this));
        ((SeekBar) findViewById(R.id.seekbar_volume)).setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Long-pressing a recording row opens menu_recordings, which onContextItemSelected
        // handles.
        registerForContextMenu(findViewById(R.id.list_recordings));

        ((BottomNavigationView) findViewById(R.id.navBar)).setOnNavigationItemSelectedListener(new BottomNavListener(PremiumActivity.this));
        ((BottomNavigationView) findViewById(R.id.navBar)).setSelectedItemId(R.id.options);

        Typeface headerTypeface = Typeface.createFromAsset(getAssets(), "metropolis_bold.ttf");
        ((TextView) findViewById(R.id.text_preset)).setTypeface(headerTypeface);
        ((TextView) findViewById(R.id.text_prompt)).setTypeface(headerTypeface);
        Typeface titleTypeface = Typeface.createFromAsset(getAssets(), "orbitron_black.ttf");
        ((TextView) findViewById(R.id.text_settings)).setTypeface(titleTypeface);
        ((SwitchCompat) findViewById(R.id.switch_bass_boost)).setTypeface(titleTypeface);
        ((SwitchCompat) findViewById(R.id.switch_equalizer)).setTypeface(titleTypeface);
        ((TextView) findViewById(R.id.volumeHeader)).setTypeface(titleTypeface);

        // The smallest buffer AudioRecord accepts for this rate in mono 16-bit PCM. Using the
        // minimum keeps microphone latency low.
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
        // Each effect is attached to the recorder's session and kept only in a local variable. The
        // create methods can return null on some devices; the resulting NullPointerException, or
        // an IllegalStateException, stops any later effects from being attached and is otherwise
        // ignored.
        try {
            if (NoiseSuppressor.isAvailable()) {
                NoiseSuppressor noiseSuppressor = NoiseSuppressor.create(audioRecord.getAudioSessionId());
                noiseSuppressor.setEnabled(true);
            }
            if (AutomaticGainControl.isAvailable()) {
                AutomaticGainControl automaticGainControl = AutomaticGainControl.create(audioRecord.getAudioSessionId());
                automaticGainControl.setEnabled(true);
            }
            if (AcousticEchoCanceler.isAvailable()) {
                AcousticEchoCanceler acousticEchoCanceler = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
                acousticEchoCanceler.setEnabled(true);
            }
        } catch (NullPointerException | IllegalStateException ignored) {
        }

        // Streaming-mode track with the same rate and mono 16-bit format as the recorder, so
        // samples read from the microphone can be written to it unchanged.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);

        visualizerView = findViewById(R.id.visualizerView);
        // Constructing a Visualizer can throw, for example without audio-record permission. In
        // that case the field stays null, which onListen and onDestroy check before using it.
        try {
            visualizer = new Visualizer(audioTrack.getAudioSessionId());
            // Index 1 of the capture-size range is the largest size the device allows.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            // The two booleans ask for waveform data and no FFT data, delivered at the highest
            // capture rate the device supports.
            visualizer.setDataCaptureListener(new VisualizerCaptureListener(PremiumActivity.this), Visualizer.getMaxCaptureRate(), true, false);
            // Left off until onListen starts streaming.
            visualizer.setEnabled(false);
        } catch (Exception ignored) {
        }

        // Priority 0 on the track's session, so the equalizer shapes what is played back, not what
        // is recorded.
        equalizer = new Equalizer(0, audioTrack.getAudioSessionId());
        equalizer.setEnabled(true);

        List<String> presetNames = new ArrayList<>();
        // Spinner entries follow the device's preset order, so a spinner position is also a preset
        // index.
        for (short i = 0; i < equalizer.getNumberOfPresets(); i++) {
            presetNames.add(equalizer.getPresetName(i));
        }

        ArrayAdapter<String> presetAdapter = new PresetSpinnerAdapter(PremiumActivity.this, PremiumActivity.this, android.R.layout.simple_spinner_item, presetNames);
        presetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner presetSpinner = findViewById(R.id.spinner_preset);
        presetSpinner.setAdapter(presetAdapter);
        presetSpinner.setOnItemSelectedListener(new PresetSelectedListener(PremiumActivity.this));

        LinearLayout equalizerLayout = findViewById(R.id.layout_equalizer);
        // Band levels are in millibels; the sliders below are shifted so that this minimum maps to
        // progress 0.
        short minLevel = equalizer.getBandLevelRange()[0];
        short maxLevel = equalizer.getBandLevelRange()[1];

        // The equalizer has one column per band. Each column gets an equal share of the row's
        // width (width 0, weight 1). Inside a column, the slider's weight of 10 out of a sum of 10
        // gives it all the height the label does not need.
        for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
            LinearLayout seekbarLayout = new LinearLayout(this);
            seekbarLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            seekbarLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            seekbarLayout.setOrientation(LinearLayout.VERTICAL);
            seekbarLayout.setWeightSum(10.0f);

            BandSeekBar seekBar = new BandSeekBar(this);
            // The band index doubles as the view id; saved settings read the bands back by it.
            seekBar.setId(i);
            seekBar.setProgressDrawable(ContextCompat.getDrawable(PremiumActivity.this, R.drawable.ronasoft_progress_volume));
            seekBar.setThumb(ContextCompat.getDrawable(PremiumActivity.this, R.drawable.selector_volume));
            seekBar.setBackgroundDrawable(ContextCompat.getDrawable(PremiumActivity.this, R.drawable.ronasoft_background));
            seekBar.setBackgroundColor(ContextCompat.getColor(PremiumActivity.this, R.color.deepAshColor));
            seekBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 10.0f));
            // A SeekBar cannot go below 0, so the slider is offset by minLevel. With a range of
            // -1500..1500 the maximum is 3000, and a flat band at 0 mB shows progress 1500.
            seekBar.setMax(maxLevel - minLevel);
            seekBar.setProgress(equalizer.getBandLevel(i) - minLevel);
            seekBar.setOnSeekBarChangeListener(new BandSeekBarListener(PremiumActivity.this, i));

            TextView frequencyText = new TextView(this);
            frequencyText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            frequencyText.setGravity(Gravity.CENTER);
            frequencyText.setPadding(0, 0, 0, 5);
            // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz; for example 60000
            // becomes "60".
            int frequency = equalizer.getCenterFreq(i) / 1000;
            String frequencyStr = frequency + "";
            if (frequency >= 1000) {
                // From 1 kHz up, the label shows kHz with one decimal from integer division. 3600
                // Hz gives 3 and 600/100 = 6, so "3.6k"; 14000 Hz gives "14.0k", which the next
                // step shortens to "14k".
                frequencyStr = frequency / 1000 + "." + frequency % 1000 / 100 + "k";
            }
            if (frequencyStr.equals("14.0k")) {
                frequencyStr = "14k";
            }
            frequencyText.setText(frequencyStr);
            frequencyText.setTextAppearance(PremiumActivity.this, android.R.style.TextAppearance_Medium);
            frequencyText.setTextColor(getResources().getColor(android.R.color.white));
            frequencyText.setTypeface(Typeface.createFromAsset(getAssets(), "sf_pro_text_semibold.ttf"));
            frequencyText.setAllCaps(false);
            frequencyText.setTextSize(21.0f);

            seekbarLayout.addView(seekBar);
            seekbarLayout.addView(frequencyText);
            equalizerLayout.addView(seekbarLayout);
        }

        ((SwitchCompat) findViewById(R.id.switch_equalizer)).setChecked(false);

        // StartupThread is started here and again before every load task.
        new StartupThread(PremiumActivity.this).start();

        // Both lists are also loaded in onResume, which follows onCreate, so on first launch each
        // loader runs twice. Under AsyncTask's default serial executor these tasks run one after
        // another.
        new RecordingsLoadTask().execute();
        new SettingsLoadTask().execute();

        Context context = getApplicationContext();
        if (context == null) {
            context = PremiumActivity.this;
        }

        // If the application context were null, the activity itself is used as the context for the
        // review service.
        reviewManager = new InAppReviewClient(new InAppReviewService(context));
        reviewManager.requestReviewFlow().addListener(new ReviewFlowListener(PremiumActivity.this));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Writes 1 under the pro_key preference on every creation of this screen.
        prefs.edit().putInt(PremiumActivity.this.getString(R.string.pro_key), 1).apply();
    }

    /**
     * Hooked to a view's click in the layout. Recordings are deleted only when the OK button is
     * pressed.
     */
    public void onDeleteAll(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setMessage(PremiumActivity.this.getString(R.string.delete_all_recordings_message));
        builder.setPositiveButton(PremiumActivity.this.getString(R.string.ok_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteAllRecordings();
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(PremiumActivity.this.getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Hooked to a view's click in the layout. clearAllSettings runs only on OK.
     */
    public void onDeleteAllSettings(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setMessage(PremiumActivity.this.getString(R.string.delete_all_settings_message));
        builder.setPositiveButton(PremiumActivity.this.getString(R.string.ok_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                clearAllSettings(PremiumActivity.this);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(PremiumActivity.this.getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Toggles on isStreaming. Stopping halts the microphone, pauses the track, disables the
     * visualizer and equalizer, resets the UI and unchecks both effect switches; unchecking can
     * fire those switches' listeners. Starting does the reverse and launches a new
     * StreamingRunnable thread.
     */
    public void onListen(View view) {
        if (isStreaming) {
            // The track is paused rather than stopped or released, so a later start resumes the
            // same track, its session and its effects.
            audioRecord.stop();
            audioTrack.pause();
            isStreaming = false;
            if (visualizer != null) {
                visualizer.setEnabled(false);
            }
            equalizer.setEnabled(false);
            ((ImageButton) findViewById(R.id.button_mode)).setImageResource(R.mipmap.ic_play);
            ((RippleBackground) findViewById(R.id.content)).stopRippleAnimation();
            ((TextView) findViewById(R.id.text_prompt)).setText(PremiumActivity.this.getString(R.string.text_not_streaming));
            ((SwitchCompat) findViewById(R.id.switch_equalizer)).setChecked(false);
            ((SwitchCompat) findViewById(R.id.switch_bass_boost)).setChecked(false);
            try {
                streamThread = null;
            } catch (UnsupportedOperationException ignored) {
                streamThread = null;
            }
        } else {
            // The recorder and track are started and isStreaming is set before the thread starts,
            // so the new thread begins with both devices running and the flag already true.
            audioRecord.startRecording();
            audioTrack.play();
            isStreaming = true;
            if (visualizer != null) {
                visualizer.setEnabled(true);
            }
            equalizer.setEnabled(true);
            ((ImageButton) findViewById(R.id.button_mode)).setImageResource(R.mipmap.ic_pause);
            ((RippleBackground) findViewById(R.id.content)).startRippleAnimation();
            ((TextView) findViewById(R.id.text_prompt)).setText(PremiumActivity.this.getString(R.string.text_streaming));
            streamThread = new Thread(new StreamingRunnable(PremiumActivity.this));
            streamThread.start();
        }
    }

    /**
     * The dialog has cancelable set to false, so it closes only through its buttons. Saving
     * inserts a new row each time, even when a row with the same name already exists.
     */
    public void onSaveSettings(View view) {
        final View dialogView = LayoutInflater.from(PremiumActivity.this).inflate(R.layout.item_save, null, false);
        ((EditText) dialogView.findViewById(R.id.edit_title)).setTypeface(Typeface.createFromAsset(getAssets(), "inter_semibold.ttf"));
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setView(dialogView);
        DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // An empty title adds no row; the field is given focus instead.
                if (TextUtils.isEmpty(((EditText) dialogView.findViewById(R.id.edit_title)).getText().toString())) {
                    dialogView.findViewById(R.id.edit_title).requestFocus();
                    return;
                }
                String settingName = ((EditText) dialogView.findViewById(R.id.edit_title)).getText().toString().trim();
                SQLiteDatabase db = null;
                try {
                    db = new SettingsDatabaseHelper(PremiumActivity.this).getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("setting_name", settingName);
                    values.put("volume_level", ((SeekBar) findViewById(R.id.seekbar_volume)).getProgress());
                    values.put("preset_position", presetPosition);
                    // Slider views take their band index as id in onCreate, so ids 0 to 4 read
                    // bands 1 to 5. On a device with fewer than five bands, the missing lookup
                    // returns null. The exception that follows lands in the catch, which shows the
                    // failure toast.
                    values.put("first_equalizer_band_progress", ((SeekBar) findViewById(0)).getProgress());
                    values.put("second_equalizer_band_progress", ((SeekBar) findViewById(1)).getProgress());
                    values.put("third_equalizer_band_progress", ((SeekBar) findViewById(2)).getProgress());
                    values.put("fourth_equalizer_band_progress", ((SeekBar) findViewById(3)).getProgress());
                    values.put("fifth_equalizer_band_progress", ((SeekBar) findViewById(4)).getProgress());
                    // insert reports failure through its return value rather than by throwing, so
                    // the success path continues whatever insert returns.
                    db.insert("settings", null, values);
                    new SettingsLoadTask().execute();
                } catch (Exception ignored) {
                    Toast.makeText(PremiumActivity.this.getApplicationContext(), "Settings could not be saved.", Toast.LENGTH_LONG).show();
                    return;
                } finally {
                    // The finally block closes the database on both the success and failure paths,
                    // including the early return from the catch.
                    if (db != null) {
                        db.close();
                    }
                }
                Toast.makeText(PremiumActivity.this.getApplicationContext(), "Settings saved successfully.", Toast.LENGTH_LONG).show();
                new SettingsLoadTask().execute();
                new SettingsLoadTask().execute();
                dialogInterface.dismiss();
            }
        };
        builder.setPositiveButton("SAVE", saveListener);
        builder.setNegativeButton(PremiumActivity.this.getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Acts as a toggle: a non-null mediaRecorder means a recording is running. The start branch
     * does not assign mediaRecorder itself, so the next press takes the stop branch only once
     * RecordingThread or other code has set it.
     */
    public void startRecorder(View view) {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException ignored) {
                // stopped before any audio arrived: the file holds no recording
            }
            // Stops the on-screen timer; the elapsed fields and the label are reset to zero right
            // after.
            recordingTimer.cancel();
            hours = minutes = seconds = 0;
            ((TextView) findViewById(R.id.text_time)).setText("00:00:00");
            ((ImageButton) findViewById(R.id.recorder_button_record)).setImageResource(R.mipmap.ic_record);
            final View dialogView = LayoutInflater.from(PremiumActivity.this).inflate(R.layout.item_save, null, false);
            ((EditText) dialogView.findViewById(R.id.edit_title)).setTypeface(Typeface.createFromAsset(getAssets(), "inter_semibold.ttf"));
            ((EditText) dialogView.findViewById(R.id.edit_title)).setHint("Enter Audio Title...");
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setView(dialogView);
            DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // An empty title shows a toast and keeps the temporary file; nothing is
                    // renamed.
                    if (TextUtils.isEmpty(((EditText) dialogView.findViewById(R.id.edit_title)).getText().toString())) {
                        Toast.makeText(getApplicationContext(), "Enter Recording Title!", Toast.LENGTH_LONG).show();
                        dialogView.findViewById(R.id.edit_title).requestFocus();
                    } else {
                        // The fresh recording is stored as "audio.mp3" until it gets its title.
                        if (new File(getRecordingsDirectory(), "/audio.mp3").renameTo(new File(getRecordingsDirectory(),
                                "/" + ((EditText) dialogView.findViewById(R.id.edit_title)).getText().toString() + ".mp3"))) {
                            // The title is added to the adapter only if the rename succeeds. A
                            // reload task runs in every non-empty case, so the list is rebuilt
                            // from disk either way.
                            recordingsAdapter.add(((EditText) dialogView.findViewById(R.id.edit_title)).getText().toString());
                            Toast.makeText(getApplicationContext(), "Recording saved successfully.", Toast.LENGTH_LONG).show();
                            recordingsAdapter.notifyDataSetChanged();
                        }
                        dialogInterface.dismiss();
                        new RecordingsLoadTask().execute();
                    }
                }
            };
            builder.setPositiveButton("SAVE", saveListener);
            builder.setNegativeButton(PremiumActivity.this.getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Cancel deletes the temporary file on a background thread. The toast is
                    // posted back with runOnUiThread because a Toast must be shown from a thread
                    // with a Looper.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                File file = new File(getRecordingsDirectory().getAbsolutePath() + "/audio.mp3");
                                if (file.exists() && file.delete()) {
                                    runOnUiThread(() -> Toast.makeText(PremiumActivity.this.getApplicationContext(), "File deleted successfully.", Toast.LENGTH_LONG).show());
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }.start();
                    dialogInterface.dismiss();
                }
            });
            builder.setCancelable(false);
            builder.show();
            // show() does not wait for the user, so the recorder is released and the fields are
            // cleared at once. The dialog's buttons then act only on the file on disk.
            mediaRecorder.release();
            mediaRecorder = null;
            recordingTimer = null;
        } else {
            // Playback of an earlier recording is stopped before recording starts.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            new RecordingThread(PremiumActivity.this).start();
            // The field is typed as CountDownTimer, so the stop branch can cancel this timer
            // through it.
            recordingTimer = new RecordingTimer(PremiumActivity.this, 1000000000L, 1100L);
            ((ImageButton) findViewById(R.id.recorder_button_record)).setImageResource(R.mipmap.ic_stop);
            Toast.makeText(PremiumActivity.this, "Recording audio...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Deletes every row whose setting_name equals the item's name. The success toast and the
     * reload run even if the delete failed and its exception was ignored.
     */
    public void deleteSetting(SettingItem item) {
        SQLiteDatabase db = null;
        try {
            db = new SettingsDatabaseHelper(this).getWritableDatabase();
            db.delete("settings", "setting_name=?", new String[]{item.name});
            // The database is closed here and again in finally; closing an already closed
            // SQLiteDatabase has no effect.
            db.close();
        } catch (Exception ignored) {
        } finally {
            if (db != null) {
                db.close();
            }
        }
        Toast.makeText(getApplicationContext(), "Settings deleted successfully.", Toast.LENGTH_LONG).show();
        new SettingsLoadTask().execute();
    }

    // Back presses are ignored on this screen.
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        // Builds the long-press menu for the recordings list from menu_recordings.
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        PremiumActivity.this.getMenuInflater().inflate(R.menu.menu_recordings, contextMenu);
    }

    /**
     * All menu actions run inside one try block, so any failure is silently ignored.
     * menuInfo.position is the long-pressed row and indexes recordingNames, which is also the
     * adapter's backing list.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        super.onContextItemSelected(menuItem);
        final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        try {
            switch (menuItem.getItemId()) {
                case R.id.delete:
                    // Confirmation is offered only when at least one recording is listed.
                    if (!recordingsAdapter.isEmpty()) {
                        AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(PremiumActivity.this, R.style.AlertDialogTheme);
                        deleteBuilder.setMessage(PremiumActivity.this.getString(R.string.delete_recording_message));
                        deleteBuilder.setPositiveButton(PremiumActivity.this.getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The file is looked up by its listed name plus ".mp3". The
                                // adapter entry is removed only after the delete succeeds;
                                // otherwise the dialog just closes.
                                if (new File(getRecordingsDirectory().getAbsolutePath() + "/" + recordingNames.get(menuInfo.position) + ".mp3").exists()) {
                                    if (new File(getRecordingsDirectory().getAbsolutePath() + "/" + recordingNames.get(menuInfo.position) + ".mp3").delete()) {
                                        recordingsAdapter.remove(recordingNames.get(menuInfo.position));
                                        recordingsAdapter.notifyDataSetChanged();
                                        new RecordingsLoadTask().execute();
                                        Toast.makeText(getApplicationContext(), PremiumActivity.this.getString(R.string.recording_deleted_successfully_message), Toast.LENGTH_LONG).show();
                                        dialogInterface.dismiss();
                                    }
                                }
                            }
                        });
                        deleteBuilder.setNegativeButton(PremiumActivity.this.getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        deleteBuilder.show();
                    }
                    break;
                case R.id.delete_all:
                    // Deletes every recording without asking first, unlike the dialog-guarded
                    // button handler.
                    deleteAllRecordings();
                    break;
                case R.id.rename:
                    final View dialogView = PremiumActivity.this.getLayoutInflater().inflate(R.layout.item_rename, null, false);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(PremiumActivity.this, R.style.AlertDialogTheme);
                    builder.setView(dialogView);
                    ((EditText) dialogView.findViewById(R.id.titleInput)).setTypeface(Typeface.createFromAsset(getAssets(), "inter_semibold.ttf"));
                    builder.setPositiveButton(PremiumActivity.this.getString(R.string.rename_label), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // On empty input, the same builder is shown again. A View can have
                            // only one parent, so the inflated layout is first detached from the
                            // dialog that is closing.
                            if (((EditText) dialogView.findViewById(R.id.titleInput)).getText().toString().isEmpty()) {
                                Toast.makeText(getApplicationContext(), "Enter New Audio Title!", Toast.LENGTH_LONG).show();
                                dialogView.findViewById(R.id.titleInput).requestFocus();
                                ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                                builder.show();
                            } else {
                                File originalFile = new File(getRecordingsDirectory(), "/" + recordingNames.get(menuInfo.position) + ".mp3");
                                // Strips ".mp3", ".wav" and the bare text "3gp" wherever they
                                // appear, then appends ".mp3". For example, "talk.wav" becomes
                                // "talk.mp3".
                                File newFile = new File(getRecordingsDirectory(), "/"
                                        + ((EditText) dialogView.findViewById(R.id.titleInput)).getText().toString()
                                                .replace(".mp3", "")
                                                .replace(".wav", "")
                                                .replace("3gp", "")
                                        + ".mp3");
                                if (originalFile.renameTo(newFile)) {
                                    recordingsAdapter.remove(recordingNames.get(menuInfo.position));
                                    // This entry strips only ".mp3", but the reload below rebuilds
                                    // the list from the files on disk.
                                    recordingsAdapter.add(((EditText) dialogView.findViewById(R.id.titleInput)).getText().toString().replace(".mp3", ""));
                                    recordingsAdapter.notifyDataSetChanged();
                                    new RecordingsLoadTask().execute();
                                    Toast.makeText(getApplicationContext(), "Renamed successfully.", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                    builder.setNegativeButton(PremiumActivity.this.getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.show();
                    break;
                // Registers the recording in MediaStore as a ringtone and then tries to make it
                // the default ringtone.
                case R.id.set_as_ringtone:
                    String ringtoneTitle = recordingNames.get(menuInfo.position);
                    ringtonePath = getRecordingsDirectory().getAbsolutePath() + "/" + ringtoneTitle + ".mp3";
                    ContentValues ringtoneValues = new ContentValues();
                    ringtoneValues.put(MediaStore.MediaColumns.DATA, new File(ringtonePath).getAbsolutePath());
                    ringtoneValues.put(MediaStore.MediaColumns.TITLE, ringtoneTitle);
                    ringtoneValues.put(MediaStore.MediaColumns.DATA, ringtonePath);
                    ringtoneValues.put(MediaStore.MediaColumns.SIZE, new File(ringtonePath).length());
                    ringtoneValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    ringtoneValues.put(MediaStore.Audio.Media.ARTIST, "You");
                    ringtoneValues.put(MediaStore.Audio.Media.DURATION, 230);
                    ringtoneValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    ringtoneValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    ringtoneValues.put(MediaStore.Audio.Media.IS_ALARM, false);
                    ringtoneValues.put(MediaStore.Audio.Media.IS_MUSIC, true);
                    try {
                        // Removes an earlier MediaStore row for the same path, using whatever
                        // ringtoneUri still holds from a previous attempt. Any exception here,
                        // including one from a null uri, is ignored.
                        getContentResolver().delete(ringtoneUri, MediaStore.MediaColumns.DATA + "=?",
                                new String[]{ringtonePath});
                    } catch (Exception ignored) {
                    }
                    // getContentUriForPath picks the external or internal audio table depending on
                    // whether the path lies on external storage.
                    ringtoneUri = MediaStore.Audio.Media.getContentUriForPath(ringtonePath);
                    ringtoneUri = getContentResolver().insert(ringtoneUri, ringtoneValues);
                    try {
                        // Changing the default ringtone needs write-settings permission and throws
                        // when it is missing. On success the case breaks here, inside the try.
                        RingtoneManager.setActualDefaultRingtoneUri(PremiumActivity.this, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
                        Toast.makeText(getApplicationContext(), getString(R.string.ringtone_set_successfully_message), Toast.LENGTH_LONG).show();
                        ringtoneUri = null;
                        break;
                    } catch (Exception e) {
                        // From API 23 the user must grant write-settings in system settings. If it
                        // is not granted, that settings page opens for this package and the case
                        // ends.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(PremiumActivity.this)) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                            break;
                        }
                    }
                    // If the ringtone could not be set for another reason, the recording is offered for sharing.
                case R.id.share:
                    // Builds a share chooser for the long-pressed recording.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("audio/*");
                    // The authority string must match the FileProvider declared in the manifest,
                    // or getUriForFile throws and the catch below ignores it.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(PremiumActivity.this, "com.earcare.apps.hearingaid.fileprovider", new File(getRecordingsDirectory(), recordingNames.get(menuInfo.position) + ".mp3")));
                    // Gives the receiving app read access to the content URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, "Share Audio"));
                    break;
                default:
                    break;
            }
        } catch (Exception ignored) {
        }
        // The super call runs once at the top and again here; the value returned is the second
        // call's result.
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Resyncs the volume slider with the music stream's volume on every key press. Hardware volume
     * keys control that stream, so the slider follows them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ((SeekBar) findViewById(R.id.seekbar_volume)).setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Key up resyncs again, so the slider also shows a change applied while the key was being
     * handled.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        ((SeekBar) findViewById(R.id.seekbar_volume)).setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Reloads both lists each time the screen comes back, picking up files or rows changed while
     * it was hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        new RecordingsLoadTask().execute();
        new SettingsLoadTask().execute();
    }

    // Ends the stream thread and frees the microphone, the track and their effects.
    @Override
    public void onDestroy() {
        // Cleared first so that code polling the flag sees streaming as over before the audio
        // objects are released.
        isStreaming = false;
        audioRecord.release();
        audioTrack.release();
        equalizer.release();
        if (visualizer != null) {
            visualizer.release();
        }
        // The loudness enhancer and recorder fields can be null here, so each is checked before
        // release.
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        super.onDestroy();
    }

    /**
     * Always removes the list's head, so the loop depends on recordingsAdapter.remove also
     * shortening recordingNames, the same list. The success toast is shown no matter how many
     * files were actually deleted.
     */
    public void deleteAllRecordings() {
        while (!recordingsAdapter.isEmpty()) {
            try {
                if (new File(getRecordingsDirectory().getAbsolutePath() + "/" + recordingNames.get(0) + ".mp3").exists()) {
                    if (new File(getRecordingsDirectory().getAbsolutePath() + "/" + recordingNames.get(0) + ".mp3").delete()) {
                        recordingsAdapter.remove(recordingNames.get(0));
                        continue;
                    }
                }
                // A missing file, or one that cannot be deleted, leaves the list too, so the loop ends.
                recordingsAdapter.remove(recordingNames.get(0));
            } catch (Exception ignored) {
            }
        }
        Toast.makeText(getApplicationContext(), getString(R.string.recording_deleted_successfully_message), Toast.LENGTH_LONG).show();
        new RecordingsLoadTask().execute();
    }

    /**
     * Reads every settings row, in the order the query returns them, into a new list. The list is
     * stored in the field and returned. If the open or query throws, the rows read so far,
     * possibly none, are kept. This method is called on both background and UI threads.
     */
    public final ArrayList<SettingItem> loadSettings() {
        ArrayList<SettingItem> settingsList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = new SettingsDatabaseHelper(getApplicationContext()).getReadableDatabase();
            cursor = db.query("settings", new String[]{"_id", "setting_name", "volume_level", "preset_position", "first_equalizer_band_progress", "second_equalizer_band_progress", "third_equalizer_band_progress", "fourth_equalizer_band_progress", "fifth_equalizer_band_progress"}, null, null, null, null, null);
            int nameIndex = cursor.getColumnIndex("setting_name");
            int volumeLevelIndex = cursor.getColumnIndex("volume_level");
            int presetPositionIndex = cursor.getColumnIndex("preset_position");
            int band1Index = cursor.getColumnIndex("first_equalizer_band_progress");
            int band2Index = cursor.getColumnIndex("second_equalizer_band_progress");
            int band3Index = cursor.getColumnIndex("third_equalizer_band_progress");
            int band4Index = cursor.getColumnIndex("fourth_equalizer_band_progress");
            int band5Index = cursor.getColumnIndex("fifth_equalizer_band_progress");
            while (cursor.moveToNext()) {
                String name = cursor.getString(nameIndex);
                int volumeLevel = cursor.getInt(volumeLevelIndex);
                int presetPosition = cursor.getInt(presetPositionIndex);
                // Band progress values are read as short, matching what SettingItem takes.
                short band1Level = cursor.getShort(band1Index);
                short band2Level = cursor.getShort(band2Index);
                short band3Level = cursor.getShort(band3Index);
                short band4Level = cursor.getShort(band4Index);
                short band5Level = cursor.getShort(band5Index);
                settingsList.add(new SettingItem(name, volumeLevel, presetPosition, band1Level, band2Level, band3Level, band4Level, band5Level));
            }
            cursor.close();
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        this.settingsList = settingsList;
        return settingsList;
    }

    /**
     * From API 19, the app-specific external "SoundMagnifier" folder is used; getExternalFilesDir
     * creates it if needed and it needs no storage permission. On older versions, a folder of the
     * same name under the public external storage root is used. This method only builds the path
     * and does not create the folder.
     */
    public final File getRecordingsDirectory() {
        File recordingsDirectory;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            recordingsDirectory = new File(String.valueOf(PremiumActivity.this.getExternalFilesDir("SoundMagnifier")));
        } else {
            recordingsDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SoundMagnifier");
        }
        return recordingsDirectory;
    }

    /**
     * Rebuilds the recordings list. A background step gathers names into a fresh list, and the
     * UI-thread step installs that list as both recordingNames and the adapter's data.
     */
    public class RecordingsLoadTask extends AsyncTask<Void, Void, Object> {

        public RecordingsLoadTask() {
        }

        @Override
        public void onPreExecute() {
            new StartupThread(PremiumActivity.this).start();
        }

        @Override
        public Object doInBackground(Void... voids) {
            List<String> recordingList = new ArrayList<>();
            // The list is handed to a RecordingScanThread and returned at once, without joining
            // that thread, so its contents when onPostExecute runs depend on that thread's
            // progress.
            new RecordingScanThread(PremiumActivity.this, getRecordingsDirectory(), recordingList).start();
            // Handed to the UI thread, so the shown list and the names the menu reads stay one list.
            return recordingList;
        }

        @Override
        public void onPostExecute(Object recordings) {
            // Both fields switch to the new list together, so menu positions and displayed rows
            // keep referring to the same entries.
            recordingNames = (List<String>) recordings;
            recordingsAdapter = new RecordingsAdapter(RecordingsLoadTask.this, getApplicationContext(), 0, (List<String>) recordings);
            ((ListView) findViewById(R.id.list_recordings)).setAdapter(recordingsAdapter);
            ((ListView) findViewById(R.id.list_recordings)).setEmptyView(findViewById(R.id.emptyview_recordings));
            ((ListView) findViewById(R.id.list_recordings)).setOnItemClickListener(new RecordingItemClickListener(RecordingsLoadTask.this));
        }
    }

    /**
     * Rebuilds the saved-settings list. Rows are read in the background, then read again on the UI
     * thread for the adapter.
     */
    public class SettingsLoadTask extends AsyncTask<Void, Void, Object> {

        public SettingsLoadTask() {
        }

        @Override
        public void onPreExecute() {
            new StartupThread(PremiumActivity.this).start();
        }

        @Override
        public Object doInBackground(Void... voids) {
            settingsList = loadSettings();
            // onPostExecute does not use this return value.
            return recordingNames;
        }

        @Override
        public void onPostExecute(Object recordings) {
            ListView settingsListView = findViewById(R.id.list_settings);
            // Queries the table a second time on the UI thread; this result, not the background
            // read, fills the adapter.
            settingsListView.setAdapter(new SettingsAdapter(getApplicationContext(), loadSettings()));
            ((ListView) findViewById(R.id.list_settings)).setOnItemClickListener(new SettingItemClickListener(SettingsLoadTask.this));
        }
    }
}
