package app.ui.helpers;

import android.widget.SeekBar;

import com.earcare.apps.hearingaid.R;
import com.google.oboe.samples.liveEffect.AudioFrameworkActivity;

/**
 * Runs once the permissions are granted: applies the saved setting at this position. The microphone and gain go into
 * the start; boost, preset and band bars follow the start, which resets the boost bar. Before the first session has
 * built the band bars, the screen runs this again once it has.
 */
public final class PermissionResultListener implements Runnable {

    public final AudioFrameworkActivity activity;
    public final int position;

    public PermissionResultListener(AudioFrameworkActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        SavedSetting setting = activity.savedSettings.get(position);
        activity.onMicrophoneSelected(setting.microphonePosition);
        if (!activity.isListening) {
            activity.loudnessGain = setting.loudnessGain;
            activity.startListening();
        }
        ((SeekBar) activity.findViewById(R.id.seekbar_boost)).setProgress(setting.volume);
        if (activity.presets != null && setting.presetPosition < activity.presets.size()) {
            activity.applyPreset(setting.presetPosition);
        }
        if (!activity.bandViewsPending) {
            for (int band = 0; band < Math.min(activity.bandCount, setting.bandLevels.length); band++) {
                ((SeekBar) activity.findViewById(band)).setProgress(setting.bandLevels[band]);
            }
        } else {
            activity.pendingSetting = this;
        }
    }
}
