/*
 * Robolectric tests for RecordingsActivity, which lists the files in the app's recording directory
 * with duration and date. It plays them through the adapter's MediaPlayer, shares them through a
 * FileProvider and deletes one row or a checked selection. setUp calls ExternalStorage.setUp
 * before resolving the folder. recording() creates empty files and registers their durations with
 * the shadow metadata retriever and media player, so the activity treats them as audio. open()
 * builds the activity, and settle() advances the main looper 50 ms so the loaded list and short
 * posted tasks take effect. The rows and the toolbar menu are read back from the views.
 */
package hearingaid.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.earcare.apps.hearingaid.R;
import com.google.oboe.samples.liveEffect.AudioFileAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

import testing.ExternalStorage;
import utils.AudioFileUtils;

@RunWith(RobolectricTestRunner.class)
public class RecordingsActivityTest {

    /**
     * Recording directory, created fresh for each test.
     */
    private File folder;
    private RecordingsActivity activity;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // The list loads on the calling thread; its result still arrives through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ExternalStorage.setUp();
        // Resolved after ExternalStorage.setUp; mkdirs lets tests create files before the activity
        // opens.
        folder = AudioFileUtils.getRecordingDirectory(RuntimeEnvironment.getApplication());
        folder.mkdirs();
    }

    /**
     * The file stays empty; its duration in milliseconds is known only to the two shadows.
     */
    private File recording(String name, int millis) throws IOException {
        File file = new File(folder, name);
        file.createNewFile();
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + millis);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
        return file;
    }

    private void open() {
        activity = Robolectric.buildActivity(RecordingsActivity.class).setup().get();
        settle();
    }

    private void settle() {
        // Fifty milliseconds of looper time, enough for the posted list result and UI updates in
        // these tests.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Searches only rows currently attached to the list and returns null if the name is not laid
     * out.
     */
    private AudioFileAdapter.ViewHolder row(String name) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            AudioFileAdapter.ViewHolder holder = (AudioFileAdapter.ViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (holder.titleView.getText().toString().equals(name)) {
                return holder;
            }
        }
        return null;
    }

    /**
     * Counts attached row views, not adapter items.
     */
    private int rows() {
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount();
    }

    private Menu menu() {
        // The activity's toolbar has the id action_bar, and its menu holds select, delete and
        // cancel.
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    private void menuClick(int id) {
        // A hidden item fails the test here rather than being triggered silently.
        assertTrue(menu().findItem(id).isVisible());
        menu().performIdentifierAction(id, 0);
        settle();
    }

    private void click(View view) {
        view.performClick();
        settle();
    }

    /**
     * The resource id the play button's current drawable was created from, used to tell play from
     * pause.
     */
    private int icon(AudioFileAdapter.ViewHolder holder) {
        return shadowOf(holder.playButton.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensWithEachRecordingsNameDurationAndDate() throws IOException {
        // 65 000 ms is shown as 01:05.
        recording("short.wav", 65_000);
        File longOne = recording("long.wav", 3_725_000);
        longOne.setLastModified(new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 7).getTimeInMillis());

        open();

        assertEquals(2, rows());
        assertEquals("01:05", row("short.wav").durationView.getText().toString());
        // 3 725 000 ms is 3725 s, or 1 h 2 min 5 s, so an hour field is added as 01:02:05.
        assertEquals("01:02:05", row("long.wav").durationView.getText().toString());
        // The date and the time are joined by a bullet, in the default locale and time zone.
        assertEquals("Mar 5, 2024 \u2022 2:07 PM", row("long.wav").dateView.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyview_recordings).getVisibility());
        // With recordings present, select is offered and delete stays hidden until something is
        // checked.
        assertTrue(menu().findItem(R.id.select).isVisible());
        assertFalse(menu().findItem(R.id.delete).isVisible());
    }

    @Test
    public void opensWithTheEmptyViewWhenThereAreNoRecordings() {
        open();

        assertEquals(0, rows());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyview_recordings).getVisibility());
        // With no files, the empty view shows and select is hidden.
        assertFalse(menu().findItem(R.id.select).isVisible());
    }

    @Test
    public void playShowsTheSeekBarAndElapsedTimeAndASecondTapStops() throws IOException {
        recording("a.wav", 65_000);
        recording("b.wav", 10_000);
        open();
        AudioFileAdapter.ViewHolder a = row("a.wav");

        click(a.playButton);
        // After 2 050 ms the elapsed label reads 00:02 and the seek bar, ranging over 65 000, is
        // past 2 000.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2_050));

        assertTrue(activity.adapter.mediaPlayer.isPlaying());
        assertEquals(R.mipmap.ic_pause, icon(a));
        assertEquals(View.VISIBLE, a.playerLayout.getVisibility());
        assertEquals("01:05", a.totalDurationView.getText().toString());
        assertEquals("00:02", a.currentDurationView.getText().toString());
        assertEquals(65_000, a.seekBar.getMax());
        assertTrue(a.seekBar.getProgress() >= 2_000);

        // A second tap on the same row releases the player and collapses the row.
        click(a.playButton);

        assertNull(activity.adapter.mediaPlayer);
        assertEquals(R.mipmap.ic_play, icon(a));
        assertEquals(View.GONE, a.playerLayout.getVisibility());
    }

    @Test
    public void playbackEndsOnItsOwnOnAnotherRowsTapAndNotAtAllForAnUnplayableFile() throws IOException {
        recording("a.wav", 1_000);
        recording("b.wav", 10_000);
        File broken = new File(folder, "broken.pcm");
        broken.createNewFile();
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getPath()), new IOException("not audio"));
        open();
        AudioFileAdapter.ViewHolder a = row("a.wav");
        AudioFileAdapter.ViewHolder b = row("b.wav");

        click(a.playButton);
        // The 1 000 ms file ends within 1 500 ms, and completion alone clears the player and
        // resets the row.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1_500));
        assertNull(activity.adapter.mediaPlayer);
        assertEquals(R.mipmap.ic_play, icon(a));
        assertEquals(View.GONE, a.playerLayout.getVisibility());

        click(a.playButton);
        // Tapping b while a plays leaves no player and both rows collapsed.
        click(b.playButton);
        assertNull(activity.adapter.mediaPlayer);
        assertEquals(R.mipmap.ic_play, icon(a));
        assertEquals(View.GONE, a.playerLayout.getVisibility());
        assertEquals(View.GONE, b.playerLayout.getVisibility());

        AudioFileAdapter.ViewHolder bad = row("broken.pcm");
        // No duration metadata was registered for this file, so it shows 00:00.
        assertEquals("00:00", bad.durationView.getText().toString());
        // The data source throws, so no player remains and the row stays collapsed.
        click(bad.playButton);
        assertNull(activity.adapter.mediaPlayer);
        assertEquals(R.mipmap.ic_play, icon(bad));
        assertEquals(View.GONE, bad.playerLayout.getVisibility());
    }

    @Test
    public void shareOffersTheFileToOtherAppsThroughTheFileProvider() throws IOException {
        recording("a.wav", 1_000);
        recording("b.wav", 1_000);
        open();

        click(row("b.wav").shareButton);

        // Sharing opens a chooser around an ACTION_SEND intent for audio. It carries a content URI
        // from the app's FileProvider and grants read access to that URI.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.earcare.apps.hearingaid.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/b.wav"));
    }

    @Test
    public void deleteRemovesThatFileAndReloads() throws IOException {
        File a = recording("a.wav", 1_000);
        File b = recording("b.wav", 1_000);
        open();

        // The row's delete button removes only that file and reloads the list.
        click(row("b.wav").deleteButton);

        assertFalse(b.exists());
        assertTrue(a.exists());
        assertEquals(1, rows());
        assertEquals(1, activity.recordings.size());
        assertEquals("a.wav", activity.recordings.get(0).fileName);
    }

    @Test
    public void selectShowsCheckBoxesAndDeleteRemovesEveryCheckedFile() throws IOException {
        File a = recording("a.wav", 1_000);
        File b = recording("b.wav", 1_000);
        File c = recording("c.wav", 1_000);
        open();

        // Select mode shows check boxes in place of the play and delete buttons, and hides select.
        // Delete appears only once something is checked.
        menuClick(R.id.select);
        assertEquals(View.VISIBLE, row("a.wav").checkBox.getVisibility());
        assertEquals(View.GONE, row("a.wav").playButton.getVisibility());
        assertEquals(View.GONE, row("a.wav").deleteButton.getVisibility());
        assertFalse(menu().findItem(R.id.select).isVisible());
        assertFalse(menu().findItem(R.id.delete).isVisible());

        click(row("a.wav").checkBox);
        click(row("c.wav").checkBox);
        // Deleting the checked rows removes a and c, leaves b and returns the rows to normal mode.
        menuClick(R.id.delete);

        assertFalse(a.exists());
        assertTrue(b.exists());
        assertFalse(c.exists());
        assertEquals(1, rows());
        assertEquals(View.VISIBLE, row("b.wav").playButton.getVisibility());
        assertFalse(menu().findItem(R.id.delete).isVisible());
        assertFalse(menu().findItem(R.id.cancel).isVisible());
    }

    @Test
    public void cancelClearsTheSelection() throws IOException {
        File a = recording("a.wav", 1_000);
        recording("b.wav", 1_000);
        open();
        menuClick(R.id.select);
        click(row("a.wav").checkBox);
        assertTrue(menu().findItem(R.id.delete).isVisible());

        // Cancel clears every selected flag and hides the check boxes. Reopening select shows a
        // unchecked and still on disk.
        menuClick(R.id.cancel);

        assertFalse(activity.hasSelection);
        assertFalse(activity.recordings.get(0).selected || activity.recordings.get(1).selected);
        assertEquals(View.GONE, row("a.wav").checkBox.getVisibility());
        assertFalse(menu().findItem(R.id.delete).isVisible());
        menuClick(R.id.select);
        assertFalse(row("a.wav").checkBox.isChecked());
        assertTrue(a.exists());
    }

    @Test
    public void upAndBackStopPlaybackAndLeave() throws IOException {
        recording("a.wav", 60_000);
        open();
        ActionBar actionBar = activity.getSupportActionBar();
        // The action bar shows the up arrow.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        click(row("a.wav").playButton);
        // Up pauses or stops the playing file and finishes the activity; back does the same on a
        // fresh instance.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertFalse(activity.adapter.mediaPlayer.isPlaying());
        assertTrue(activity.isFinishing());

        open();
        click(row("a.wav").playButton);
        activity.onBackPressed();
        assertFalse(activity.adapter.mediaPlayer.isPlaying());
        assertTrue(activity.isFinishing());
    }
}
