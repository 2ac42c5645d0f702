/*
 * Handles a click in one saved setting's popup menu, bound to that row's position. The Open item
 * passes the position to the activity's onItemClicked.
 */
package app.ui.helpers;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.earcare.apps.hearingaid.R;
import com.google.oboe.samples.liveEffect.AudioFrameworkActivity;

/**
 * The saved setting's menu: Open applies the setting at this position.
 */
public final class PresetMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final AudioFrameworkActivity activity;
    public final int position;

    public PresetMenuListener(AudioFrameworkActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning true marks the Open click as consumed. Any other item returns false, so it is
        // reported as not handled.
        if (item.getItemId() == R.id.action_open) {
            activity.onItemClicked(position);
            return true;
        }
        return false;
    }
}
