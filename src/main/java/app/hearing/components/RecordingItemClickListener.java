/*
 * Plays a recording on tap: the activity is found by unwrapping the list's context, any previous
 * player is stopped and released, and a new MediaPlayer is prepared synchronously from the
 * recordings folder using the tapped name plus ".mp3".
 */
package app.hearing.components;

import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AdapterView;

import com.sytador.soundamplifier.PremiumActivity;

import java.io.File;
import java.io.IOException;

/**
 * Plays the tapped recording; a recording still playing stops first.
 */
public class RecordingItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * The task argument is not stored.
     */
    public RecordingItemClickListener(PremiumActivity.RecordingsLoadTask task) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PremiumActivity activity = activityOf(parent.getContext());
        if (activity.mediaPlayer != null) {
            if (activity.mediaPlayer.isPlaying()) {
                activity.mediaPlayer.stop();
            }
            // Releasing the old player frees its native resources before the field is replaced.
            activity.mediaPlayer.release();
        }
        activity.mediaPlayer = new MediaPlayer();
        try {
            activity.mediaPlayer.setDataSource(new File(activity.getRecordingsDirectory(),
                    activity.recordingNames.get(position) + ".mp3").getAbsolutePath());
            activity.mediaPlayer.prepare();
            activity.mediaPlayer.start();
        } catch (IOException e) {
            // the file is gone or unreadable
        }
    }

    public static PremiumActivity activityOf(Context context) {
        // Walks base contexts until it reaches the activity, since the list's context may be a
        // wrapper around it.
        while (!(context instanceof PremiumActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (PremiumActivity) context;
    }
}
