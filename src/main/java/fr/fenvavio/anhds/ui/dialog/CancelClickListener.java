/*
 * Negative-button handler of the validation dialog; it sends nothing, so cancelling only lets the
 * AlertDialog dismiss.
 */
package fr.fenvavio.anhds.ui.dialog;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

    final DowntimeValidationDialog dialog;

    CancelClickListener(DowntimeValidationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
