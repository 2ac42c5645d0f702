/*
 * Robolectric tests that drive FreemiumActivity through its controls. They cover streaming from
 * microphone to speaker, freeing audio when the full version opens or the screen closes, the
 * volume bar and panel switching, equalizer presets and bars, and the purchase flow. Each test
 * installs the steady microphone before building a fully resumed activity. tearDown clears the
 * streaming flag and the record source so neither carries into the next test. Audio checks go
 * through waitFor, since the stream runs on its own thread.
 */
package com.sytador.soundamplifier;

import static com.sytador.soundamplifier.AmplifierTesting.LOUD;
import static com.sytador.soundamplifier.AmplifierTesting.idle;
import static com.sytador.soundamplifier.AmplifierTesting.tap;
import static com.sytador.soundamplifier.AmplifierTesting.text;
import static com.sytador.soundamplifier.AmplifierTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.earcare.apps.hearingaid.R;
import com.skyfishjy.library.RippleBackground;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import testing.DrawnLines;

@RunWith(RobolectricTestRunner.class)
public class FreemiumActivityTest {
    ActivityController<FreemiumActivity> controller;
    FreemiumActivity activity;
    View screen;

    @Before
    public void setUp() {
        // Installed before the activity is built so any recorder it creates reads the steady LOUD
        // sample.
        AmplifierTesting.microphone();
        controller = Robolectric.buildActivity(FreemiumActivity.class).setup();
        activity = controller.get();
        screen = activity.getWindow().getDecorView();
    }

    @After
    public void tearDown() {
        // Clearing the flag tells a stream left running by the test to stop.
        activity.streaming = false;
        ShadowAudioRecord.clearSource();
    }

    static void drag(View bar, float y) {
        // A down and an up at the same point act as a tap at height y; x is the bar's middle and
        // both events share time 0.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
    }

