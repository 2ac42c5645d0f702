/*
 * Runs a screen that starts and stops AudioService through a start intent and package-scoped
 * broadcasts, and builds a new Visualizer and Equalizer each time the service broadcasts an audio
 * session id. The first session with a working Equalizer builds one vertical seek bar per band,
 * using the band index as the view id. Later code finds those bars by that id to read or set band
 * levels. Listening and recording state live in isListening and isRecording, which
 * releaseAudioEffects and stopRecording clear before they send stop broadcasts. Saved settings are
 * read from SQLite on a background task and shown in a horizontal list. Saving a new one is
 * allowed only after the band bars exist.
 */
package com.google.oboe.samples.liveEffect;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.helpers.BandSeekBarListener;
import app.ui.helpers.BandTouchListener;
import app.ui.helpers.BoostSeekBarListener;
import app.ui.helpers.BoostSwitchListener;
import app.ui.helpers.CancelDialogListener;
import app.ui.helpers.CreateSettingListener;
import app.ui.helpers.EqualizerSwitchListener;
import app.ui.helpers.ExitClickListener;
import app.ui.helpers.FeatureItem;
import app.ui.helpers.FeatureListAdapter;
import app.ui.helpers.MicrophoneItem;
import app.ui.helpers.NoiseSeekBarListener;
import app.ui.helpers.NoiseSwitchListener;
import app.ui.helpers.PermissionResultListener;
import app.ui.helpers.PermissionRequester;
import app.ui.helpers.PresetItem;
import app.ui.helpers.RecordClickListener;
import app.ui.helpers.RecordingTimerTask;
import app.ui.helpers.SavedSetting;
import app.ui.helpers.SettingsDatabaseHelper;
import app.ui.helpers.UpgradeClickListener;
import app.ui.helpers.WaveformCaptureListener;

import permission.ForegroundPermissionListener;

import com.earcare.apps.hearingaid.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.switchmaterial.SwitchMaterial;

import hearingaid.app.AudioService;
import hearingaid.app.VisualizerView;

import java.util.ArrayList;
import java.util.List;

import logging.ErrorLogger;

/**
 * Screen that drives AudioService. The service reports its audio session by
 * broadcast, and this activity binds a Visualizer and an Equalizer to that session and mirrors
 * their state in its views.
 */
public class AudioFrameworkActivity extends BaseActivity implements SettingsAdapter.Listener, PresetAdapter.Listener {

    /**
     * Index selected at start in the microphone list and, through currentPreset, the preset index
     * used until the user picks another.
     */
    public static final int DEFAULT_POSITION = 0;

    /**
     * Set from each session broadcast; stays 0 until the first one arrives.
     */
    public int audioSessionId;

    /**
     * Index into microphoneOptions, sent to the service as the microphonePosition extra when
     * listening starts.
     */
    public int microphonePosition = 0;
    /**
     * Set true by startListening and cleared first in releaseAudioEffects. It gates
     * sendLoudnessGain, onRecordClicked and the release path.
     */
    public boolean isListening;
    public boolean isRecording;

    /**
     * Replaced by the Equalizer's own band count when the band bars are built; 5 only until then.
     */
    public int bandCount = 5;
    /**
     * Preset index reapplied to every later Equalizer session, before the bar positions are copied
     * back onto it.
     */
    public int currentPreset = DEFAULT_POSITION;
    /**
     * Kept here even while not listening, so the latest value reaches the service as an extra of
     * the next start intent.
     */
    public int loudnessGain = 7;
    /**
     * Sent as the noiseReductionStrength extra of the start intent.
     */
    public double noiseReductionStrength = 0;

    public Button recordButton;
    /**
     * Parts of the elapsed recording time, all reset to zero by stopRecording.
     */
    public int recordingSeconds = 0;
    public int recordingMinutes = 0;
    public int recordingHours = 0;

    public AudioManager audioManager;
    /**
     * Maximum of STREAM_MUSIC, read in onCreate; the boost bar's range and its midpoint are
     * derived from it.
     */
    public int maxVolume;
    /**
     * Both volumes are fixed at 1 in the constructor and passed unchanged as the leftVolume and
     * rightVolume extras.
     */
    public final float leftVolume;
    public final float rightVolume;

    /**
     * Posts recordingTimerTask. It is kept in a field so stopRecording and a new session can
     * remove the pending post.
     */
    public Handler handler;
    public RecordingTimerTask recordingTimerTask;

