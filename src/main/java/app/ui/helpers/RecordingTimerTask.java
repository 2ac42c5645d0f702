/*
 * Each run advances the recording clock kept on the activity by one second and reposts itself on
 * the activity's handler. The chain continues until isRecording turns false.
 */
package app.ui.helpers;

import java.util.Locale;

import com.google.oboe.samples.liveEffect.AudioFrameworkActivity;

/**
 * Ticks once a second while recording and shows the elapsed time on the record button (mm:ss, or hh:mm:ss from the
 * first hour).
 */
public final class RecordingTimerTask implements Runnable {

    public final AudioFrameworkActivity activity;

    public RecordingTimerTask(AudioFrameworkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Once recording has stopped, the task returns without reposting, which ends the chain.
        if (!activity.isRecording) {
            return;
        }
        activity.recordingSeconds++;
        // For example, 00:59:59 ticks to 60 seconds, which rolls into 60 minutes, which rolls into
        // hour 1, and the button shows 01:00:00.
        if (activity.recordingSeconds == 60) {
            activity.recordingSeconds = 0;
            activity.recordingMinutes++;
        }
        if (activity.recordingMinutes == 60) {
            activity.recordingMinutes = 0;
            activity.recordingHours++;
        }
        // Locale.US keeps the digits ASCII whatever the device locale is.
        activity.recordButton.setText(activity.recordingHours > 0
                ? String.format(Locale.US, "%02d:%02d:%02d", activity.recordingHours, activity.recordingMinutes, activity.recordingSeconds)
                : String.format(Locale.US, "%02d:%02d", activity.recordingMinutes, activity.recordingSeconds));
        activity.handler.postDelayed(this, 1000);
    }
}
