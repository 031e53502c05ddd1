/*
 * Discards the add-server dialog (id 1) on cancel, so the next opening builds a fresh dialog
 * rather than reusing typed text.
 */
package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

final class CancelDialogListener implements android.content.DialogInterface.OnClickListener {
    final NhdsPreferences preferences;

    CancelDialogListener(NhdsPreferences nhdsPreferences) {
        preferences = nhdsPreferences;
    }

    public final void onClick(DialogInterface dialog, int which) {
        preferences.removeDialog(1);
    }
}
