/*
 * Sets up and starts a MediaRecorder on its own thread, then hands it to the activity and starts
 * the activity's timer on the UI thread.
 */
package app.hearing.components;

import android.media.MediaRecorder;

import com.sytador.soundamplifier.PremiumActivity;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone into the recordings folder as "audio.mp3" and starts the running time.
 */
public class RecordingThread extends Thread {
    public final PremiumActivity activity;

    public RecordingThread(PremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MediaRecorder recorder = new MediaRecorder();
        // Source, format and encoder must be set in this order, before the output file and
        // prepare, or MediaRecorder throws.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(new File(activity.getRecordingsDirectory(), "audio.mp3").getAbsolutePath());
        try {
            recorder.prepare();
        } catch (IOException e) {
            // On failure the recorder is released and neither the activity field nor the timer is
            // touched.
            recorder.release();
            return;
        }
        recorder.start();
        activity.mediaRecorder = recorder;
        // Starting the timer on the UI thread keeps its ticks, and the view updates they make, on
        // that thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.recordingTimer != null) {
                    activity.recordingTimer.start();
                }
            }
        });
    }
}