    public AudioSessionReceiver audioSessionReceiver;
    /**
     * True until the first Equalizer session has built the band bars. It gates the save dialog and
     * decides whether a session builds bars or reapplies their values.
     */
    public boolean bandViewsPending = true;
    /**
     * A saved setting opened before the band bars exist. The first session applies it once it has built them.
     */
    public Runnable pendingSetting;
    /**
     * Both effects are released and recreated for every session broadcast, and releaseAudioEffects
     * sets them to null.
     */
    public Visualizer visualizer;
    public Equalizer equalizer;
    /**
     * Non-null only on API 23 and later, where onCreate registers it; onDestroy unregisters it
     * only then.
     */
    public AudioDeviceCallback deviceCallback;
    /**
     * Built once in onCreate and reused each time onResume registers the receiver.
     */
    public IntentFilter intentFilter;

    public VisualizerView visualizerView;
    public ArrayList<MicrophoneItem> microphoneOptions;
    public MicrophoneAdapter microphoneAdapter;
    public PresetAdapter presetAdapter;
    public ArrayList<PresetItem> presets;
    public RecyclerView savedSettingsList;
    public List<SavedSetting> savedSettings;
    /**
     * Null until LoadSavedSettingsTask finishes on the main thread.
     */
    public SettingsAdapter savedSettingsAdapter = null;

    /**
     * True when the equalizer label's text equals "Equalizer", ignoring case; it picks the
     * typeface of the upgrade sheet title.
     */
    public boolean isEnglishLocale;
    /**
     * Built only on the branch in onCreate that creates it; otherwise it stays null.
     */
    public BottomSheetDialog upgradeSheet = null;

    /**
     * The final volumes must be assigned here; the other assignments repeat the field defaults.
     */
    public AudioFrameworkActivity() {
        leftVolume = 1;
        rightVolume = 1;
        audioSessionId = 0;
        isListening = false;
        isRecording = false;
        visualizer = null;
        equalizer = null;
        presetAdapter = null;
        intentFilter = null;
        microphoneOptions = null;
        presets = null;
        microphoneAdapter = null;
        savedSettingsList = null;
        upgradeSheet = null;
    }

