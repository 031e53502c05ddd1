/*
 * Dialog button listener with an empty onClick; pressing its button does nothing beyond the
 * dialog's own default handling.
 */
package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

/**
 * Listener that does nothing when clicked.
 */
final class NeutralClickListener implements DialogInterface.OnClickListener {
    final NhdsActivity activity;
    
    NeutralClickListener(NhdsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) { }

}