    int proKey() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getInt(activity.getString(R.string.pro_key), 0);
    }

    @Test
    public void listenStreamsTheMicrophoneToTheSpeakerUntilTappedAgain() throws Exception {
        activity.findViewById(R.id.button_mode).performClick();
        assertEquals(activity.getString(R.string.text_streaming), text(activity, R.id.text_prompt));
        assertTrue(((RippleBackground) activity.findViewById(R.id.content)).isRippleAnimationRunning());
        // The track only ever sees LOUD if samples went from the recorder to the speaker, since
        // setUp left lastSample at 0.
        waitFor(() -> AmplifierTesting.PlayedTrack.lastSample == LOUD);
        // A capture pushed through the visualizer must reach the view as a waveform.
        shadowOf(activity.visualizer).triggerDataCapture();
        assertNotNull(activity.visualizerView.waveform);
        // a shorter waveform after a longer one draws only its own three segments
        DrawnLines lines = new DrawnLines();
        activity.visualizerView.onDraw(lines);
        activity.visualizerView.updateVisualizer(new byte[4]);
        activity.visualizerView.onDraw(lines);
        assertEquals(12, lines.count);

        // Kept before the second tap so the test can join the very thread that was streaming, with
        // up to 2 s for it to end.
        Thread stream = activity.streamThread;
        activity.findViewById(R.id.button_mode).performClick();
        stream.join(2000);
        assertFalse(stream.isAlive());
        assertEquals(activity.getString(R.string.text_not_streaming), text(activity, R.id.text_prompt));
        assertFalse(((RippleBackground) activity.findViewById(R.id.content)).isRippleAnimationRunning());
    }

    @Test
    public void withoutAVisualizerTheFullVersionStopsListeningAndClosingTheScreenFreesTheMicrophone() throws Exception {
        // as when the device refuses the visualizer
        activity.visualizer = null;
        activity.findViewById(R.id.button_mode).performClick();
        // Opening the full version must stop the stream, disable the equalizer and stop recording
        // even with no visualizer.
        activity.openPremiumActivity();
        assertFalse(activity.streaming);
        assertFalse(activity.equalizer.getEnabled());
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, activity.audioRecord.getRecordingState());

        activity.findViewById(R.id.button_mode).performClick();
        Thread stream = activity.streamThread;
        // Pausing, stopping and destroying the screen must end the restarted stream and leave both
        // the recorder and the track uninitialized.
        controller.pause().stop().destroy();
        stream.join(2000);
        assertFalse(stream.isAlive());
        assertEquals(AudioRecord.STATE_UNINITIALIZED, activity.audioRecord.getState());
        assertEquals(AudioTrack.STATE_UNINITIALIZED, activity.audioTrack.getState());
    }

    @Test
    public void volumeBarSetsTheStreamVolumeAndTheBottomBarSwitchesPanels() {
        AudioManager audioManager = activity.getSystemService(AudioManager.class);
        SeekBar volume = activity.findViewById(R.id.seekbar_volume);
        // Setting the progress from code must set the music stream volume to the same number.
        volume.setProgress(3);
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        int[] panels = {R.id.layout_presets, R.id.layout_settings_eq, R.id.layout_settings_boost};
        int[] items = {R.id.presets, R.id.equalizer, R.id.options};
        // presets comes twice so switching back to a panel already shown is checked too; after
        // each click only the panel at the clicked item's index is visible.
        for (int item : new int[]{R.id.presets, R.id.equalizer, R.id.options, R.id.presets}) {
            activity.findViewById(item).performClick();
            for (int i = 0; i < panels.length; i++) {
                assertEquals(items[i] == item, activity.findViewById(panels[i]).getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void presetSpinnerAppliesAPresetAndRebuildsTheBarsWhichSetTheirBands() {
        activity.findViewById(R.id.presets).performClick();
        Spinner spinner = activity.findViewById(R.id.spinner_preset);
        assertEquals(3, spinner.getCount());
        for (int preset : new int[]{2, 1}) {
            spinner.setSelection(preset);
            // Lets the spinner's selection reach its listener before the checks.
            idle();
            assertEquals(preset, activity.equalizer.getCurrentPreset());
            // Five bars, one per band that BandEqualizer reports, after each rebuild.
            assertEquals(5, ((LinearLayout) activity.findViewById(R.id.layout_equalizer)).getChildCount());
            assertTrue(((SwitchCompat) activity.findViewById(R.id.switch_equalizer)).isChecked());
        }

        activity.findViewById(R.id.equalizer).performClick();
        idle();
        // Bar id 1 controls band 1, as the band level checks below show.
        SeekBar bar = activity.findViewById(1);
        assertEquals(1500, bar.getProgress());
        // The bar starts in its middle, a level of 0, and its top is +1500, so a touch a quarter
        // down from the top lands halfway up, near +750; 30 is allowed for pixel rounding.
        drag(bar, bar.getHeight() / 4f);
        assertEquals(750, activity.equalizer.getBandLevel((short) 1), 30);
        assertEquals(0, activity.equalizer.getBandLevel((short) 2));
        // dragged past the top: the bar stops at its maximum
        drag(bar, -40);
        assertEquals(1500, activity.equalizer.getBandLevel((short) 1));
    }

    @Test
    public void saveAndRecorderAskForTheFullVersionWhichOnlyAPurchaseTheStoreHoldsUnlocks() throws Exception {
        View panel = activity.findViewById(R.id.layout_purchase);
        for (String button : new String[]{"Save settings", "Recorder"}) {
            // tap returns true only if a shown control with that text took the click.
            assertTrue(tap(screen, button));
            assertEquals(View.VISIBLE, panel.getVisibility());
            activity.findViewById(R.id.laterButton).performClick();
            assertEquals(View.GONE, panel.getVisibility());
        }
        assertEquals(4, ((ListView) activity.findViewById(R.id.list_features)).getAdapter().getCount());

        // Activation is only tried once billing reports ready.
        waitFor(() -> activity.billingReady);
        tap(screen, "Recorder");
        // With no purchase held, activating must change nothing: no unlock, no stored key and no
        // screen opened.
        activity.findViewById(R.id.activateButton).performClick();
        idle();
        assertFalse(activity.premiumUnlocked);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(0, proKey());
        assertNull(shadowOf(activity).getNextStartedActivity());

        b.a.a.a.b_2 store = (b.a.a.a.b_2) activity.billingClient;
        // a pending purchase unlocks nothing
        store.addOwnedPurchaseForTest(new Purchase("{\"productId\":\"premium_version\",\"purchaseState\":4}"));
        activity.findViewById(R.id.activateButton).performClick();
        idle();
        assertEquals(0, proKey());

        // A purchased, unacknowledged purchase with a token is the one that unlocks.
        store.addOwnedPurchaseForTest(new Purchase(
                "{\"productId\":\"premium_version\",\"purchaseState\":1,\"acknowledged\":false,\"purchaseToken\":\"t1\"}"));
        activity.findViewById(R.id.activateButton).performClick();
        // The unlock may land after the click, so the test waits on the flag.
        waitFor(() -> activity.premiumUnlocked);
        assertEquals(1, proKey());
        assertEquals("Full Version activated successfully.", ShadowToast.getTextOfLatestToast());
        // Two screens are started, the billing proxy and the full version; comparing them as sets
        // accepts either order.
        assertEquals(new HashSet<>(Arrays.asList(ProxyBillingActivity.class.getName(), PremiumActivity.class.getName())),
                new HashSet<>(Arrays.asList(shadowOf(activity).getNextStartedActivity().getComponent().getClassName(),
                        shadowOf(activity).getNextStartedActivity().getComponent().getClassName())));
        // Once the full version is unlocked, Save settings opens it directly instead of the
        // purchase panel.
        tap(screen, "Save settings");
        assertEquals(PremiumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
