package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

/**
 * Closes this dialog
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
    final NhdsActivity activity;
    
    DismissClickListener(NhdsActivity activity) {
        this.activity = activity;
    }

    /**
     * Closes this dialog
     * 
     * @param dialog Calling dialog
     * @param which Which button is pushed?
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Closes the dialog explicitly instead of relying on the button's default behaviour.
        dialog.dismiss();
    }
}
