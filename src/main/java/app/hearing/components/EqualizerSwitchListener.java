/*
 * Shows the preset text while the equalizer switch is on and removes it from the layout while off;
 * this listener does not touch the equalizer itself.
 */
package app.hearing.components;

import android.view.View;
import android.widget.CompoundButton;

import com.earcare.apps.hearingaid.R;
import com.sytador.soundamplifier.PremiumActivity;

public class EqualizerSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final PremiumActivity activity;

    public EqualizerSwitchListener(PremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.findViewById(R.id.text_preset).setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }
}
