/*
 * Switches the screen between three panels (presets, equalizer, options) from the bottom
 * navigation: the chosen item's layout is shown and the other two are hidden.
 */
package app.hearing.components;

import android.view.MenuItem;
import android.view.View;

import com.earcare.apps.hearingaid.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sytador.soundamplifier.PremiumActivity;

public class BottomNavListener implements BottomNavigationView.OnNavigationItemSelectedListener {
    public final PremiumActivity activity;

    public BottomNavListener(PremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The item is checked by hand because the method returns false, which tells the navigation
        // view not to mark the selection itself.
        item.setChecked(true);
        // An item id outside these three cases leaves every panel as it was.
        switch (item.getItemId()) {
            case R.id.presets:
                activity.findViewById(R.id.layout_settings_boost).setVisibility(View.GONE);
                activity.findViewById(R.id.layout_settings_eq).setVisibility(View.GONE);
                activity.findViewById(R.id.layout_presets).setVisibility(View.VISIBLE);
                break;
            case R.id.equalizer:
                activity.findViewById(R.id.layout_presets).setVisibility(View.GONE);
                activity.findViewById(R.id.layout_settings_boost).setVisibility(View.GONE);
                activity.findViewById(R.id.layout_settings_eq).setVisibility(View.VISIBLE);
                break;
            case R.id.options:
                activity.findViewById(R.id.layout_presets).setVisibility(View.GONE);
                activity.findViewById(R.id.layout_settings_eq).setVisibility(View.GONE);
                activity.findViewById(R.id.layout_settings_boost).setVisibility(View.VISIBLE);
                break;
        }
        return false;
    }
}
