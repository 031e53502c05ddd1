/*
 * Click listener that removes and reshows dialog 3 of NhdsPreferences whenever its preference is
 * clicked.
 */
package fr.fenvavio.anhds.ui;

import android.preference.Preference;

/**
 * Opens dialog 3 with no arguments.
 */
final class DefaultServerDialogOpener implements android.preference.Preference.OnPreferenceClickListener {
    /**
     * The screen whose dialogs are removed and shown.
     */
    final NhdsPreferences preferences;

    DefaultServerDialogOpener(NhdsPreferences nhdsPreferences) {
        preferences = nhdsPreferences;
    }

    public final boolean onPreferenceClick(Preference preference) {
        // Dropping the cached dialog makes onCreateDialog build the server list afresh each time.
        preferences.removeDialog(3);
        preferences.showDialog(3, null);
        // Returning false leaves the click to the default preference handling.
        return false;
    }
}
