package app.ui.helpers;

import android.view.View;

import com.google.oboe.samples.liveEffect.AudioFrameworkActivity;

/**
 * The record button (kind 0): stops a running recording, otherwise asks to record.
 */
public final class RecordClickListener implements View.OnClickListener {

    public final AudioFrameworkActivity activity;

    public RecordClickListener(AudioFrameworkActivity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isRecording) {
            activity.stopRecording();
        } else {
            activity.onRecordClicked();
        }
    }
}
