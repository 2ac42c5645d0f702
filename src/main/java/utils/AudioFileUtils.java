package utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.earcare.apps.hearingaid.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * The recordings folder and the length of a file in it.
 */
public final class AudioFileUtils {

    /**
     * Downloads/<app name>, the folder AudioService writes to.
     */
    public static File getRecordingDirectory(Context context) {
        return new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                context.getString(R.string.app_name));
    }

    /**
     * The file's duration as mm:ss, or hh:mm:ss from one hour on. A file with no readable
     * duration gives 00:00.
     */
    public static String getDuration(Context context, String fileName) {
        long millis = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getRecordingDirectory(context).getAbsolutePath() + "/" + fileName);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            millis = duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            millis = 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
                // The duration is read by then.
            }
        }

        long hour = millis / 3600000;
        long minute = millis % 3600000 / 60000;
        long second = millis % 60000 / 1000;
        return hour > 0
                ? String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second)
                : String.format(Locale.US, "%02d:%02d", minute, second);
    }
}
