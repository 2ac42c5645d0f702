package app.ui.helpers;

import android.view.MotionEvent;
import android.view.View;

import com.google.oboe.samples.liveEffect.AudioFrameworkActivity;

/**
 * The band bars are the full equalizer: a user who isn't premium (the activity then holds an upgrade sheet) gets the
 * sheet and the bar does not move. Otherwise the scroll view may not steal the drag.
 */
public final class BandTouchListener implements View.OnTouchListener {

    public final AudioFrameworkActivity activity;

    public BandTouchListener(AudioFrameworkActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (activity.upgradeSheet != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                activity.upgradeSheet.show();
            }
            return true;
        }
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
