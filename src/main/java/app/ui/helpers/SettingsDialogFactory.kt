/*
 * Builds and shows the denied-permissions dialog. Its positive button runs OpenAppSettingsAction
 * through PositiveClickListener, and its negative button has no listener, so it only closes the
 * dialog.
 */
package app.ui.helpers

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.earcare.apps.hearingaid.R

/**
 * Tells that permissions were denied and offers the app's settings screen.
 */
class SettingsDialogFactory(
    private val activity: Activity,
) : (Set<String>, Boolean) -> AlertDialog? {
    /**
     * Returns the dialog that show() has already displayed.
     */
    override fun invoke(
        permissions: Set<String>,
        permanentlyDenied: Boolean,
    ): AlertDialog? =
        AlertDialog.Builder(activity)
            .setTitle(R.string.foreground_service_microphone_start)
            .setMessage(R.string.permission_denied)
            .setPositiveButton(R.string.open_settings, PositiveClickListener(OpenAppSettingsAction(activity)))
            .setNegativeButton(R.string.later, null)
            .show()
}
