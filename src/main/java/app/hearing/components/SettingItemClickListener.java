package app.hearing.components;

import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.earcare.apps.hearingaid.R;
import com.sytador.soundamplifier.PremiumActivity;

/**
 * Applies the tapped setting: the volume, the preset (which rebuilds the band bars), then the bars' levels.
 */
public class SettingItemClickListener implements AdapterView.OnItemClickListener {
    public SettingItemClickListener(PremiumActivity.SettingsLoadTask task) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final PremiumActivity activity = RecordingItemClickListener.activityOf(parent.getContext());
        final SettingItem item = activity.settingsList.get(position);
        ((SeekBar) activity.findViewById(R.id.seekbar_volume)).setProgress(item.volumeLevel);
        ((Spinner) activity.findViewById(R.id.spinner_preset)).setSelection(item.presetPosition, false);
        // The spinner tells its listener in a posted task; the bars are set after it has rebuilt them.
        parent.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < item.bandProgress.length; i++) {
                    SeekBar bar = activity.findViewById(i);
                    if (bar != null) {
                        bar.setProgress(item.bandProgress[i]);
                    }
                }
            }
        });
    }
}
