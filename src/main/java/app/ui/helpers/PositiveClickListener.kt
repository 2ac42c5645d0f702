/*
 * Forwards any dialog button click to positiveAction, ignoring which button was pressed. A null
 * dialog makes !! throw NullPointerException.
 */
package app.ui.helpers

import android.content.DialogInterface

internal class PositiveClickListener(
    private val positiveAction: (DialogInterface) -> Unit,
) : DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface?,
        which: Int,
    ) = positiveAction(dialog!!)
}
