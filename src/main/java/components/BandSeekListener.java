/*
 * Drives one equalizer band from a seek bar. The bar's progress plus minLevel becomes the band's
 * level. While a finger is on the bar, the bar's grandparent is told not to take over the touch.
 */
package components;

import android.widget.SeekBar;

import hearingaid.app.MainActivity;

public final class BandSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity activity;
    public final short band;
    public final short minLevel;

    public BandSeekListener(MainActivity activity, short band, short minLevel) {
        this.activity = activity;
        this.band = band;
        this.minLevel = minLevel;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // With no equalizer, a move changes only the bar.
        if (activity.equalizer != null) {
            // Progress starts at zero, so minLevel shifts it back. For example, with minLevel
            // -1500, progress 1000 sets level 1000 + (-1500) = -500.
            activity.equalizer.setBandLevel(band, (short) (progress + minLevel));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Without this, a scrolling ancestor could take the drag and stop the bar from tracking.
        seekBar.getParent().getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekBar.getParent().getParent().requestDisallowInterceptTouchEvent(false);
    }
}
