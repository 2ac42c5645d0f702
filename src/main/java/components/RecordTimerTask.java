/*
 * Advances the recording clock by one second on each run and carries seconds into minutes and
 * minutes into hours. It writes the time to the record button as hh:mm:ss and posts itself again
 * one second later.
 */
package components;

import java.util.Locale;

import hearingaid.app.MainActivity;

// Counts the recording time in seconds, minutes and hours
public final class RecordTimerTask implements Runnable {
    public final MainActivity activity;

    public RecordTimerTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.recordSeconds++;
        // Seconds rise by exactly one per run, so checking for exactly 60 catches every carry. For
        // example, 0:59:59 becomes 1:00:00.
        if (activity.recordSeconds == 60) {
            activity.recordSeconds = 0;
            activity.recordMinutes++;
        }
        if (activity.recordMinutes == 60) {
            activity.recordMinutes = 0;
            activity.recordHours++;
        }
        activity.recordButton.setText(String.format(Locale.US, "%02d:%02d:%02d", activity.recordHours, activity.recordMinutes, activity.recordSeconds));
        // The task repeats until it is removed from the handler. Posting it twice would start two
        // chains, and the clock would then count two seconds per second.
        activity.handler.postDelayed(this, 1000L);
    }
}
