/*
 * Dialog button listener that restarts the application through the activity's restartApplication
 * on any press, whichever button index it receives.
 */
package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

/**
 * Listener listening to the reload button. 
 */
final class ReloadClickListener implements DialogInterface.OnClickListener {
    final NhdsActivity activity;
    
    ReloadClickListener(NhdsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.restartApplication();
    }
}
