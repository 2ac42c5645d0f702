package components;

import java.util.Locale;

import hearingaid.app.MainActivity;

// Counts the recording time: meterLevel holds the seconds, peakLevel the minutes, frameCount the hours
public final class RecordTimerTask implements Runnable {
    public final MainActivity activity;

    public RecordTimerTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.meterLevel++;
        if (activity.meterLevel == 60) {
            activity.meterLevel = 0;
            activity.peakLevel++;
        }
        if (activity.peakLevel == 60) {
            activity.peakLevel = 0;
            activity.frameCount++;
        }
        activity.recordButton.setText(String.format(Locale.US, "%02d:%02d:%02d", activity.frameCount, activity.peakLevel, activity.meterLevel));
        activity.handler.postDelayed(this, 1000L);
    }
}
