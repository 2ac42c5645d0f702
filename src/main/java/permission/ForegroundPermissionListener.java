package permission;

import android.widget.Toast;

import com.earcare.apps.hearingaid.R;
import com.google.oboe.samples.liveEffect.BaseActivity;

/**
 * Told when the user puts off the foreground-service permissions: nothing starts, and a toast says so.
 */
public final class ForegroundPermissionListener implements BaseActivity.PermissionDialogCallback {

    public final BaseActivity activity;

    public ForegroundPermissionListener(BaseActivity activity, int requestCode) {
        this.activity = activity;
    }

    @Override
    public void onDecline() {
        Toast.makeText(activity, R.string.foreground_service_microphone_declined, Toast.LENGTH_SHORT).show();
    }
}
