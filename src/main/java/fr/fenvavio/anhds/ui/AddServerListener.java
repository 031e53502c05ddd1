/*
 * Reads the five fields of the add-server dialog when its button is pressed and builds a Server
 * from them. It hands the Server to `NhdsPreferences.addServer`, then removes dialog 1 so the next
 * opening starts from a newly created dialog.
 */
package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;
import fr.fenvavio.anhds.g.Server;

final class AddServerListener implements android.content.DialogInterface.OnClickListener {
    final NhdsPreferences preferences;
    final EditText nameField;
    final EditText ipField;
    final EditText portField;
    final EditText usernameField;
    final EditText passwordField;

    AddServerListener(NhdsPreferences nhdsPreferences, EditText etName, EditText etIP, EditText etPort, EditText etUsername, EditText etPassword) {
        preferences = nhdsPreferences;
        nameField = etName;
        ipField = etIP;
        portField = etPort;
        usernameField = etUsername;
        passwordField = etPassword;
    }

    public final void onClick(DialogInterface dialog, int which) {
        String name = nameField.getText().toString();
        String ip = ipField.getText().toString();
        // An empty or non-numeric port skips the add, and the dialog is not removed.
        int port;
        try {
            // `parseInt` accepts a sign, so "-1" parses to -1 and is passed on as the port.
            port = Integer.parseInt(portField.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        Server server = new Server(name, ip, port, username, password);

        Log.i("NHDSPreferences", (new StringBuilder()).append("adding server:").append(server).toString());
        preferences.addServer(server);
        // `removeDialog` discards the managed dialog, so a later `showDialog(1)` builds new fields
        // instead of reshowing the text just entered.
        preferences.removeDialog(1);
    }
}
