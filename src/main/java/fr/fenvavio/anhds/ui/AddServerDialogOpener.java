/*
 * Opens the add-server dialog (id 1) of NhdsPreferences when its preference is clicked.
 */
package fr.fenvavio.anhds.ui;

import android.preference.Preference;

final class AddServerDialogOpener implements android.preference.Preference.OnPreferenceClickListener {
    final NhdsPreferences preferences;

    AddServerDialogOpener(NhdsPreferences nhdsPreferences) {
        preferences = nhdsPreferences;
    }

    public final boolean onPreferenceClick(Preference preference) {
        preferences.showDialog(1, null);
        // Returning false tells the framework this listener did not consume the click.
        return false;
    }
}
