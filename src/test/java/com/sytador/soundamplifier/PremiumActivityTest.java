/*
 * Robolectric tests drive PremiumActivity through its views, dialogs and context menu, then check
 * the audio objects, files and toasts that result. setUp writes three small recordings into the
 * activity's external folder and registers their durations with the media player shadow before the
 * activity is built, so every test starts from a list of three. The helpers shown, answer, menu,
 * save and record each turn a user action into calls plus main-looper idling. Later steps read the
 * state that earlier ones left, so the order of steps inside each test matters. tearDown resets
 * the streaming flag and the static recorder source.
 */
package com.sytador.soundamplifier;

import static com.sytador.soundamplifier.AmplifierTesting.LOUD;
import static com.sytador.soundamplifier.AmplifierTesting.idle;
import static com.sytador.soundamplifier.AmplifierTesting.tap;
import static com.sytador.soundamplifier.AmplifierTesting.text;
import static com.sytador.soundamplifier.AmplifierTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.audiofx.LoudnessEnhancer;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.earcare.apps.hearingaid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import testing.ExternalStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {
    /**
     * Recordings are read from and written to this folder; the recorder test expects its output
     * here and the last test expects it to end empty.
     */
    final File folder = RuntimeEnvironment.getApplication().getExternalFilesDir("SoundMagnifier");
    ActivityController<PremiumActivity> controller;
    PremiumActivity activity;
    View screen;

    @Before
    public void setUp() throws Exception {
        ExternalStorage.setUp();
        AmplifierTesting.microphone();
        for (String name : new String[]{"Alpha", "Beta", "Gamma"}) {
            write(new File(folder, name + ".mp3"));
            // MediaInfo(1000, 0) gives each file a 1000 ms duration and no preparation delay, so
            // playback can start as soon as an item is clicked; the key must match the path the
            // activity later hands the player.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(folder + "/" + name + ".mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // The activity is built only after the files exist, so its first scan of the folder finds
        // all three.
        controller = Robolectric.buildActivity(PremiumActivity.class).setup();
        activity = controller.get();
        screen = activity.getWindow().getDecorView();
        // The list is awaited rather than read at once; the tests below count entries starting
        // from these three.
        waitFor(() -> shown(R.id.list_recordings).size() == 3);
    }

    @After
    public void tearDown() {
        // Robolectric keeps the AudioRecord source in static state, so it is cleared here, along
        // with the activity's streaming flag, before the next test.
        activity.isStreaming = false;
        ShadowAudioRecord.clearSource();
    }

    /**
     * Three bytes are enough, because the tests only need each file to exist and be non-empty for
     * the list, rename and delete paths.
     */
    static void write(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
    }

    List<String> shown(int list) {
        List<String> names = new ArrayList<>();
        AdapterView<?> view = activity.findViewById(list);
        // The adapter is checked on every pass, so a list that has no adapter yet gives an empty
        // result rather than an exception.
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            Object item = view.getAdapter().getItem(i);
            // The recordings list holds plain strings and the settings list holds SettingItem
            // objects; both become their names here.
            names.add(item instanceof String ? (String) item : ((app.hearing.components.SettingItem) item).name);
        }
        return names;
    }

    /** Types into the shown dialog's field (id 0: none) and presses one of its buttons. */
    static AlertDialog answer(int field, String typed, int button) {
        // This always works on the most recently shown dialog, so a caller must open the dialog
        // just before calling.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        if (field != 0) {
            ((EditText) dialog.findViewById(field)).setText(typed);
        }
        dialog.getButton(button).performClick();
        // Idling lets the button's handlers, and anything they post to the main looper, finish
        // before the caller asserts; the dialog is returned so a caller can check that a new one
        // replaced it.
        idle();
        return dialog;
    }

    void menu(int item, String recording) {
        // The position is the recording's index in recordingNames, so the activity resolves the
        // same item a long press would; an unknown name gives -1.
        int position = activity.recordingNames.indexOf(recording);
        activity.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // The target view is null, so the handler has only the position and id to work
                // from.
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        });
        idle();
    }

    @Test
    public void listenAndTheBassBoostSwitchDriveALoudnessEnhancerOnTheTrack() throws Exception {
        activity.findViewById(R.id.button_mode).performClick();
        // The first click starts streaming; the test then waits until the played track's last
        // sample equals LOUD, which shows that audio flows from source to track.
        assertEquals(activity.getString(R.string.text_streaming), text(activity, R.id.text_prompt));
        waitFor(() -> AmplifierTesting.PlayedTrack.lastSample == LOUD);

        SwitchCompat boost = activity.findViewById(R.id.switch_bass_boost);
        boost.performClick();
        LoudnessEnhancer enhancer = activity.loudnessEnhancer;
        assertTrue(enhancer.getEnabled());
        // LoudnessEnhancer's target gain is in millibels, and the switch sets it to 1000 here.
        assertEquals(1000f, enhancer.getTargetGain(), 0.1f);

        Thread stream = activity.streamThread;
        // A second click stops streaming: the thread is joined for up to 2 s and must be dead, and
        // both the switch and the enhancer are reset to off.
        activity.findViewById(R.id.button_mode).performClick();
        stream.join(2000);
        assertFalse(stream.isAlive());
        assertFalse(boost.isChecked());
        assertFalse(enhancer.getEnabled());
        assertEquals(activity.getString(R.string.text_not_streaming), text(activity, R.id.text_prompt));
    }

    @Test
    public void withoutAVisualizerListeningStillRunsAndClosingTheScreenFreesTheMicrophone() throws Exception {
        // as when the device refuses the visualizer
        activity.visualizer = null;
        // Three clicks go start, stop, start, so streaming is running when the screen is closed.
        for (int tap = 0; tap < 3; tap++) {
            activity.findViewById(R.id.button_mode).performClick();
        }
        waitFor(() -> AmplifierTesting.PlayedTrack.lastSample == LOUD);
        Thread stream = activity.streamThread;
        // Destroying the activity must end the stream thread and release both recorder and track,
        // which then report STATE_UNINITIALIZED.
        controller.pause().stop().destroy();
        stream.join(2000);
        assertFalse(stream.isAlive());
        assertEquals(AudioRecord.STATE_UNINITIALIZED, activity.audioRecord.getState());
        assertEquals(AudioTrack.STATE_UNINITIALIZED, activity.audioTrack.getState());
    }

    /**
     * band is the view id of an equalizer seek bar; idling after the spinner lets its selection
     * callback run before the band bar is moved.
     */
    void save(int volume, int preset, int band, int progress, String name) {
        ((SeekBar) activity.findViewById(R.id.seekbar_volume)).setProgress(volume);
        ((Spinner) activity.findViewById(R.id.spinner_preset)).setSelection(preset);
        idle();
        ((SeekBar) activity.findViewById(band)).setProgress(progress);
        tap(screen, "Save settings");
        answer(R.id.edit_title, name, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void savedSettingsAreListedAppliedAndDeletedAfterConfirmation() {
        // a setting with no name is refused
        tap(screen, "Save settings");
        answer(R.id.edit_title, "", AlertDialog.BUTTON_POSITIVE);
        // The asserts below are consistent with a band level of progress minus 1500: progress 2800
        // on band 4 reads 1300, and 500 on band 0 reads -1000.
        save(2, 1, 0, 500, "Quiet");
        assertEquals("Settings saved successfully.", ShadowToast.getTextOfLatestToast());
        save(9, 2, 4, 2800, "Loud");
        // Only the two named settings are listed, because the empty-named save above added
        // nothing.
        waitFor(() -> shown(R.id.list_settings).equals(Arrays.asList("Quiet", "Loud")));
        assertEquals(1300, activity.equalizer.getBandLevel((short) 4));

        ((ListView) activity.findViewById(R.id.list_settings)).performItemClick(null, 0, 0);
        idle();
        assertEquals(2, activity.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(1, activity.presetPosition);
        assertEquals(1, activity.equalizer.getCurrentPreset());
        assertEquals(-1000, activity.equalizer.getBandLevel((short) 0));
        assertEquals(0, activity.equalizer.getBandLevel((short) 4));

        tap(screen, "Delete all settings");
        // The negative button keeps both saved settings; only the positive one clears them, from
        // the list and from loadSettings.
        answer(0, null, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, activity.loadSettings().size());
        tap(screen, "Delete all settings");
        answer(0, null, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> shown(R.id.list_settings).isEmpty());
        assertEquals(0, activity.loadSettings().size());
    }

    void record(String title, int button) throws Exception {
        activity.findViewById(R.id.recorder_button_record).performClick();
        // The first click starts recording, and the clock reaching one second shows that the timer
        // runs.
        waitFor(() -> "00:00:01".equals(text(activity, R.id.text_time)));
        ShadowMediaRecorder recorder = shadowOf(activity.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(folder + "/audio.mp3", recorder.getOutputPath());
        // The test writes a file at the output path itself, so the later save or delete has
        // something to act on.
        write(new File(recorder.getOutputPath()));
        // This advances main-looper time by 66,500 ms (sixty steps of 1100 ms plus half a second),
        // after which the clock must read exactly one minute later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100 * 60 + 500));
        assertEquals("00:01:01", text(activity, R.id.text_time));

        activity.findViewById(R.id.recorder_button_record).performClick();
        // Stopping resets the clock to zero and opens the title dialog, which the caller then
        // answers.
        assertEquals("00:00:00", text(activity, R.id.text_time));
        answer(R.id.edit_title, title, button);
    }

    @Test
    public void theRecorderSavesEachRecordingUnderItsTitle() throws Exception {
        // An empty title is refused with a toast; Walk and Talk are saved, and the negative button
        // on Gone deletes that take.
        record("", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Enter Recording Title!", ShadowToast.getTextOfLatestToast());
        record("Walk", AlertDialog.BUTTON_POSITIVE);
        record("Talk", AlertDialog.BUTTON_POSITIVE);
        record("Gone", AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> "File deleted successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // The five entries are the three from setUp plus Walk and Talk, and the temporary
        // audio.mp3 is gone after every save or delete.
        waitFor(() -> shown(R.id.list_recordings).size() == 5);
        assertTrue(shown(R.id.list_recordings).containsAll(Arrays.asList("Walk", "Talk")));
        assertTrue(new File(folder, "Walk.mp3").exists());
        assertFalse(new File(folder, "audio.mp3").exists());
    }

    @Test
    public void recordingsPlayAndTheirMenuRenamesDeletesSharesAndSetsTheRingtone() {
        ListView list = activity.findViewById(R.id.list_recordings);
        // Clicking an item plays it; clicking another while Beta plays switches the player's data
        // source to Alpha's path and keeps playing.
        list.performItemClick(null, activity.recordingNames.indexOf("Beta"), 0);
        assertTrue(activity.mediaPlayer.isPlaying());
        list.performItemClick(null, activity.recordingNames.indexOf("Alpha"), 0);
        assertEquals(DataSource.toDataSource(folder + "/Alpha.mp3"), shadowOf(activity.mediaPlayer).getDataSource());
        assertTrue(activity.mediaPlayer.isPlaying());

        // an empty title is refused and the dialog asks again
        menu(R.id.rename, "Alpha");
        AlertDialog first = answer(R.id.titleInput, "", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Enter New Audio Title!", ShadowToast.getTextOfLatestToast());
        // A different dialog must now be showing, because a refused title reopens the rename
        // dialog instead of leaving the closed one.
        assertNotSame(first, ShadowDialog.getLatestDialog());
        answer(R.id.titleInput, "Delta", AlertDialog.BUTTON_POSITIVE);
        // Renaming keeps three entries, with Delta replacing Alpha, and moves the file so that
        // Alpha.mp3 no longer exists.
        waitFor(() -> shown(R.id.list_recordings).contains("Delta") && shown(R.id.list_recordings).size() == 3);
        assertFalse(new File(folder, "Alpha.mp3").exists());

        menu(R.id.delete, "Beta");
        // Delete asks for confirmation; the positive button removes the file and then the list
        // entry.
        answer(0, null, AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(folder, "Beta.mp3").exists());
        waitFor(() -> shown(R.id.list_recordings).size() == 2);

        for (String name : new String[]{"Delta", "Gamma"}) {
            menu(R.id.share, name);
            // The started activity is a chooser whose EXTRA_INTENT is the send intent; its content
            // URI from the app's file provider carries a read grant, so the receiving app can open
            // the file.
            Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content", uri.getScheme());
            assertEquals("com.earcare.apps.hearingaid.fileprovider", uri.getAuthority());
            assertTrue(uri.getPath().endsWith("/" + name + ".mp3"));
        }

        // without the write-settings permission its screen opens; with it the ringtone is set. The device's media store
        // takes a recording by its file path (legacy storage, which the manifest asks for); Robolectric's refuses paths.
        ShadowContentResolver.registerProviderInternal("media", null);
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // With MODE_ERRORED on the write-settings op, the activity sends the user to the system
        // screen that grants it, addressed to this package.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        menu(R.id.set_as_ringtone, "Gamma");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        // Once the op is allowed, the same menu item sets the ringtone instead.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        menu(R.id.set_as_ringtone, "Gamma");
        assertEquals(activity.getString(R.string.ringtone_set_successfully_message), ShadowToast.getTextOfLatestToast());
        // The insert read back carries the recording's file path in the DATA column, and the
        // stored ringtone setting is a URI beneath that insert's URI.
        ShadowContentResolver.InsertStatement row = shadowOf(activity.getContentResolver()).getInsertStatements().get(1);
        assertEquals(folder + "/Gamma.mp3", row.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE).startsWith(row.getUri() + "/"));

        // a listed recording whose file is gone leaves the list too
        new File(folder, "Delta.mp3").delete();
        // Delta's file was removed by hand first; delete_all still empties the list, and the
        // folder ends with no files at all.
        menu(R.id.delete_all, "Gamma");
        waitFor(() -> shown(R.id.list_recordings).isEmpty());
        assertEquals(0, folder.listFiles().length);
    }
}
