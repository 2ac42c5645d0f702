/*
 * Lists the files in the app's folder under public Downloads and lets the user delete, share and
 * multi-select them, with playback handled through AudioFileAdapter. LoadRecordingsTask reads the
 * folder off the main thread. Back on it, the task replaces the list, builds a fresh adapter,
 * stops playback, toggles the empty view and refreshes the menu. Every deletion ends with a new
 * load. The menu shows Select, Cancel and Delete according to adapter.selectionMode, the list size
 * and hasSelection, which onSelectionChanged keeps in step with the items.
 */
package hearingaid.app;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.earcare.apps.hearingaid.R;
import com.google.oboe.samples.liveEffect.AudioFileAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ui.helpers.AudioFileItem;

public class RecordingsActivity extends AppCompatActivity implements AudioFileAdapter.Listener {

    public boolean hasSelection = false;

    public String recordingsPath;
    public LinearLayout playerLayout;
    public SeekBar seekBar;
    public MediaPlayer mediaPlayer;

    public Handler handler;
    public RecyclerView recyclerView;
    public AudioFileAdapter adapter = null;
    public List<AudioFileItem> recordings = null;
    public static final int NO_SELECTION = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Keeps the screen on while this activity is shown; from Lollipop the bars take the brand
        // color.
        final Window window = getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.brandColor));
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.brandColor));
        }

        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_recordings);

        final TextView emptyview = findViewById(R.id.emptyview_recordings);
        emptyview.setTypeface(Typeface.createFromAsset(getAssets(), "bahnschrift.ttf"));

        seekBar = findViewById(R.id.seekbarProgress);

        playerLayout = findViewById(R.id.layout_player);

        // Gives onPrepareOptionsMenu a non-null list and adapter before the first load finishes;
        // the recycler only gets an adapter from LoadRecordingsTask.
        recordings = new ArrayList<>();
        adapter = new AudioFileAdapter(this, recordings, this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        registerForContextMenu(recyclerView);

        if (!getRecordingDirectory().exists()) {
            getRecordingDirectory().mkdirs();
        }

        // Absolute path that delete and share join with item names.
        recordingsPath = getRecordingDirectory().getAbsolutePath();

        new LoadRecordingsTask().execute();

    }

    /**
     * Each run replaces the list object, so items and their selection state from earlier runs are
     * dropped.
     */
    public final class LoadRecordingsTask extends AsyncTask<Void, Void, List<AudioFileItem>> {

        @Override
        public final void onPreExecute() {
            if (!getRecordingDirectory().exists()) {
                getRecordingDirectory().mkdirs();
            }
        }

        @Override
        public final List<AudioFileItem> doInBackground(Void ...voids) {

            final List<AudioFileItem> recordings = new ArrayList<>();

            // listFiles returns null when the folder is missing or unreadable, giving an empty
            // list; every entry is listed whatever its extension, in the order the file system
            // returns.
            final File[] fileItems = getRecordingDirectory().listFiles();

            if (fileItems != null) {

                for (final File fileItem : fileItems) {
                    recordings.add(new AudioFileItem(fileItem.getName()));
                }

            }

            // Handed to the main thread, which the menu and the delete loop read the field on.
            return recordings;
        }

        @Override
        public final void onPostExecute(List<AudioFileItem> recordings) {

            // The field is replaced first because the adapter, empty view and menu below read it.
            RecordingsActivity.this.recordings = recordings;

            // A clip playing from the old adapter is stopped before that adapter is discarded.
            stopPlayback();
            adapter = new AudioFileAdapter(RecordingsActivity.this, recordings, RecordingsActivity.this);
            adapter.selectionMode = false;
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            findViewById(R.id.emptyview_recordings).setVisibility(recordings.isEmpty() ? View.VISIBLE : View.GONE);
            invalidateOptionsMenu();

        }

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {

        // Select shows only outside selection mode with at least one recording; Delete depends on
        // hasSelection alone.
        menu.findItem(R.id.select).setVisible(!adapter.selectionMode && !recordings.isEmpty());
        menu.findItem(R.id.cancel).setVisible(adapter.selectionMode);
        menu.findItem(R.id.delete).setVisible(hasSelection);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Home goes through onBackPressed so playback stops.
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.select:
                adapter.selectionMode = true;
                adapter.notifyDataSetChanged();
                break;

            case R.id.cancel:
                adapter.selectionMode = false;
                hasSelection = false;

                // Clearing every item as well as the mode means a later Select starts with nothing
                // checked.
                for (AudioFileItem recordingItem : recordings) {
                    recordingItem.selected = false;
                }

                adapter.notifyDataSetChanged();
                break;

            case R.id.delete:
                // Deletes each checked file, then reloads; the mode and flag reset at once, and
                // the reload builds an adapter with selection off.
                for (AudioFileItem recording : recordings) {
                    if (recording.selected) {
                        deleteRecording(recording.fileName);
                    }
                }

                new LoadRecordingsTask().execute();

                adapter.selectionMode = false;
                hasSelection = false;
                break;

            default:
                return super.onOptionsItemSelected(item);

        }

        // Select, Cancel and Delete fall through to here so item visibility is refreshed.
        invalidateOptionsMenu();
        return true;

    }

    @Override
    public final void onBackPressed() {
        stopPlayback();
        super.onBackPressed();
    }

    public final void stopPlayback() {
        // Only a playing player is stopped and its progress callbacks removed; the player panel is
        // hidden in every case.
        if (adapter.mediaPlayer != null && adapter.mediaPlayer.isPlaying()) {
            adapter.mediaPlayer.stop();
            adapter.handler.removeCallbacks(adapter.progressUpdater);
        }
        playerLayout.setVisibility(View.GONE);
    }

    public final void deleteRecording(String fileName) {
        final File recording = new File(recordingsPath + "/" + fileName);
        // A name that no longer exists is skipped.
        if (recording.exists()) {
            recording.delete();
        }
    }

    @Override
    public final void onDeleteClick(int position) {
        // The position indexes the current list, which each reload replaces.
        deleteRecording(recordings.get(position).fileName);
        new LoadRecordingsTask().execute();
    }

    @Override
    public final void onShareClick(int position) {
        // The authority must match the app's FileProvider declaration, and the read grant lets the
        // chosen app open the content URI.
        final Uri uri = FileProvider.getUriForFile(this, "com.earcare.apps.hearingaid.fileprovider",
                new File(recordingsPath + "/" + recordings.get(position).fileName));
        final Intent intent = new Intent(Intent.ACTION_SEND).setType("audio/*").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.recordings_share)));
    }

    @Override
    public final void onSelectionChanged(int position, boolean isChecked) {
        recordings.get(position).selected = isChecked;
        hasSelection = false;
        // Recomputed over all items, so unchecking one of two checked items keeps it true and
        // unchecking the last makes it false.
        for (AudioFileItem recording : recordings) {
            hasSelection = hasSelection || recording.selected;
        }
        invalidateOptionsMenu();
    }

    /**
     * Always the Downloads variant, the same folder AudioService uses from KitKat on.
     */
    public final File getRecordingDirectory() {
        return new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS
                ), getString(R.string.app_name)
        );
    }

}
