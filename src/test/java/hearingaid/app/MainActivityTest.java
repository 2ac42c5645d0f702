/*
 * Robolectric tests drive MainActivity through its real views and check what it leaves behind in
 * the shadowed system: stream volume, broadcasts to AudioService, started services and screens,
 * dialogs, toasts, a SQLite table and billing state. setUp makes AsyncTask work run inline before
 * any test builds the activity with open(). Tests then pick output devices and permissions first,
 * because the activity reads them when a microphone row is tapped. Listening starts from
 * microphone row 1 with RECORD_AUDIO and a headphone device. serviceReportsSession then sends the
 * ACTION_AUDIO_SESSION broadcast that the equalizer, presets, visualizer and recording timer
 * depend on.
 */
package hearingaid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.earcare.apps.hearingaid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.ui.helpers.MicrophoneItem;
import app.ui.helpers.PresetItem;
import testing.DeviceEffects;
import app.ui.helpers.SettingsDatabaseHelper;

/**
 * Equalizer and Visualizer calls go to the DeviceEffects shadow classes, so band levels, presets
 * and the enabled flag can be read back in assertions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceEffects.EqualizerShadow.class, DeviceEffects.VisualizerShadow.class})
public class MainActivityTest {

    // Robolectric's application, used to grant or deny permissions and to read the broadcasts,
    // services and screens started from it.
    private Application app;
    private AudioManager audioManager;
    // Kept so a test can pause and resume the same activity, which makes it look again for owned
    // purchases.
    private ActivityController<MainActivity> controller;
    // Set by open(); null until a test calls it.
    private MainActivity activity;

    // Runs before every test, before any activity exists.
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Marks the package as ignoring battery optimisations in the shadow PowerManager before
        // the activity first reads that state.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // AsyncTask bodies run on the calling thread, so their results are ready by the time the
        // main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    // Builds one output device per type given; with no types the audio manager reports an empty
    // device list.
    private void headphones(int... types) {
        List<AudioDeviceInfo> devices = new ArrayList<>();
        for (int type : types) {
            AudioDeviceInfo device = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
            // mRole is written through reflection on the device's mPort field, since the builder
            // is given only a type.
            ReflectionHelpers.setField(ReflectionHelpers.getField(device, "mPort"), "mRole", 2);
            devices.add(device);
        }
        // Replaces, not extends, the output devices the shadow AudioManager reports.
        shadowOf(audioManager).setOutputDevices(devices);
    }

    // setup() takes the activity through create, start and resume; settle() then lets the billing
    // work started on open finish.
    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /** Lets the billing stand-in's thread finish and delivers what it posted to the UI thread. */
    private void settle() {
        // A fixed four rounds: each round waits on the result from billingClient.s and then drains
        // the main looper. Work posted in one round that leads to further posted work is therefore
        // handled too.
        for (int i = 0; i < 4; i++) {
            try {
                activity.billingClient.s(() -> null, 5000L, null, new Handler(Looper.getMainLooper())).get();
            } catch (Exception e) {
                // A timeout or failure while waiting fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private SeekBar bar(int id) {
        return activity.findViewById(id);
    }

    private RecyclerView list(int id) {
        return activity.findViewById(id);
    }

    // Clicks a row's name the way a user would.
    private void tap(RecyclerView list, int position) {
        // scrollToPosition only asks for a scroll; the forced measure and layout at the list's
        // current size bind the row. Without them findViewHolderForAdapterPosition could return
        // null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.nameView).performClick();
        // Runs whatever the click posted, such as dialogs or broadcasts, before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Collects every broadcast the app has sent since the test began, so counts are cumulative
    // across a test.
    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /** The screens the activity started, leaving out the system's permission dialog. */
    private List<Intent> startedScreens() {
        List<Intent> screens = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so this drains the queue, and a
        // second call sees only screens started later.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                screens.add(intent);
            }
        }
        return screens;
    }

    // Takes the next started service off the queue and requires it to be AudioService. Later
    // assertNull checks on getNextStartedService therefore see only new starts.
    private Intent startedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        assertEquals(AudioService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    // Shared start for tests that need live listening: permission granted, wired headphones
    // connected, row 1 tapped, start intent consumed.
    private void listenOnPhone() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        headphones(AudioDeviceInfo.TYPE_WIRED_HEADPHONES);
        open();
        tap(list(R.id.microphonesRecyclerView), 1);
        startedService();
    }

    // Sends the same broadcast the service would, with session id 7, and runs the activity's
    // receiver on the main looper.
    private void serviceReportsSession() {
        app.sendBroadcast(new Intent("ACTION_AUDIO_SESSION").putExtra("audioSessionId", 7));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openShowsControlsAsksPermissionsStopsServiceAndRestoresNoPurchase() {
        // A running AudioService entry, so open finds the service already running and sends
        // ACTION_STOP_LISTENING exactly once.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AudioService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        open();

        RecyclerView microphones = list(R.id.microphonesRecyclerView);
        // Four microphone rows; row 0 is the selected, not-listening choice.
        assertEquals(4, microphones.getAdapter().getItemCount());
        assertTrue(((MicrophoneItem) activity.microphoneOptions.get(0)).selected);
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar(R.id.seekbar_volume).getMax());
        assertEquals(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), bar(R.id.seekbar_volume).getProgress());
        // The free boost range ends at 2900; the balance bar runs 0 to 10 and starts centred at 5.
        assertEquals(2900, bar(R.id.seekbar_boost).getMax());
        assertEquals(10, bar(R.id.seekbar_balance).getMax());
        assertEquals(5, bar(R.id.seekbar_balance).getProgress());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.switch_equalizer)).isChecked());
        assertEquals(0, list(R.id.recyclerView).getAdapter().getItemCount());

        // On open the activity asks for a batch of permissions with request code 3, including
        // MODIFY_AUDIO_SETTINGS.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.MODIFY_AUDIO_SETTINGS));
        assertEquals(1, broadcasts("ACTION_STOP_LISTENING").size());

        // With no owned purchase, premium stays locked after the monthly product's details arrive.
        assertTrue(activity.billingClient.m());
        assertEquals("earcare_premium_monthly", activity.productDetailsResult.c);
        assertFalse(activity.premiumUnlocked);
        // The review flow is attempted on open and logs that Play Store is missing on the test
        // device.
        assertTrue(ShadowLog.getLogsForTag("ReviewService").stream()
                .anyMatch(log -> log.msg.contains("Play Store app is either not installed")));
        assertTrue(startedScreens().isEmpty());
    }

    @Test
    public void microphoneStartsSwitchesAndStopsListeningWithHeadphones() {
        listenOnPhone();
        assertTrue(activity.isListening);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_save_current_setting).getVisibility());

        RecyclerView microphones = list(R.id.microphonesRecyclerView);
        // Tapping another microphone while listening broadcasts the new position instead of
        // starting the service again.
        tap(microphones, 3);
        List<Intent> changes = broadcasts("ACTION_CHANGE_MICROPHONE");
        assertEquals(1, changes.size());
        assertEquals(3, changes.get(0).getIntExtra("microphonePosition", -1));
        assertNull(shadowOf(app).getNextStartedService());

        // Row 0 stops listening, sends one stop broadcast and selects row 0 again.
        tap(microphones, 0);
        assertFalse(activity.isListening);
        assertEquals(1, broadcasts("ACTION_STOP_LISTENING").size());
        assertTrue(((MicrophoneItem) activity.microphoneOptions.get(0)).selected);
    }

    @Test
    public void microphoneWithoutHeadphonesShowsTheConnectDialog() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A built-in speaker alone does not count as headphones, so listening is refused and the
        // connect dialog shows.
        headphones(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
        open();
        tap(list(R.id.microphonesRecyclerView), 1);
        assertFalse(activity.isListening);
        assertNull(shadowOf(app).getNextStartedService());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Done", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void listeningWithoutMicrophonePermissionAsksForIt() {
        // A wired headset counts as headphones here; the missing microphone permission is what
        // blocks listening, and RECORD_AUDIO is requested.
        headphones(AudioDeviceInfo.TYPE_WIRED_HEADSET);
        open();
        tap(list(R.id.microphonesRecyclerView), 1);
        assertFalse(activity.isListening);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void volumeBarSetsMusicVolumeAndVolumeKeysMoveTheBar() {
        open();
        // Moving the volume bar writes straight to the music stream.
        bar(R.id.seekbar_volume).setProgress(3);
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The volume is changed behind the activity's back, as a hardware key would. The key
        // event, on both ACTION_DOWN and ACTION_UP, makes the bar re-read it.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 11, 0);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(11, bar(R.id.seekbar_volume).getProgress());
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(10, bar(R.id.seekbar_volume).getProgress());
    }

    @Test
    public void boostAndBalanceReachTheServiceOnlyWhileListening() {
        open();
        // While idle the values are only stored, and no broadcast is sent.
        bar(R.id.seekbar_boost).setProgress(1200);
        bar(R.id.seekbar_balance).setProgress(2);
        assertEquals(1200, activity.loudnessGain);
        // Balance 2 on the 0..10 scale leans left: the left side stays 1.0 and the right becomes 2
        // / 5 = 0.4.
        assertEquals(1.0F, activity.leftVolume, 0.001F);
        assertEquals(0.4F, activity.rightVolume, 0.001F);
        assertTrue(broadcasts("ACTION_SET_LOUDNESS_GAIN").isEmpty());
        assertTrue(broadcasts("ACTION_SET_BALANCE").isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        headphones(AudioDeviceInfo.TYPE_WIRED_HEADPHONES);
        tap(list(R.id.microphonesRecyclerView), 1);
        // The stored balance travels with the start intent, so the service starts with right
        // volume 0.4.
        Intent start = startedService();
        assertEquals(0.4F, start.getFloatExtra("rightVolume", 0), 0.001F);

        bar(R.id.seekbar_boost).setProgress(2500);
        // Balance 9 leans right: the right side is 1.0 and the left becomes (10 - 9) / 5 = 0.2.
        bar(R.id.seekbar_balance).setProgress(9);
        List<Intent> gains = broadcasts("ACTION_SET_LOUDNESS_GAIN");
        // The last gain broadcast is checked, since a progress change may send more than one.
        assertEquals(2500, gains.get(gains.size() - 1).getIntExtra("loudnessGain", -1));
        Intent balance = broadcasts("ACTION_SET_BALANCE").get(0);
        assertEquals(0.2F, balance.getFloatExtra("leftVolume", -1), 0.001F);
        assertEquals(1.0F, balance.getFloatExtra("rightVolume", -1), 0.001F);
    }

    @Test
    public void audioSessionBuildsVisualizerPresetsAndBandsThatDriveTheEqualizer() {
        listenOnPhone();
        // Presets, bands and the visualizer appear only once the service reports a session.
        serviceReportsSession();

        assertEquals(View.VISIBLE, activity.visualizerView.getVisibility());
        assertNotNull(activity.visualizer);
        RecyclerView presets = list(R.id.presetsRecyclerView);
        // Three preset rows; row 1 is named "Preset 1".
        assertEquals(3, presets.getAdapter().getItemCount());
        assertEquals("Preset 1", ((PresetItem) activity.presetOptions.get(1)).name);
        LinearLayout bands = activity.findViewById(R.id.layout_equalizer);
        // One bar per equalizer band, five here.
        assertEquals(5, bands.getChildCount());
        assertTrue(activity.equalizer.getEnabled());

        ((SwitchCompat) activity.findViewById(R.id.switch_equalizer)).setChecked(false);
        assertFalse(activity.equalizer.getEnabled());

        // Selecting preset row 2 moves the selection off row 0 and applies equalizer preset 2.
        tap(presets, 2);
        assertEquals(2, activity.presetPosition);
        assertTrue(((PresetItem) activity.presetOptions.get(2)).selected);
        assertFalse(((PresetItem) activity.presetOptions.get(0)).selected);
        assertEquals(2, activity.equalizer.getCurrentPreset());

        // Each band bar's view id is its band index. Progress is offset by half of the 3000 range,
        // so 2100 gives a level of 2100 - 1500 = 600.
        SeekBar band = activity.findViewById(3);
        assertEquals(3000, band.getMax());
        band.setProgress(2100);
        assertEquals(600, activity.equalizer.getBandLevel((short) 3));
    }

    @Test
    public void recordFromIdleListensOnPhoneShowsTimeAcrossAMicrophoneSwitchAndStops() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        headphones(AudioDeviceInfo.TYPE_WIRED_HEADPHONES);
        open();
        // Recording from idle starts the service with isRecording set and microphone 1, and marks
        // row 1 as selected.
        activity.recordButton.performClick();
        Intent start = startedService();
        assertTrue(start.getBooleanExtra("isRecording", false));
        assertEquals(1, start.getIntExtra("microphonePosition", -1));
        assertTrue(((MicrophoneItem) activity.microphoneOptions.get(1)).selected);

        serviceReportsSession();
        // The record button shows the stop icon once the session is reported.
        assertEquals(R.mipmap.round_stop_white,
                shadowOf(activity.recordButton.getCompoundDrawables()[0]).getCreatedFromResId());
        // Three seconds of looper time advance the timer to 00:00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:00:03", activity.recordButton.getText().toString());
        // the service reports a new session after a microphone switch; the time runs on at one second a second
        tap(list(R.id.microphonesRecyclerView), 3);
        serviceReportsSession();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Three seconds before the switch plus five after give 00:00:08, so a new session does not
        // reset the timer.
        assertEquals("00:00:08", activity.recordButton.getText().toString());

        activity.recordButton.performClick();
        assertFalse(activity.isRecording);
        assertEquals(1, broadcasts("ACTION_STOP_RECORDING").size());
        // Four seconds after stopping, the button shows "Record" and the record icon again while
        // listening goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("Record", activity.recordButton.getText().toString());
        assertEquals(R.mipmap.ic_record, shadowOf(activity.recordButton.getCompoundDrawables()[0]).getCreatedFromResId());
        assertTrue(activity.isListening);
    }

    @Test
    public void recordStopsBeforeTheServiceReportsRecordsWhileListeningAndNeedsNoStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        headphones(AudioDeviceInfo.TYPE_WIRED_HEADPHONES);
        open();
        activity.recordButton.performClick();
        startedService();
        // Stopping before any session arrives still sends a stop broadcast.
        activity.recordButton.performClick();
        assertFalse(activity.isRecording);
        assertEquals(1, broadcasts("ACTION_STOP_RECORDING").size());

        // While already listening, recording is started by broadcast, not by a new service start.
        activity.recordButton.performClick();
        assertEquals(1, broadcasts("ACTION_START_RECORDING").size());
        assertTrue(activity.isRecording);
        assertNull(shadowOf(app).getNextStartedService());

        // Ending listening also sends a second ACTION_STOP_RECORDING.
        tap(list(R.id.microphonesRecyclerView), 0);
        assertFalse(activity.isListening);
        assertEquals(2, broadcasts("ACTION_STOP_RECORDING").size());
        // from API 33 storage writes are never granted, and recording needs none
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With WRITE_EXTERNAL_STORAGE denied, recording still starts the service.
        activity.recordButton.performClick();
        assertTrue(startedService().getBooleanExtra("isRecording", false));
    }

    // Opens the save dialog, names the setting, confirms and requires the dialog to close.
    private void saveSetting(String name) {
        activity.findViewById(R.id.button_save_current_setting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nameEditText)).setText(name);
        dialog.findViewById(R.id.createButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void saveCurrentSettingNeedsPlayThenStoresAndListsTheSettings() {
        listenOnPhone();
        // Before a session exists, saving only shows the toast and opens no dialog.
        activity.findViewById(R.id.button_save_current_setting).performClick();
        assertEquals("TAP PLAY FIRST", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        serviceReportsSession();
        bar(R.id.seekbar_boost).setProgress(1500);
        ((SeekBar) activity.findViewById(1)).setProgress(2500);
        saveSetting("Restaurant");
        // Microphone 2 is selected before saving the second setting.
        tap(list(R.id.microphonesRecyclerView), 2);
        saveSetting("Lecture");

        activity.findViewById(R.id.button_save_current_setting).performClick();
        // Cancel closes the dialog and saves nothing, so only two rows remain.
        Dialog cancelled = ShadowDialog.getLatestDialog();
        cancelled.findViewById(R.id.cancelButton).performClick();
        assertFalse(cancelled.isShowing());

        RecyclerView settings = list(R.id.recyclerView);
        assertEquals(2, settings.getAdapter().getItemCount());
        SQLiteDatabase db = new SettingsDatabaseHelper(activity).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT title, microphone_position, loudness_gain, balance, second_band_level FROM audio_settings", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Restaurant", cursor.getString(0));
        assertEquals(1, cursor.getInt(1));
        assertEquals(1500, cursor.getInt(2));
        // Balance was never moved, so the centre value 5 is stored.
        assertEquals(5, cursor.getInt(3));
        assertEquals(2500, cursor.getInt(4));
        assertTrue(cursor.moveToNext());
        assertEquals("Lecture", cursor.getString(0));
        // The second row keeps microphone position 2, taken when it was saved.
        assertEquals(2, cursor.getInt(1));
        assertFalse(cursor.moveToNext());
        cursor.close();
        db.close();
    }

    @Test
    public void folderOpensRecordingsWithoutTheStoragePermissionThatApi33NeverGrants() {
        open();
        // The folder button opens RecordingsActivity without asking for storage permission.
        activity.findViewById(R.id.button_folder).performClick();
        assertEquals(RecordingsActivity.class.getName(), startedScreens().get(0).getComponent().getClassName());
    }

    @Test
    public void boostAtFreeMaximumOffersUpgradeWhichBillingRefuses() {
        open();
        SeekBar boost = bar(R.id.seekbar_boost);
        // 2000 stays within the free range; only reaching the 2900 maximum shows the upgrade
        // sheet.
        boost.setProgress(2000);
        assertFalse(activity.upgradeSheet.isShowing());
        boost.setProgress(2900);
        assertTrue(activity.upgradeSheet.isShowing());

        // The purchase attempt fails with response code 3 and leaves premium locked and the boost
        // maximum at 2900.
        activity.upgradeSheet.findViewById(R.id.button_upgrade).performClick();
        settle();
        assertTrue(ShadowLog.getLogsForTag("BillingClient").stream()
                .anyMatch(log -> log.msg.equals("Unable to buy item, Error response code: 3")));
        assertFalse(activity.premiumUnlocked);
        assertEquals(2900, boost.getMax());
        assertTrue(startedScreens().isEmpty());

        // The exit button closes the sheet.
        activity.upgradeSheet.findViewById(R.id.button_exit).performClick();
        assertFalse(activity.upgradeSheet.isShowing());
    }

    @Test
    public void restoredPurchaseUnlocksPremiumButPendingOrOtherProductsDoNot() throws Exception {
        open();
        SeekBar boost = bar(R.id.seekbar_boost);
        boost.setProgress(2900);
        // A purchase marked pending for the monthly product, and a purchase for an unrelated
        // product.
        Purchase pending = new Purchase("{\"productId\":\"earcare_premium_monthly\",\"purchaseState\":4,\"purchaseToken\":\"p\",\"acknowledged\":false}");
        Purchase other = new Purchase("{\"productId\":\"another_app_product\",\"purchaseToken\":\"o\",\"acknowledged\":false}");
        activity.billingClient.addOwnedPurchaseForTest(pending);
        activity.billingClient.addOwnedPurchaseForTest(other);
        // Pausing and resuming makes the activity check owned purchases again.
        controller.pause().resume();
        settle();
        // Neither purchase unlocks premium, the sheet stays open and the other product is not
        // acknowledged.
        assertFalse(activity.premiumUnlocked);
        assertTrue(activity.upgradeSheet.isShowing());
        assertFalse(other.c.getBoolean("acknowledged"));

        // A purchase that lists premium_version in a productIds array.
        Purchase lifetime = new Purchase("{\"productIds\":[\"premium_version\"],\"purchaseToken\":\"t\",\"acknowledged\":false}");
        activity.billingClient.addOwnedPurchaseForTest(lifetime);
        controller.pause().resume();
        settle();
        assertTrue(activity.premiumUnlocked);
        // Unlocking raises the boost maximum to 6000, keeps the current 2900 and closes the sheet.
        // The purchase is acknowledged.
        assertEquals(6000, boost.getMax());
        assertEquals(2900, boost.getProgress());
        assertFalse(activity.upgradeSheet.isShowing());
        assertTrue(lifetime.c.getBoolean("acknowledged"));

        // At the new maximum no upgrade sheet appears.
        boost.setProgress(6000);
        assertFalse(activity.upgradeSheet.isShowing());
    }

    @Test
    public void backGoesToTheHomeScreen() {
        open();
        // Back sends the user to the home screen, and the activity does not finish.
        activity.onBackPressed();
        Intent home = startedScreens().get(0);
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }
}
