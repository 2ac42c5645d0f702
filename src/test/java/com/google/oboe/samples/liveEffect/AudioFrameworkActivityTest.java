/*
 * Drives AudioFrameworkActivity under Robolectric with equalizer and visualizer shadows. It covers
 * the controls, the permission flow, the broadcasts sent to AudioService, recording, saved
 * settings and the upgrade sheet. Helpers launch the screen, grant or answer permissions, send
 * audio-session broadcasts and lay out recycler lists so their rows can be tapped. AsyncTasks run
 * inline and the main looper is idled after each step, so posted work has landed before the
 * asserts. tearDown stops a started service and resets the premium flag and the audio record
 * source.
 */
package com.google.oboe.samples.liveEffect;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.earcare.apps.hearingaid.R;
import com.zipoapps.premiumhelper.e_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import testing.DeviceEffects;
import testing.DrawnLines;
import app.ui.helpers.PermissionRequester;
import app.ui.helpers.SavedSetting;
import hearingaid.app.AudioService;
import hearingaid.app.AudioServiceTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceEffects.EqualizerShadow.class, DeviceEffects.VisualizerShadow.class})
public class AudioFrameworkActivityTest {

    // Band levels equal bar progress plus this lowest level. So level - BAND_LOWER is the progress
    // a bar shows for that level.
    private static final int BAND_LOWER = DeviceEffects.LOWEST_LEVEL;

