/*
 * Opens the edit dialog (id 2) for one server, passing its id and every field in a Bundle so the
 * dialog can be prefilled.
 */
package fr.fenvavio.anhds.ui;

import android.os.Bundle;
import android.preference.Preference;
import fr.fenvavio.anhds.g.Server;

final class EditServerClickListener implements android.preference.Preference.OnPreferenceClickListener {
    final NhdsPreferences preferences;
    final Server server;

    EditServerClickListener(NhdsPreferences nhdsPreferences, Server server) {
        preferences = nhdsPreferences;
        this.server = server;
    }

    public final boolean onPreferenceClick(Preference preference) {
        Bundle bundle = new Bundle();
        // These key names must match the ones the dialog side reads from the Bundle, or the fields
        // arrive empty.
        bundle.putLong("id", server.getServerId());
        bundle.putString("name", server.getName());
        bundle.putString("ip", server.getAddress());
        bundle.putInt("port", server.getPort());
        bundle.putString("username", server.getUsername());
        bundle.putString("password", server.getPassword());
        preferences.showDialog(2, bundle);
        return false;
    }
}
