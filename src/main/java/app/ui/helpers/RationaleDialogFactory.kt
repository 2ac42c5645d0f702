package app.ui.helpers

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.earcare.apps.hearingaid.R

/**
 * Explains why the permissions are needed. Accepting runs onConfirm (the system request) and
 * dismisses the dialog.
 */
class RationaleDialogFactory(
    private val activity: Activity,
) : (Set<String>, () -> Unit) -> AlertDialog? {
    override fun invoke(
        permissions: Set<String>,
        onConfirm: () -> Unit,
    ): AlertDialog? =
        AlertDialog.Builder(activity)
            .setTitle(R.string.foreground_service_microphone_start)
            .setMessage(R.string.permission_rationale)
            .setPositiveButton(R.string.activate_now, PositiveClickListener(DialogDismissAction(onConfirm)))
            .setNegativeButton(R.string.later, null)
            .show()
}
