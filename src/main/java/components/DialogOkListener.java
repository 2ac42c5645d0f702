/*
 * Closes the dialog on whichever button it is attached to, and does nothing else.
 */
package components;

import android.content.DialogInterface;

public final class DialogOkListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
