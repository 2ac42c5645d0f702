/*
 * Builds and shows an alert offering to start the microphone foreground service. The positive
 * button requests the required permissions with createSessionWithPermissionCallback as the grant
 * callback, then dismisses. The negative button dismisses, then calls onDecline. The shown dialog
 * is stored in the requester, so a later rationale dialog hides it.
 */
package app.ui.helpers

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.earcare.apps.hearingaid.R
import com.google.oboe.samples.liveEffect.BaseActivity
import java.lang.ref.SoftReference

internal class ShowPermissionDialogTask(
    private val activity: BaseActivity,
    private val messageResId: Int,
    private val callback: BaseActivity.PermissionDialogCallback,
) : Runnable {
    override fun run() {
        activity.apply {
            val title = this.getString(R.string.foreground_service_microphone_start)
            val message = this.getString(messageResId)

            val positiveAction =
                { dialog: DialogInterface ->
                    this.permissionRequester.requestPermissionsWithCallback(
                        permissions = PermissionRequester.getRequiredPermissions(),
                        onGranted = this::createSessionWithPermissionCallback,
                    )

                    dialog.dismiss()
                }

            val negativeAction =
                { dialog: DialogInterface ->
                    dialog.dismiss()
                    callback.onDecline()
                }

            // When the requester has no context left, nothing is shown and neither onDecline nor
            // the permission request runs.
            this.permissionRequester.getContext()?.let { context ->
                val builder =
                    AlertDialog.Builder(context).apply {
                        setTitle(title)
                        setMessage(message)

                        setPositiveButton(
                            context.getString(R.string.activate_now),
                            DialogInterface.OnClickListener { dialogInterface, _ -> positiveAction(dialogInterface) },
                        )
                        setNegativeButton(
                            context.getString(R.string.later),
                            DialogInterface.OnClickListener { dialogInterface, _ -> negativeAction(dialogInterface) },
                        )
                    }

                val dialog = builder.create()
                dialog.show()

                // Replaces the requester's dialog reference, which requestPermissions hides before
                // showing a rationale.
                this.permissionRequester.dialog = SoftReference(dialog)
            }
        }
    }
}
