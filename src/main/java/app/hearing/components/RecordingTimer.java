/*
 * Counts elapsed time by adding one second to the activity's counters on each tick and writing
 * them to the time text, so the tick interval given to the constructor must be one second for the
 * count to match real time.
 */
package app.hearing.components;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.earcare.apps.hearingaid.R;
import com.sytador.soundamplifier.PremiumActivity;

import java.util.Locale;

/**
 * The recording's running time, shown as HH:MM:SS.
 */
public class RecordingTimer extends CountDownTimer {
    public final PremiumActivity activity;

    public RecordingTimer(PremiumActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.seconds++;
        if (activity.seconds == 60) {
            activity.seconds = 0;
            activity.minutes++;
        }
        // Checked after the minute rollover, so 00:59:59 plus one tick becomes 01:00:00 in a
        // single call.
        if (activity.minutes == 60) {
            activity.minutes = 0;
            activity.hours++;
        }
        ((TextView) activity.findViewById(R.id.text_time)).setText(String.format(Locale.US, "%02d:%02d:%02d",
                activity.hours, activity.minutes, activity.seconds));
    }

    @Override
    public void onFinish() {
    }
}
