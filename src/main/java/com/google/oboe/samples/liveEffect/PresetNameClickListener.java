/*
 * Applies the preset at the bound position when a preset row's name is tapped, by casting the
 * PresetAdapter's listener to AudioFrameworkActivity.
 */
package com.google.oboe.samples.liveEffect;

import android.view.View;

public final class PresetNameClickListener implements View.OnClickListener {
    public final PresetAdapter adapter;

    public final int position;

    public PresetNameClickListener(PresetAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ((AudioFrameworkActivity) adapter.listener).applyPreset(position);
    }
}
