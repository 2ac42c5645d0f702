package app.hearing.components;

import com.sytador.soundamplifier.PremiumActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the recordings folder's MP3 files by name, without the extension, into the shown list.
 */
public class RecordingScanThread extends Thread {
    public final PremiumActivity activity;
    public final File directory;
    public final List<String> names;

    public RecordingScanThread(PremiumActivity activity, File directory, List<String> names) {
        this.activity = activity;
        this.directory = directory;
        this.names = names;
    }

    @Override
    public void run() {
        final List<String> found = new ArrayList<>();
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".mp3")) {
                    found.add(file.getName().substring(0, file.getName().length() - 4));
                }
            }
        }
        // The list backs the shown adapter, so it changes on the UI thread only.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                names.addAll(found);
                if (activity.recordingsAdapter != null) {
                    activity.recordingsAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
