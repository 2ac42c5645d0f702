package app.hearing.components;

import android.content.Context;

/**
 * The premium screen's vertical band bar; the same bar as the free screen's.
 */
public class BandSeekBar extends audio.amplifier.app.BandSeekBar {

    public BandSeekBar(Context context) {
        super(context);
    }
}
