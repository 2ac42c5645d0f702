/*
 * As soon as a touch arrives on the band view, asks the view two levels up not to intercept it.
 * Returning false lets the view still handle the event itself.
 */
package audio.amplifier.app;

import android.view.MotionEvent;
import android.view.View;

import com.sytador.soundamplifier.FreemiumActivity;

public class BandTouchListener implements View.OnTouchListener {
    public BandTouchListener(FreemiumActivity activity) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
