package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

/**
 * Listener that does nothing when clicked.
 */
final class ClosingClickListener implements DialogInterface.OnClickListener {
    /**
     * Does nothing
     * 
     * @param dialog Calling dialog
     * @param which Which button is pushed
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) { }
    final NhdsActivity activity;
    
    /**
     * The dialog still closes after the empty onClick, since AlertDialog buttons dismiss it
     * themselves.
     */
    ClosingClickListener(NhdsActivity activity) {
        this.activity = activity;
    }
}
