/*
 * Turns the balance bar position into left and right volume factors on the activity. While
 * listening, it broadcasts both factors with ACTION_SET_BALANCE.
 */
package components;

import android.content.Intent;
import android.widget.SeekBar;

import hearingaid.app.MainActivity;

public final class BalanceSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity activity;

    public BalanceSeekListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The centre is full volume on both sides; moving away turns the other side down
        int centre = seekBar.getMax() / 2;
        // With max 100, progress 75 gives left (100 - 75) / 50 = 0.5 and right 1.0, and progress
        // 25 gives left 1.0 and right 0.5. With an odd max, the centre rounds down; for example,
        // max 101 gives centre 50.
        activity.leftVolume = progress <= centre ? 1.0F : (float) (seekBar.getMax() - progress) / centre;
        activity.rightVolume = progress >= centre ? 1.0F : (float) progress / centre;
        if (activity.isListening) {
            Intent intent = new Intent();
            intent.setAction("ACTION_SET_BALANCE");
            intent.putExtra("leftVolume", activity.leftVolume);
            intent.putExtra("rightVolume", activity.rightVolume);
            activity.sendBroadcast(intent);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
