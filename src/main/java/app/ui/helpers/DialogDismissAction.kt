/*
 * Adapts a no-argument action into a dialog callback. It runs the action first and dismisses
 * afterwards, so if the action throws, the dialog stays open.
 */
package app.ui.helpers

import android.content.DialogInterface

class DialogDismissAction(
    private val action: () -> Unit,
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        action()
        dialog.dismiss()
    }
}
