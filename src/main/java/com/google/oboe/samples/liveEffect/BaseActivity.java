package com.google.oboe.samples.liveEffect;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.helpers.PermissionRequester;
import app.ui.helpers.ShowPermissionDialogTask;

/**
 * The audio screen's base: it owns the permission requester and the foreground-service permission flow.
 */
public abstract class BaseActivity extends AppCompatActivity implements MicrophoneAdapter.Listener {

    /**
     * Made with the activity, so it registers its launcher when onCreate fires.
     */
    public PermissionRequester permissionRequester = new PermissionRequester(this);

    public interface PermissionDialogCallback {
        void onDecline();
    }

    public abstract void startListening();

    public abstract void onRecordClicked();

    public abstract void startRecording();

    public abstract void onItemClicked(int position);

    /**
     * With every required permission held the session starts at once; otherwise a dialog explains the request
     * first, and declining reaches the callback.
     */
    public void requestForegroundServicePermissions(@StringRes int messageResId, PermissionDialogCallback callback) {
        for (String permission : PermissionRequester.Companion.getRequiredPermissions()) {
            if (!PermissionUtils.hasPermission(this, permission)) {
                new ShowPermissionDialogTask(this, messageResId, callback).run();
                return;
            }
        }
        createSessionWithPermissionCallback();
    }

    /**
     * Runs once the permissions are granted for a record tap: recording is set up first, so the start that follows
     * tells the service to record from its first buffer.
     */
    public void createSessionWithPermissionCallback() {
        startRecording();
        startListening();
    }
}
