/*
 * Passes a row checkbox's new checked state to the AudioFileAdapter's listener, together with the
 * position captured when the row was bound.
 */
package com.google.oboe.samples.liveEffect;

import android.widget.CompoundButton;

public final class AudioFileCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final AudioFileAdapter adapter;

    public final int position;

    public AudioFileCheckListener(AudioFileAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        adapter.listener.onSelectionChanged(position,isChecked);
    }
}
