/*
 * Dialog button listener with an empty onClick, so pressing its button adds nothing to the
 * dialog's own default handling.
 */
package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

/**
 * Listener that does nothing when clicked.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
    final NhdsActivity activity;
    
    CancelClickListener(NhdsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) { }

}
