/*
 * Passes a row's delete click to the AudioFileAdapter's listener as onDeleteClick, with the
 * position captured when the row was bound.
 */
package com.google.oboe.samples.liveEffect;

import android.view.View;

public final class DeleteClickListener implements View.OnClickListener {
    public final AudioFileAdapter adapter;

    public final int position;

    public DeleteClickListener(AudioFileAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.listener.onDeleteClick(position);
    }
}