    private Application app;
    // Set only by startedService; tearDown stops it when present.
    private AudioService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Paused AsyncTasks run on the calling thread, so a settings reload is finished before the
        // next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // The premium flag outlives a test, so a test that set it must not leak it into the next.
        e_2.setPremiumForTest(false);
        if (service != null) {
            AudioService.stopListening(service);
        }
        // Removes the audio source that startedService installed.
        ShadowAudioRecord.clearSource();
    }

    /** Creates AudioService from the intent the screen started, after the tap has returned, as the system does. */
    private AudioService startedService() {
        // The source must be in place before the service creates its recorder.
        ShadowAudioRecord.setSourceProvider(record -> new AudioServiceTest.Source());
        // Takes only the next started-service intent, so that intent must be the start the screen
        // sent.
        service = AudioServiceTest.create(shadowOf(app).getNextStartedService());
        idle();
        return service;
    }

    /** Grants what the screen asked for and answers its request. */
    private void grantAsked(AudioFrameworkActivity activity) {
        grant();
        // The answer repeats the asked permissions. new int[asked.length] holds zeros, which is
        // PERMISSION_GRANTED for every entry.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, new int[asked.length]);
        idle();
    }

    private AudioFrameworkActivity launch() {
        // setup() takes the activity through create, start, resume and visible in one call.
        AudioFrameworkActivity activity = Robolectric.buildActivity(AudioFrameworkActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grant() {
        // With every permission PermissionRequester requires already granted, record starts
        // without asking.
        shadowOf(app).grantPermissions(PermissionRequester.Companion.getRequiredPermissions());
    }

    private void session(AudioFrameworkActivity activity, int id) {
        // setPackage keeps the broadcast inside this app; the extra carries the session id the
        // screen attaches its effects to.
        activity.sendBroadcast(new Intent("ACTION_AUDIO_SESSION").setPackage(app.getPackageName()).putExtra("audioSessionId", id));
        idle();
    }

    private List<Intent> sent(String action) {
        List<Intent> found = new ArrayList<>();
        // Searches every broadcast sent since the test began, oldest first.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    private Intent lastSent(String action) {
        List<Intent> found = sent(action);
        // null means the action was never sent.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private static View row(AudioFrameworkActivity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // A RecyclerView has no rows until it is measured and laid out. 1000 wide and up to 2000
        // tall gives these short lists room for every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        // Throws if the position still has no holder after layout.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static SeekBar bar(AudioFrameworkActivity activity, int id) {
        return activity.findViewById(id);
    }

    /** Record while listening: grants, then taps record, which starts listening and recording. */
    private AudioFrameworkActivity listening() {
        // Because permissions are granted first, the record tap starts listening and recording
        // without a dialog.
        grant();
        AudioFrameworkActivity activity = launch();
        activity.recordButton.performClick();
        idle();
        return activity;
    }

    @Test
    public void launchShowsTheControlsAndStopsARunningService() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AudioService.class);
        // Reports AudioService as already running, so the launch should send a stop.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        AudioFrameworkActivity activity = launch();

        String[] names = {"Off", "Phone", "Headset", "Bluetooth"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) row(activity, R.id.microphonesRecyclerView, i).findViewById(R.id.nameView)).getText().toString());
            // Row 0, Off, starts as the only selected microphone.
            assertEquals(i == 0, activity.microphoneOptions.get(i).selected);
        }
        int streamMax = ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The boost bar spans the stream's volume steps plus 70. It starts at half the stream
        // maximum with integer division, so 15 steps give max 85 and progress 7.
        assertEquals(streamMax + 70, bar(activity, R.id.seekbar_boost).getMax());
        assertEquals(streamMax / 2, bar(activity, R.id.seekbar_boost).getProgress());
        assertEquals(20, bar(activity, R.id.seekbar_noise_reduction).getMax());
        assertTrue(((CompoundButton) activity.findViewById(R.id.switch_equalizer)).isChecked());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // No saved settings yet, and save stays hidden until listening.
        assertEquals(View.GONE, activity.findViewById(R.id.button_save_current_setting).getVisibility());
        assertNotNull(lastSent("ACTION_STOP_LISTENING"));
        // The upgrade sheet lists six features.
        assertEquals(6, ((ListView) activity.upgradeSheet.findViewById(R.id.listview_features)).getAdapter().getCount());
    }

    @Test
    public void aPremiumUserGetsNoUpgradeSheetAndNoRunningServiceIsLeftAlone() {
        e_2.setPremiumForTest(true);
        AudioFrameworkActivity activity = launch();
        // With the premium flag set, no sheet is built, and with no running service reported, no
        // stop is sent.
        assertNull(activity.upgradeSheet);
        assertNull(lastSent("ACTION_STOP_LISTENING"));
    }

    @Test
    public void choosingAMicrophoneMovesTheHighlightAndIsWhatTheNextStartSends() {
        grant();
        AudioFrameworkActivity activity = launch();
        // Taps go through the adapter's click listeners, the same path a user takes.
        row(activity, R.id.microphonesRecyclerView, 2).findViewById(R.id.nameView).performClick();
        row(activity, R.id.microphonesRecyclerView, 3).findViewById(R.id.nameView).performClick();
        // Position 4 lies past the last row (indexes 0 to 3), and the asserts show the choice
        // stays at 3.
        activity.onMicrophoneSelected(4);
        for (int i = 0; i < 4; i++) {
            assertEquals(i == 3, activity.microphoneOptions.get(i).selected);
            assertEquals(i == 3 ? View.VISIBLE : View.GONE, row(activity, R.id.microphonesRecyclerView, i).findViewById(R.id.iconView).getVisibility());
        }
        activity.recordButton.performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AudioService.class.getName(), start.getComponent().getClassName());
        assertEquals("ACTION_START_LISTENING", start.getAction());
        // The start intent carries the selected row's index as microphonePosition.
        assertEquals(3, start.getIntExtra("microphonePosition", -1));
    }

    @Test
    public void recordWithoutPermissionsAsksAndLaterStartsNothing() {
        AudioFrameworkActivity activity = launch();
        activity.recordButton.performClick();
        idle();
        // Without permissions, record first shows the screen's own explanation dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.foreground_service_microphone_record_explanation),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Declining there shows the decline toast, starts no service and leaves the screen not
        // listening.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(app.getString(R.string.foreground_service_microphone_declined), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(activity.isListening);
    }

    @Test
    public void afterADenialTheRationaleLeadsToAskingForEveryMissingPermission() {
        // With the rationale flag set for RECORD_AUDIO, a rationale dialog follows the screen's
        // dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        AudioFrameworkActivity activity = launch();
        activity.recordButton.performClick();
        idle();
        // the screen's dialog, then the rationale
        for (int i = 0; i < 2; i++) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        // Every required permission is requested, not only RECORD_AUDIO.
        assertEquals(Arrays.asList(PermissionRequester.Companion.getRequiredPermissions()),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void recordFromAStoppedScreenRecordsThroughTheServiceAndStopSavesAnMp3() {
        AudioFrameworkActivity activity = launch();
        activity.recordButton.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        grantAsked(activity);
        assertTrue(activity.isListening);
        // The save button appears once listening starts.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_save_current_setting).getVisibility());

        AudioService service = startedService();
        assertTrue(service.isRecording);
        File pcm = service.recordingFile;
        // Waits until the service has written recorded data to the .pcm file.
        AudioServiceTest.await(() -> pcm.length() > 0);
        // Advancing the looper clock by 1 s and then by 60 s more shows 00:01 and then 01:01, as
        // minutes:seconds while under an hour.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("00:01", activity.recordButton.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        assertEquals("01:01", activity.recordButton.getText().toString());
        assertEquals(R.mipmap.round_stop_white, shadowOf(activity.recordButton.getCompoundDrawables()[0]).getCreatedFromResId());
        long written = pcm.length();
        // Recording keeps writing after the clock checks.
        AudioServiceTest.await(() -> pcm.length() > written);

        activity.recordButton.performClick();
        idle();
        assertFalse(service.isRecording);
        assertEquals(app.getString(R.string.record), activity.recordButton.getText().toString());
        // Stopping removes the .pcm file and leaves a non-empty .mp3 with the same base name
        // beside it.
        AudioServiceTest.await(() -> !pcm.exists());
        assertTrue(new File(pcm.getParentFile(), pcm.getName().replace(".pcm", ".mp3")).length() > 0);
        // Stopping the recording leaves listening on.
        assertTrue(service.isListening);
    }

    @Test
    public void aSessionBindsTheVisualizerAndEqualizerPresetsAndBands() {
        e_2.setPremiumForTest(true);
        AudioFrameworkActivity activity = listening();
        // A session broadcast with id 7 makes the screen attach its visualizer and equalizer.
        session(activity, 7);

        assertEquals(View.VISIBLE, activity.visualizerView.getVisibility());
        // triggerDataCapture calls the capture listener with the shadow's waveform.
        shadowOf(activity.visualizer).triggerDataCapture();
        assertNotNull(activity.visualizerView.waveform);
        // a shorter waveform after a longer one draws only its own three segments
        DrawnLines lines = new DrawnLines();
        activity.visualizerView.onDraw(lines);
        activity.visualizerView.waveform = new byte[4];
        activity.visualizerView.onDraw(lines);
        // DrawnLines counts across both draws: 12 minus the 3 segments of the 4-byte waveform
        // leaves 9 from the captured one.
        assertEquals(12, lines.count);

        // The equalizer shadow offers three presets and five bands. Preset 0 starts selected and
        // the equalizer starts enabled.
        assertEquals(3, activity.presets.size());
        assertTrue(activity.presets.get(0).selected);
        assertEquals(5, ((LinearLayout) activity.findViewById(R.id.layout_frequency_bands)).getChildCount());
        assertTrue(activity.equalizer.getEnabled());
        ((CompoundButton) activity.findViewById(R.id.switch_equalizer)).setChecked(false);
        // The switch reaches the equalizer through EqualizerSwitchListener.
        assertFalse(activity.equalizer.getEnabled());

        row(activity, R.id.presetsRecyclerView, 2).findViewById(R.id.nameView).performClick();
        assertEquals(2, activity.currentPreset);
        assertTrue(activity.presets.get(2).selected);
        assertFalse(activity.presets.get(0).selected);
        // Preset 2 sets band 4 to level 600, which the bar shows as progress 600 - BAND_LOWER.
        assertEquals(600 - BAND_LOWER, bar(activity, 4).getProgress());

        bar(activity, 1).setProgress(1000);
        // Progress set in code also reaches the equalizer: progress 1000 becomes level 1000 +
        // BAND_LOWER.
        assertEquals(1000 + BAND_LOWER, activity.equalizer.getBandLevel((short) 1));
        // A touch at x 10, near the bar's left end, pulls band 3 below the preset's 600, and the
        // equalizer follows the bar.
        touch(bar(activity, 3), MotionEvent.ACTION_DOWN);
        touch(bar(activity, 3), MotionEvent.ACTION_UP);
        assertTrue(bar(activity, 3).getProgress() < 600 - BAND_LOWER);
        assertEquals(bar(activity, 3).getProgress() + BAND_LOWER, activity.equalizer.getBandLevel((short) 3));

        Equalizer first = activity.equalizer;
        session(activity, 8);
        // A new session builds a new equalizer. It keeps the user's band 1 level and rebuilds the
        // five band bars.
        assertFalse(first == activity.equalizer);
        assertEquals(1000 + BAND_LOWER, activity.equalizer.getBandLevel((short) 1));
        assertEquals(5, ((LinearLayout) activity.findViewById(R.id.layout_frequency_bands)).getChildCount());
        // each session restarts the record timer, which still counts one second a second
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // After the restart, one idled second still reads 00:01.
        assertEquals("00:01", activity.recordButton.getText().toString());
    }

    @Test
    public void boostSetsTheVolumeThenTheGainAndTheSwitchReachesTheService() {
        AudioFrameworkActivity activity = launch();
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        SeekBar boost = bar(activity, R.id.seekbar_boost);
        // A boost below maxVolume only sets the stream volume and leaves loudnessGain at 0.
        boost.setProgress(activity.maxVolume - 1);
        assertEquals(activity.maxVolume - 1, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0, activity.loudnessGain);
        ((CompoundButton) activity.findViewById(R.id.switch_boost)).setChecked(false);
        // While not listening, neither the gain nor the switch is broadcast.
        assertNull(lastSent("ACTION_SET_LOUDNESS_GAIN"));
        assertNull(lastSent("ACTION_SET_LOUDNESS_ENHANCER_STATUS"));

        grant();
        // With permissions granted, this tap starts listening, so the following changes are
        // broadcast.
        activity.recordButton.performClick();
        boost.setProgress(activity.maxVolume + 12);
        assertEquals(activity.maxVolume, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Above maxVolume, the stream stays at maximum and the gain is 100 per step beyond it, so
        // maxVolume + 12 gives 1200.
        assertEquals(1200, lastSent("ACTION_SET_LOUDNESS_GAIN").getIntExtra("loudnessGain", -1));
        ((CompoundButton) activity.findViewById(R.id.switch_boost)).setChecked(true);
        assertTrue(lastSent("ACTION_SET_LOUDNESS_ENHANCER_STATUS").getBooleanExtra("isChecked", false));
        boost.setProgress(2);
        // Dropping back to 2, inside the volume range, sends gain 0.
        assertEquals(0, lastSent("ACTION_SET_LOUDNESS_GAIN").getIntExtra("loudnessGain", -1));
    }

    @Test
    public void noiseReductionGoesIntoTheStartAndThenLive() {
        grant();
        AudioFrameworkActivity activity = launch();
        bar(activity, R.id.seekbar_noise_reduction).setProgress(12);
        ((CompoundButton) activity.findViewById(R.id.switch_noise_reduction)).setChecked(false);
        // Before listening, the strength and the switch are only held.
        assertNull(lastSent("ACTION_SET_NOISE_REDUCTION_STRENGTH"));
        activity.recordButton.performClick();
        Intent start = shadowOf(app).getNextStartedService();
        // The held values go into the start intent; strength travels as a double and the switch as
        // isChecked.
        assertEquals(12.0, start.getDoubleExtra("noiseReductionStrength", -1), 0);
        assertFalse(start.getBooleanExtra("isChecked", true));

        bar(activity, R.id.seekbar_noise_reduction).setProgress(20);
        // Once listening, each change is broadcast at once.
        assertEquals(20.0, lastSent("ACTION_SET_NOISE_REDUCTION_STRENGTH").getDoubleExtra("noiseReductionStrength", -1), 0);
        ((CompoundButton) activity.findViewById(R.id.switch_noise_reduction)).setChecked(true);
        assertTrue(lastSent("ACTION_SET_NOISE_REDUCTION_STATUS").getBooleanExtra("isChecked", false));
    }

    // Opens the save dialog, names the setting and taps create, which must close the dialog.
    private void save(AudioFrameworkActivity activity, String name) {
        activity.findViewById(R.id.button_save_current_setting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nameEditText)).setText(name);
        dialog.findViewById(R.id.createButton).performClick();
        // Idling lets the reload deliver the new list before the next step.
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void savingNeedsASessionThenStoresAndListsEachSetting() {
        e_2.setPremiumForTest(true);
        grant();
        AudioFrameworkActivity activity = launch();
        activity.findViewById(R.id.button_save_current_setting).performClick();
        // Before a session, save only shows a toast asking to play first.
        assertEquals("TAP PLAY FIRST", ShadowToast.getTextOfLatestToast());

        activity.recordButton.performClick();
        session(activity, 7);
        activity.findViewById(R.id.button_save_current_setting).performClick();
        // Cancel closes the dialog without saving.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        activity.onMicrophoneSelected(2);
        bar(activity, R.id.seekbar_boost).setProgress(activity.maxVolume + 5);
        // Tapping the icon selects a preset just as tapping the name does.
        row(activity, R.id.presetsRecyclerView, 1).findViewById(R.id.iconView).performClick();
        bar(activity, 4).setProgress(2500);
        save(activity, "Street");
        activity.onMicrophoneSelected(1);
        save(activity, "Home");

        // Saved settings list in insertion order: Street first, then Home.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("Home", ((TextView) row(activity, R.id.recyclerView, 1).findViewById(R.id.nameView)).getText().toString());
        assertEquals("Street", activity.savedSettings.get(0).name);
        assertEquals(2, activity.savedSettings.get(0).microphonePosition);
        assertEquals(activity.maxVolume + 5, activity.savedSettings.get(0).volume);
        // Boost maxVolume + 5 gives gain 500 at 100 per step.
        assertEquals(500, activity.savedSettings.get(0).loudnessGain);
        assertEquals(1, activity.savedSettings.get(0).presetPosition);
        assertEquals(2500, activity.savedSettings.get(0).bandLevels[4]);
        // Band 4 saves its bar progress, 2500. Band 0 keeps preset 1's level 300 and saves it as
        // progress 300 - BAND_LOWER.
        assertEquals(300 - BAND_LOWER, activity.savedSettings.get(0).bandLevels[0]);
        assertEquals(1, activity.savedSettings.get(1).microphonePosition);
    }

    @Test
    public void aSavedSettingOpenedOnAFreshScreenStartsTheServiceWithItAndTheFirstSessionAppliesIt() {
        e_2.setPremiumForTest(true);
        grant();
        // A first screen saves Bus and Park with different microphones, boosts, presets and bands,
        // and is then destroyed; the saved rows outlive it.
        ActivityController<AudioFrameworkActivity> saver = Robolectric.buildActivity(AudioFrameworkActivity.class).setup();
        AudioFrameworkActivity first = saver.get();
        first.recordButton.performClick();
        session(first, 7);
        first.onMicrophoneSelected(3);
        bar(first, R.id.seekbar_boost).setProgress(first.maxVolume + 9);
        row(first, R.id.presetsRecyclerView, 1).findViewById(R.id.nameView).performClick();
        bar(first, 2).setProgress(100);
        save(first, "Bus");
        first.onMicrophoneSelected(2);
        bar(first, R.id.seekbar_boost).setProgress(first.maxVolume + 4);
        row(first, R.id.presetsRecyclerView, 2).findViewById(R.id.nameView).performClick();
        bar(first, 0).setProgress(2800);
        save(first, "Park");
        List<SavedSetting> settings = first.savedSettings;
        saver.pause().stop().destroy();

        ActivityController<AudioFrameworkActivity> screen = null;
        for (int i = 0; i < 2; i++) {
            // The previous screen is torn down first, so only one screen reacts to session
            // broadcasts.
            if (screen != null) {
                screen.pause().stop().destroy();
                idle();
            }
            // With permissions denied, opening a setting asks first, and nothing starts until
            // grantAsked answers.
            shadowOf(app).denyPermissions(PermissionRequester.Companion.getRequiredPermissions());
            screen = Robolectric.buildActivity(AudioFrameworkActivity.class).setup();
            AudioFrameworkActivity activity = screen.get();
            idle();
            // Drops the intents the launch produced, so the next started service is the one the
            // opened setting caused.
            shadowOf(app).clearStartedServices();
            open(activity, i);
            assertNull(shadowOf(app).getNextStartedService());
            grantAsked(activity);
            // Opening selects the setting's microphone row.
            assertTrue(activity.microphoneOptions.get(settings.get(i).microphonePosition).selected);

            // The service starts with the setting's microphone, and its first session applies the
            // gain, preset and bands.
            assertEquals(settings.get(i).microphonePosition, startedService().microphonePosition);
            assertApplied(activity, settings.get(i));
        }
        // Opening setting 0 on a screen that is already listening applies it again.
        open(screen.get(), 0);
        assertApplied(screen.get(), settings.get(0));
    }

    // Tapping a saved row shows a popup menu whose first item must read Open. Clicking that item
    // applies the setting.
    private void open(AudioFrameworkActivity activity, int position) {
        row(activity, R.id.recyclerView, position).findViewById(R.id.nameView).performClick();
        idle();
        // The popup's content view is searched for its ListView.
        ListView menu = findList(shadowOf(app).getLatestPopupWindow().getContentView());
        assertEquals(app.getString(R.string.open), menu.getAdapter().getItem(0).toString());
        menu.performItemClick(null, 0, 0);
        idle();
    }

    private void assertApplied(AudioFrameworkActivity activity, SavedSetting setting) {
        // The gain must reach both the service field and its loudness enhancer.
        assertEquals(setting.loudnessGain, service.loudnessGain);
        assertEquals(setting.loudnessGain, service.loudnessEnhancer.getTargetGain(), 0f);
        assertEquals(setting.presetPosition, activity.equalizer.getCurrentPreset());
        for (short band = 0; band < 5; band++) {
            // Each equalizer band level is the saved progress plus BAND_LOWER.
            assertEquals(setting.bandLevels[band] + BAND_LOWER, activity.equalizer.getBandLevel(band));
        }
    }

    // Searches depth first and returns the first ListView found, or null if there is none.
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean touch(View view, int action) {
        // A touch at (10, 10) with no meta state; dispatchTouchEvent runs the view's touch
        // listeners and its own handling.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0);
        return view.dispatchTouchEvent(event);
    }

    @Test
    public void theBandBarsOfferTheUpgradeWhichBuysNothingAndExitCloses() {
        AudioFrameworkActivity activity = listening();
        session(activity, 7);
        SeekBar band = bar(activity, 0);
        int before = band.getProgress();
        // For a free user, touching a band bar opens the upgrade sheet and leaves the bar's
        // progress unchanged.
        touch(band, MotionEvent.ACTION_DOWN);
        touch(band, MotionEvent.ACTION_UP);
        assertTrue(activity.upgradeSheet.isShowing());
        assertEquals(before, band.getProgress());

        activity.upgradeSheet.findViewById(R.id.button_upgrade).performClick();
        idle();
        // Upgrade buys nothing here, so the sheet stays open.
        assertTrue(activity.upgradeSheet.isShowing());
        activity.upgradeSheet.findViewById(R.id.button_exit).performClick();
        idle();
        // Exit closes the sheet, and the next touch on a band opens it again.
        assertFalse(activity.upgradeSheet.isShowing());
        touch(band, MotionEvent.ACTION_DOWN);
        assertTrue(activity.upgradeSheet.isShowing());
    }

    @Test
    public void aRemovedDeviceStopsEverythingAndBackGoesHome() {
        AudioFrameworkActivity activity = listening();
        session(activity, 7);
        AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build();
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The shadow's last flag chooses whether listeners hear the change: the add is silent and
        // the removal is announced.
        shadowOf(audioManager).addOutputDevice(headset, false);
        shadowOf(audioManager).removeOutputDevice(headset, true);
        idle();
        assertFalse(activity.isListening);
        assertFalse(activity.isRecording);
        // A removed output device stops recording and listening and releases both effects.
        assertNull(activity.equalizer);
        assertNull(activity.visualizer);
        assertEquals(View.GONE, activity.visualizerView.getVisibility());
        // Stop broadcasts go out for recording and for listening.
        assertNotNull(lastSent("ACTION_STOP_RECORDING"));
        assertNotNull(lastSent("ACTION_STOP_LISTENING"));
        int stops = sent("ACTION_STOP_LISTENING").size();
        shadowOf(audioManager).addOutputDevice(headset, true);
        shadowOf(audioManager).removeOutputDevice(headset, true);
        idle();
        // A second removal while already stopped sends no further stop.
        assertEquals(stops, sent("ACTION_STOP_LISTENING").size());

        // Back sends a MAIN/HOME intent instead of finishing, so the screen stays alive behind the
        // launcher.
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theSessionReceiverListensOnlyWhileResumed() {
        ActivityController<AudioFrameworkActivity> controller =
                Robolectric.buildActivity(AudioFrameworkActivity.class).setup();
        Intent sessionIntent = new Intent("ACTION_AUDIO_SESSION").setPackage(app.getPackageName());
        // The session receiver is registered while resumed.
        assertTrue(shadowOf(app).hasReceiverForIntent(sessionIntent));
        controller.pause();
        // Pausing unregisters it.
        assertFalse(shadowOf(app).hasReceiverForIntent(sessionIntent));
        controller.get().sendBroadcast(sessionIntent.putExtra("audioSessionId", 7));
        idle();
        // A session sent while paused builds no equalizer.
        assertNull(controller.get().equalizer);
        controller.resume();
        // Resuming registers the receiver again.
        assertTrue(shadowOf(app).hasReceiverForIntent(sessionIntent));
    }
}
