/*
 * Moves one equalizer band as its bar moves. While the bar is being dragged, the view two levels
 * up and its ancestors are asked not to intercept the touch.
 */
package audio.amplifier.app;

import android.widget.SeekBar;

import com.earcare.apps.hearingaid.R;
import com.sytador.soundamplifier.FreemiumActivity;

public class BandLevelListener implements SeekBar.OnSeekBarChangeListener {
    public final FreemiumActivity activity;
    public final short band;

    public BandLevelListener(FreemiumActivity activity, short band) {
        this.activity = activity;
        this.band = band;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The bar starts at 0, so progress is shifted by the range's lower bound; for example,
        // with a range of -1500 to 1500, progress 1500 sets level 0.
        activity.equalizer.setBandLevel(band, (short) (progress + activity.equalizer.getBandLevelRange()[0]));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // This request lasts only for the drag and is lifted again when tracking stops.
        seekBar.getParent().getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekBar.getParent().getParent().requestDisallowInterceptTouchEvent(false);
        activity.overridePendingTransition(R.anim.empty, R.anim.empty);
    }
}
