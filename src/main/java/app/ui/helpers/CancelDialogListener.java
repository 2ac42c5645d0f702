/*
 * Holds the dialog given at construction and dismisses it on any click of the view it is attached
 * to.
 */
package app.ui.helpers;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the dialog without doing anything else.
 */
public final class CancelDialogListener implements View.OnClickListener {

    public final Dialog dialog;

    public CancelDialogListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
