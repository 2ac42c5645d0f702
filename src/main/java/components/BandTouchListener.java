/*
 * Stops the view's grandparent from intercepting touches as soon as any touch reaches it.
 * Returning false leaves the event to the view itself.
 */
package components;

import android.view.MotionEvent;
import android.view.View;

public final class BandTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
