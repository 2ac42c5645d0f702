/*
 * Opens the settings popup menu anchored to a saved-setting row, and hands item clicks to a
 * PresetMenuListener built from the activity and the row's bound position. The SettingsAdapter's
 * listener is cast to AudioFrameworkActivity, which the adapter's constructor guarantees.
 */
package com.google.oboe.samples.liveEffect;

import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.earcare.apps.hearingaid.R;

import app.ui.helpers.PresetMenuListener;

public final class PresetMenuClickListener implements View.OnClickListener {
    public final SettingsAdapter adapter;

    public final int position;

    public PresetMenuClickListener(SettingsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        AudioFrameworkActivity activity = (AudioFrameworkActivity) adapter.listener;
        // Gravity.NO_GRAVITY keeps the default popup placement.
        PopupMenu popupMenu = new PopupMenu(v.getContext(), v, Gravity.NO_GRAVITY);
        popupMenu.getMenuInflater().inflate(R.menu.menu_settings, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PresetMenuListener(activity, position));
        popupMenu.show();
    }
}
