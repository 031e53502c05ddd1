/*
 * Button handler that does nothing itself, so pressing the button only triggers the dismissal
 * AlertDialog applies to its buttons.
 */
package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

    final NhdsActivity activity;

    NoOpClickListener(NhdsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