    /**
     * Handles "ACTION_AUDIO_SESSION" broadcasts and is registered only between onResume and
     * onPause. For each broadcast it tears down the previous Visualizer and Equalizer and attaches
     * new ones to the reported session. It then either builds the band bars, the first time, or
     * restores the existing bar positions onto the new Equalizer.
     */
    public final class AudioSessionReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Any other action that matches the filter is ignored here.
            if (intent.getAction() != null && intent.getAction().equals("ACTION_AUDIO_SESSION")) {
                // 0 is used when the extra is absent.
                audioSessionId = intent.getIntExtra("audioSessionId", 0);

                // The old effect is released before the new one is made. Release errors are only
                // logged, and creating the new one is still attempted.
                if (visualizer != null) {
                    try {
                        visualizer.setEnabled(false);
                        visualizer.release();
                    } catch (Exception re) {
                        ErrorLogger.logError(re, "Failed to disable Visualizer");
                    }
                }
                try {
                    visualizer = new Visualizer(audioSessionId);
                } catch (Exception re) {
                    ErrorLogger.logError(re, "Failed to init Visualizer");
                    // On failure the waveform view is hidden and the rest of the Visualizer setup
                    // below is skipped.
                    visualizer = null;
                    visualizerView.setVisibility(View.GONE);
                }

                if (null != visualizer) {
                    visualizerView.setVisibility(View.VISIBLE); //Show visualizer if visualizer is available
                    // A Visualizer's capture size can only be changed while it is disabled, so it
                    // is switched off here and enabled again once it is configured.
                    visualizer.setEnabled(false);
                    // getCaptureSizeRange returns the minimum and maximum sizes; index 1 is the
                    // largest.
                    visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]); //Setting visualizer's capture to higher threshold
                    // The last two flags request waveform data only, with no FFT, delivered to
                    // WaveformCaptureListener.
                    visualizer.setDataCaptureListener(new WaveformCaptureListener(AudioFrameworkActivity.this),
                            Visualizer.getMaxCaptureRate(),
                            true,
                            false); //Waveform capture at the maximum rate
                    visualizer.setEnabled(true);
                }
                if (equalizer != null) {
                    try {
                        equalizer.setEnabled(false);
                        equalizer.release();
                    } catch (Exception re) {
                        ErrorLogger.logError(re, "Failed to disable Equalizer");
                    }
                }
                try {
                    // Priority 0 on the new session. A failure leaves equalizer null and skips all
                    // band work below.
                    equalizer = new Equalizer(0, audioSessionId);
                } catch (Exception re) {
                    ErrorLogger.logError(re, "Failed to init Equalizer");
                    equalizer = null;
                }
                if (null != equalizer) {
                    // Follows the equalizer switch, so a switched-off state carries over to each
                    // new session.
                    equalizer.setEnabled(((SwitchMaterial) findViewById(R.id.switch_equalizer)).isChecked());
                    // True only for the first successful session, which builds the preset list and
                    // band bars; after that only values are reapplied to the existing bars.
                    if (bandViewsPending) {
                        //More initialization for frequency seek bars and presets
                        LinearLayout linearEq = findViewById(R.id.layout_frequency_bands);
                        // Clears earlier children so the bars are not added twice.
                        linearEq.removeAllViews();
                        presets = new ArrayList<>();
                        short i = 0;
                        // One PresetItem per Equalizer preset, in preset index order, so a list
                        // position equals the index applyPreset passes to usePreset.
                        while (i < equalizer.getNumberOfPresets()) {
                            presets.add(new PresetItem(equalizer.getPresetName(i)));
                            i = (short) (i + 1);
                        }
                        presets.get(0).selected = true; //Select first preset by default
                        presetAdapter = new PresetAdapter(AudioFrameworkActivity.this, presets, AudioFrameworkActivity.this);
                        RecyclerView presetsRecyclerView = findViewById(R.id.presetsRecyclerView);
                        presetsRecyclerView.setLayoutManager(new LinearLayoutManager(AudioFrameworkActivity.this, RecyclerView.HORIZONTAL, false));
                        presetsRecyclerView.setAdapter(presetAdapter); //Set preset adapter
                        presetAdapter.notifyDataSetChanged();

                        // The band level range is in millibels. Bars run from 0 to upper minus
                        // lower, and progress is level minus lower. With a range of -1500 to 1500
                        // the bar maximum is 3000, and a level of 0 shows as 1500.
                        short lower = equalizer.getBandLevelRange()[0];
                        short upper = equalizer.getBandLevelRange()[1];
                        bandCount = equalizer.getNumberOfBands();
                        short band = 0;
                        while (band < equalizer.getNumberOfBands()) {
                            LinearLayout linearLayout = new LinearLayout(AudioFrameworkActivity.this);
                            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
                            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayout.setWeightSum(10.0f);
                            SeekBar seekBar = new SeekBar(AudioFrameworkActivity.this);
                            // The view id equals the band index, which is how applyPreset and the
                            // reapply branch find each bar with findViewById.
                            seekBar.setId(band);
                            seekBar.setProgressDrawable(ContextCompat.getDrawable(AudioFrameworkActivity.this, R.drawable.ronasoft_progress));
                            seekBar.setThumb(ContextCompat.getDrawable(AudioFrameworkActivity.this, R.drawable.thumb_vertical));
                            seekBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 9.0f));
                            seekBar.setMax(upper - lower);
                            seekBar.setProgress(equalizer.getBandLevel(band) - lower);
                            seekBar.setOnTouchListener(new BandTouchListener(AudioFrameworkActivity.this));
                            seekBar.setSplitTrack(false);

                            //=========Initialize seekbar listeners for frequency bands
                            seekBar.setOnSeekBarChangeListener(new BandSeekBarListener(AudioFrameworkActivity.this, band, lower));

                            //=========Add frequency band label
                            TextView freqTextView = new TextView(AudioFrameworkActivity.this);
                            freqTextView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                            freqTextView.setPadding(0, 0, 0, 5);
                            freqTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                            // getCenterFreq is in milliHertz, so dividing by 1000 gives Hz. For
                            // example, 60000 becomes 60.0 Hz and shows as "60". 3600000 becomes
                            // 3600 Hz, which is at least 1000, so it is divided again and shows as
                            // "3.6k"; 14000000 shows as "14k".
                            double frequency = equalizer.getCenterFreq(band) / 1000.0d;
                            String label = String.format("%.1f", frequency < 1000.0d ? frequency : frequency / 1000.0d);
                            // String.format uses the default locale, so the decimal mark may be a
                            // comma. Both ".0" and ",0" are stripped to drop a zero decimal before
                            // "k" is added for kHz values.
                            freqTextView.setText(label.replace(".0", "").replace(",0", "") + (frequency >= 1000.0d ? "k" : ""));
                            freqTextView.setTextAppearance(AudioFrameworkActivity.this, android.R.style.TextAppearance_Small);
                            freqTextView.setTextColor(getResources().getColor(R.color.brandColor));
                            freqTextView.setTypeface(Typeface.createFromAsset(getAssets(), "nunito_bold.ttf"));
                            freqTextView.setAllCaps(false);
                            linearLayout.addView(seekBar);
                            linearLayout.addView(freqTextView);
                            linearEq.addView(linearLayout);
                            band = (short) (band + 1);
                        }
                        // Cleared only after all bars exist; then any saved setting opened earlier
                        // is applied to them.
                        bandViewsPending = false;
                        if (pendingSetting != null) pendingSetting.run();
                    } else if (equalizer != null) {
                        try {
                            // On later sessions the preset is applied first, then each band is
                            // overwritten with its bar position plus lower, so manual bar changes
                            // carry over to the new session. Any exception is swallowed, leaving
                            // the Equalizer partly set.
                            equalizer.usePreset((short) currentPreset);
                            short lower = equalizer.getBandLevelRange()[0];
                            for (int i = 0; i < equalizer.getNumberOfBands(); i++) {
                                SeekBar seekBar = findViewById(i);
                                equalizer.setBandLevel((short) i, (short) (seekBar.getProgress() + lower));
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                // If a recording is active when a new session arrives, the timer is restarted. Old
                // posts are removed first so only one chain of ticks runs, and the first new tick
                // comes 1000 ms later.
                if (isRecording) {
                    if (handler != null) handler.removeCallbacks(recordingTimerTask);
                    handler = new Handler();
                    recordingTimerTask = new RecordingTimerTask(AudioFrameworkActivity.this);
                    handler.postDelayed(recordingTimerTask, 1000);
                    recordButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(AudioFrameworkActivity.this, R.mipmap.round_stop_white), null, null, null);
                }
            }
        }
    }

    /**
     * Reads every row of audio_settings into SavedSetting objects off the main thread, then
     * installs the list adapter on the main thread in onPostExecute.
     */
    public final class LoadSavedSettingsTask extends AsyncTask<Void, Void, List<SavedSetting>> {

        @Override
        public List<SavedSetting> doInBackground(Void[] voids) {
            SettingsDatabaseHelper dbHelper = new SettingsDatabaseHelper(AudioFrameworkActivity.this);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Each row maps to a title, microphone position, volume, loudness gain, balance,
            // preset position and five band level columns. The count of five is fixed, whatever
            // bandCount is.
            Cursor cursor = db.rawQuery("SELECT * FROM audio_settings", null);
            List<SavedSetting> settings = new ArrayList<>();
            while (cursor.moveToNext()) {
                settings.add(new SavedSetting(cursor.getString(cursor.getColumnIndex("title")), cursor.getInt(cursor.getColumnIndex("microphone_position")), cursor.getInt(cursor.getColumnIndex("volume")), cursor.getInt(cursor.getColumnIndex("loudness_gain")), cursor.getInt(cursor.getColumnIndex("balance")), cursor.getInt(cursor.getColumnIndex("preset_position")), cursor.getInt(cursor.getColumnIndex("first_band_level")), cursor.getInt(cursor.getColumnIndex("second_band_level")), cursor.getInt(cursor.getColumnIndex("third_band_level")), cursor.getInt(cursor.getColumnIndex("fourth_band_level")), cursor.getInt(cursor.getColumnIndex("fifth_band_level"))));
            }
            cursor.close();
            db.close();
            // The field receives the same list the adapter is given below.
            savedSettings = settings;
            return settings;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute(List<SavedSetting> list) {
            // Runs on the main thread, so the list view can be changed here; the new adapter
            // replaces any earlier one.
            savedSettingsAdapter = new SettingsAdapter(AudioFrameworkActivity.this, list, AudioFrameworkActivity.this);
            savedSettingsList.setAdapter(savedSettingsAdapter);
            savedSettingsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The saved setting at position is not applied here. The required permissions are requested
     * first, and the position is passed to PermissionResultListener to act on the answer.
     */
    @Override
    public void onItemClicked(int position) {
        String[] permissions = PermissionRequester.Companion.getRequiredPermissions();
        permissionRequester.requestPermissionsWithCallback(permissions, new PermissionResultListener(this, position));
    }

    /**
     * Starts with an empty savedSettings list and no adapter until the async task fills both,
     * registers the list for context menus and wires the save button.
     */
    public void initViews() {
        savedSettings = new ArrayList();
        savedSettingsList = findViewById(R.id.recyclerView);
        savedSettingsList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        LoadSavedSettingsTask loadSavedSettingsTask = new LoadSavedSettingsTask();
        loadSavedSettingsTask.execute();
        registerForContextMenu(savedSettingsList);
        findViewById(R.id.button_save_current_setting).setOnClickListener(new SaveCurrentSettingListener());
    }

    /**
     * Sends the current state as extras of one intent and starts the service as a foreground
     * service. isListening is set right after the start request, not when the session broadcast
     * arrives. Setting the boost bar to maxVolume / 2 reaches BoostSeekBarListener when it changes
     * the value; with a maxVolume of 15 that is 7.
     */
    @Override
    public void startListening() {
        Intent iStart = new Intent(this, AudioService.class);
        iStart.setAction("ACTION_START_LISTENING");
        iStart.putExtra("microphonePosition", microphonePosition);
        iStart.putExtra("isRecording", isRecording);
        iStart.putExtra("loudnessGain", loudnessGain);
        iStart.putExtra("leftVolume", leftVolume);
        iStart.putExtra("rightVolume", rightVolume);
        iStart.putExtra("noiseReductionStrength", noiseReductionStrength);
        iStart.putExtra("isChecked", ((SwitchMaterial) findViewById(R.id.switch_noise_reduction)).isChecked()); //Noise reduction switch state
        ContextCompat.startForegroundService(this, iStart); //Starting the service
        isListening = true;
        ((SeekBar) findViewById(R.id.seekbar_boost)).setProgress(maxVolume / 2); //Setting boost level to mid
        // The save button appears only once listening has started.
        findViewById(R.id.button_save_current_setting).setVisibility(View.VISIBLE);
    }

    /**
     * Starts recording directly when listening. Otherwise it first asks for foreground service
     * permissions with an explanation string and hands the result to ForegroundPermissionListener.
     */
    @Override
    public void onRecordClicked() {
        if (isListening) {
            startRecording();
        } else requestForegroundServicePermissions(R.string.foreground_service_microphone_record_explanation, new ForegroundPermissionListener(this, 6));
    }

    @Override
    public void onMicrophoneSelected(int microphonePosition) {
        // Positions past the end of the list are ignored; the list built in onCreate has four
        // entries, 0 to 3.
        if (microphoneOptions.size() <= microphonePosition) return;
        this.microphonePosition = microphonePosition;
        for (MicrophoneItem next : microphoneOptions) {
            next.selected = false;
        }
        // After the loop every item is false, so the negation always marks the chosen one, leaving
        // exactly one selected.
        microphoneOptions.get(microphonePosition).selected = !microphoneOptions.get(microphonePosition).selected;
        microphoneAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back opens the home screen instead of finishing, so the activity and its effects stay
        // alive.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.deepAshColor));
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.deepAshColor));
        super.onCreate(bundle);
        setContentView(R.layout.activity_audio_framework);

        // If AudioService is already running when the screen is created, a stop broadcast is sent
        // without a toast. The service then matches isListening, which starts out false.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        boolean isRunning = false;
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (AudioService.class.getName().equals(runningServiceInfo.service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        if (isRunning) {
            stopListening(false);
        }
        isEnglishLocale = ((TextView) findViewById(R.id.textview_equalizer)).getText().toString().equalsIgnoreCase("Equalizer");

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL); //Set normal audio mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only removal has an effect: removing any audio device tears down listening and
            // effects without a toast. Additions just call super.
            audioManager.registerAudioDeviceCallback(deviceCallback = new AudioDeviceCallback() {
                @Override
                public final void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                    super.onAudioDevicesAdded(addedDevices);
                }

                @Override
                public final void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                    super.onAudioDevicesRemoved(removedDevices);
                    releaseAudioEffects(false);
                }
            }, null);
        }

        // Only the receiver object is created here; onResume does the registration.
        intentFilter = new IntentFilter();
        intentFilter.addAction("RECEIVER_NOT_EXPORTED");
        intentFilter.addAction("ACTION_AUDIO_SESSION"); //Listening to broadcast
        audioSessionReceiver = new AudioSessionReceiver();

        visualizerView = findViewById(R.id.visualizerView);

        //setting default states of switches
        ((SwitchMaterial) findViewById(R.id.switch_boost)).setChecked(true);
        ((SwitchMaterial) findViewById(R.id.switch_equalizer)).setChecked(true);
        ((SwitchMaterial) findViewById(R.id.switch_noise_reduction)).setChecked(true);

        Typeface inter18MediumTypeface = Typeface.createFromAsset(getAssets(), "inter_18pt_medium.ttf");
        ((TextView) findViewById(R.id.textview_boost)).setTypeface(inter18MediumTypeface);
        ((TextView) findViewById(R.id.textview_noise_reduction)).setTypeface(inter18MediumTypeface);
        ((TextView) findViewById(R.id.textview_equalizer)).setTypeface(inter18MediumTypeface);
        ((Button) findViewById(R.id.button_record)).setTypeface(inter18MediumTypeface);
        ((TextView) findViewById(R.id.textview_settings)).setTypeface(inter18MediumTypeface);

        Typeface nunito700Typeface = Typeface.createFromAsset(getAssets(), "nunito_bold.ttf");
        ((Button) findViewById(R.id.button_save_current_setting)).setTypeface(nunito700Typeface);

        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); //Get device max volume
        // maxVolume + 70 lets the bar go past the stream maximum; with a maxVolume of 15 the
        // maximum is 85. The stream volume is set before the listener is attached, so that value
        // never reaches it. The later setProgress to maxVolume / 2 (7 here) does reach it when it
        // changes the value.
        SeekBar boostSeekBar = findViewById(R.id.seekbar_boost);
        boostSeekBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.ronasoft_progress));
        boostSeekBar.setThumb(ContextCompat.getDrawable(this, R.drawable.thumb_vertical));
        boostSeekBar.setMax(maxVolume + 70);
        boostSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        boostSeekBar.setOnSeekBarChangeListener(new BoostSeekBarListener(this, boostSeekBar));
        boostSeekBar.setProgress(maxVolume / 2);

        // Range 0 to 20, with 0 set before its listener is attached, so the starting value does
        // not pass through NoiseSeekBarListener.
        SeekBar ambientSeekBar = findViewById(R.id.seekbar_noise_reduction);
        ambientSeekBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.ronasoft_progress));
        ambientSeekBar.setThumb(ContextCompat.getDrawable(this, R.drawable.thumb_vertical));
        ambientSeekBar.setMax(20); //Setting max of 20
        ambientSeekBar.setProgress(0); //Setting minimum noise filter by default
        ambientSeekBar.setOnSeekBarChangeListener(new NoiseSeekBarListener(this, ambientSeekBar));

        //Setting splitTrack as False for thumb drawable
        boostSeekBar.setSplitTrack(false);
        ambientSeekBar.setSplitTrack(false);

        ((SwitchMaterial) findViewById(R.id.switch_boost)).setOnCheckedChangeListener(new BoostSwitchListener(this)); //Boost change listener
        ((SwitchMaterial) findViewById(R.id.switch_noise_reduction)).setChecked(true);
        ((SwitchMaterial) findViewById(R.id.switch_noise_reduction)).setOnCheckedChangeListener(new NoiseSwitchListener(this)); //Noise reduction change listener
        ((SwitchCompat) findViewById(R.id.switch_equalizer)).setOnCheckedChangeListener(new EqualizerSwitchListener(this)); //Equalizer change listener

        // Four fixed entries in the order off, phone, headset, Bluetooth; their indexes are the
        // positions used by onMicrophoneSelected and sent in the start intent.
        microphoneOptions = new ArrayList<>();

        microphoneOptions.add(new MicrophoneItem(R.mipmap.ic_play, getString(R.string.off)));
        microphoneOptions.add(new MicrophoneItem(R.mipmap.ic_phone_mic, getString(R.string.phone_mic)));
        microphoneOptions.add(new MicrophoneItem(R.mipmap.ic_headset_mic, getString(R.string.headset_mic)));
        microphoneOptions.add(new MicrophoneItem(R.mipmap.ic_bluetooth, getString(R.string.bluetooth_mic)));

        // Matches microphonePosition's initial 0.
        microphoneOptions.get(DEFAULT_POSITION).selected = true;
        microphoneAdapter = new MicrophoneAdapter(this, microphoneOptions, this);
        RecyclerView microphoneRecyclerView = findViewById(R.id.microphonesRecyclerView);
        microphoneRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        microphoneRecyclerView.setAdapter(microphoneAdapter);

        recordButton = findViewById(R.id.button_record);
        recordButton.setOnClickListener(new RecordClickListener(this, 0));

        if (!com.zipoapps.premiumhelper.d_2.b()) {
            //Prepare upgrade bottomsheet for non-premium user
            ArrayList<FeatureItem> features = new ArrayList<>();
            features.add(new FeatureItem(getString(R.string.full_boost_title), getString(R.string.full_boost_subtitle)));
            features.add(new FeatureItem(getString(R.string.full_equalizer_title), getString(R.string.full_equalizer_subtitle)));
            features.add(new FeatureItem(getString(R.string.use_sound_recorder_title), getString(R.string.use_sound_recorder_subtitle)));
            features.add(new FeatureItem(getString(R.string.use_phone_microphone_title), getString(R.string.use_phone_microphone_subtitle)));
            features.add(new FeatureItem(getString(R.string.use_headset_microphone_title), getString(R.string.use_headset_microphone_subtitle)));
            features.add(new FeatureItem(getString(R.string.use_bluetooth_microphone_title), getString(R.string.use_bluetooth_microphone_subtitle)));
            upgradeSheet = new BottomSheetDialog(this);
            upgradeSheet.setContentView(R.layout.layout_upgrade);
            // The peek height is the full screen height, so the sheet opens fully expanded.
            upgradeSheet.getBehavior().setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
            ((FeaturesListView) upgradeSheet.findViewById(R.id.listview_features)).setAdapter(new FeatureListAdapter(this, features));
            ((FeaturesListView) upgradeSheet.findViewById(R.id.listview_features)).setDividerHeight(1);
            ((TextView) upgradeSheet.findViewById(R.id.textview_upgrade)).setTypeface(Typeface.createFromAsset(getAssets(), isEnglishLocale ? "inter_18pt_medium.ttf" : "archivo_condensed_bold.ttf"));
            ((Button) upgradeSheet.findViewById(R.id.button_upgrade)).setTypeface(Typeface.createFromAsset(getAssets(), "inter_18pt_medium.ttf"));
            upgradeSheet.findViewById(R.id.button_upgrade).setOnClickListener(new UpgradeClickListener(this));
            upgradeSheet.findViewById(R.id.button_exit).setOnClickListener(new ExitClickListener(this));
            upgradeSheet.setCancelable(true);
        }

        // Called last, after the views and fields it relies on are set up.
        initViews(); //Load saved settings and set up the save button

        com.zipoapps.premiumhelper.e_2.f().j.r("main_audio_not_supported", new Bundle[0]);
    }

    @Override
    public void onDestroy() {
        // Effects are released first; the device callback is unregistered only if it was
        // registered.
        releaseAudioEffects(false);
        if (deviceCallback != null) {
            audioManager.unregisterAudioDeviceCallback(deviceCallback);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Paired with onResume; session broadcasts sent while the screen is paused are not
        // received.
        unregisterReceiver(audioSessionReceiver);
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        com.zipoapps.premiumhelper.e_2.f().j.r("main_audio_not_supported", new Bundle[0]);
    }

    @Override
    public void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching the receiver.
        ContextCompat.registerReceiver(this, audioSessionReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Marks the chosen preset and stores it in currentPreset for later sessions. If an Equalizer
     * exists, it applies the preset and moves each band bar to the new level minus lower. With no
     * Equalizer, only the selection and currentPreset change; an exception leaves the bars partly
     * updated.
     */
    public void applyPreset(int position) {
        currentPreset = position;
        for (PresetItem next : presets) {
            next.selected = false;
        }
        presets.get(position).selected = !presets.get(position).selected;
        presetAdapter.notifyDataSetChanged();
        if (equalizer != null) {
            try {
                equalizer.usePreset((short) position);
                short lower = equalizer.getBandLevelRange()[0];
                for (short band = 0; band < equalizer.getNumberOfBands(); band = (short) (band + 1)) {
                    SeekBar seekBar = findViewById(band);
                    seekBar.setProgress(equalizer.getBandLevel(band) - lower);
                }
            } catch (Exception exception) {
            }
        }
    }

    public void startRecording() {
        // isRecording is set first, so a session broadcast arriving later restarts the timer. The
        // broadcast is limited to this package, and the timer's first tick comes 1000 ms later.
        isRecording = true;
        Intent iStart = new Intent();
        iStart.setPackage(getPackageName());
        iStart.setAction("ACTION_START_RECORDING");
        sendBroadcast(iStart);
        handler = new Handler();
        recordingTimerTask = new RecordingTimerTask(this);
        handler.postDelayed(recordingTimerTask, 1000);
        recordButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.round_stop_white
                ), null, null, null);
        com.zipoapps.premiumhelper.e_2.f().j.r("recording_started", new Bundle[0]);
    }

    /**
     * Does nothing while not listening; the value stays in loudnessGain and goes out with the next
     * start intent.
     */
    public void sendLoudnessGain() {
        if (isListening) {
            Intent intent = new Intent();
            intent.setPackage(getPackageName());
            intent.setAction("ACTION_SET_LOUDNESS_GAIN");
            intent.putExtra("loudnessGain", loudnessGain);
            sendBroadcast(intent);
        }
    }

    /**
     * Does nothing unless listening. isListening is cleared first, so a repeated call, such as
     * onDestroy after a device was removed, is a no-op. showToast only controls the toast.
     */
    public void releaseAudioEffects(boolean showToast) {
        if (isListening) {
            isListening = false;
            // Recording is stopped, and its stop broadcast sent, before the stop-listening
            // broadcast.
            stopRecording();
            stopListening(showToast);
            visualizerView.setVisibility(View.GONE); //Hide visualizer
            if (visualizer != null) {
                try {
                    visualizer.setEnabled(false);
                    visualizer.release();
                } catch (Exception e) {
                }
                // Both fields end up null, so the next session broadcast creates fresh effects
                // without a release step.
                visualizer = null;
            }
            if (equalizer != null) {
                try {
                    equalizer.setEnabled(false);
                    equalizer.release();
                } catch (Exception e) {
                }
                equalizer = null;
            }
        }
    }

    public void stopRecording() {
        // Acts only while recording, so a call from releaseAudioEffects when not recording sends
        // nothing.
        if (isRecording) {
            isRecording = false;
            if (handler != null && recordingTimerTask != null) {
                handler.removeCallbacks(recordingTimerTask);
            }
            recordButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.ic_record
            ), null, null, null);
            recordButton.setText(getString(R.string.record));
            // The counters are reset so the next recording's time starts from zero.
            recordingSeconds = 0;
            recordingHours = 0;
            recordingMinutes = 0;

            Intent intentStopRecording = new Intent();
            intentStopRecording.setPackage(getPackageName());
            intentStopRecording.setAction("ACTION_STOP_RECORDING");
            sendBroadcast(intentStopRecording);
            com.zipoapps.premiumhelper.e_2.f().j.r("recording_stopped", new Bundle[0]);
        }
    }

    /**
     * The broadcast is limited to this package. The toast shows only when showToast is true.
     */
    public void stopListening(boolean showToast) {
        // Does not change isListening; releaseAudioEffects clears that flag itself before calling
        // here.
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("ACTION_STOP_LISTENING");
        sendBroadcast(intent);
        if (showToast) {
            Toast.makeText(this, R.string.foreground_service_microphone_stopped, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the save dialog only once the band bars exist. Before that, bandViewsPending is still
     * true and a toast is shown instead.
     */
    private final class SaveCurrentSettingListener implements View.OnClickListener {

        SaveCurrentSettingListener() {
        }

        public final void onClick(View view) {
            if (!bandViewsPending) {
                View dialogView = AudioFrameworkActivity.this.getLayoutInflater().inflate(R.layout.item_save_settings, null, false);
                Dialog dialog = new Dialog(AudioFrameworkActivity.this, R.style.AlertDialogTheme);
                dialog.setContentView(dialogView);
                ((TextView) dialogView.findViewById(R.id.headerView)).setTypeface(Typeface.createFromAsset(AudioFrameworkActivity.this.getAssets(), "imb_plex_sans_medium.ttf"));
                ((Button) dialogView.findViewById(R.id.cancelButton)).setTypeface(Typeface.createFromAsset(AudioFrameworkActivity.this.getAssets(), "imb_plex_sans_medium.ttf"));
                // Each button listener receives the dialog it belongs to, and
                // CreateSettingListener also gets the inflated view.
                dialogView.findViewById(R.id.cancelButton).setOnClickListener(new CancelDialogListener(dialog));
                ((Button) dialogView.findViewById(R.id.createButton)).setTypeface(Typeface.createFromAsset(AudioFrameworkActivity.this.getAssets(), "imb_plex_sans_medium.ttf"));
                dialogView.findViewById(R.id.createButton).setOnClickListener(new CreateSettingListener(AudioFrameworkActivity.this, dialogView, dialog));
                dialog.show();
            } else {
                Toast.makeText(AudioFrameworkActivity.this.getApplicationContext(), "TAP PLAY FIRST", Toast.LENGTH_LONG).show();
            }
        }
    }

}
