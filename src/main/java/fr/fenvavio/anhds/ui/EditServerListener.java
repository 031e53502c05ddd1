/*
 * Saves a stored server when the edit dialog is confirmed. It reads the five fields, builds a
 * Server, hands it to NhdsPreferences.editServer with the id fixed at construction, then removes
 * dialog 2.
 */
package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import fr.fenvavio.anhds.g.Server;

final class EditServerListener
    implements android.content.DialogInterface.OnClickListener
{

    EditServerListener(NhdsPreferences nhdsPreferences, EditText etName, EditText etAddress, EditText etPort, EditText etUser, EditText etPassword, long id)
    {
        super();
        preferences = nhdsPreferences;
        nameField = etName;
        addressField = etAddress;
        portField = etPort;
        userField = etUser;
        passwordField = etPassword;
        // Captured when the listener is built, so it must be the id of the server whose values
        // filled these fields.
        serverId = id;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        String name = nameField.getText().toString();
        String address = addressField.getText().toString();
        // An empty or non-numeric port skips the edit. Dialog 2 is still removed, so the next
        // server opened does not get this one's dialog and id.
        int port;
        try
        {
            // For example, "8080" gives 8080. An empty string, " 8080" with a space, or a value
            // outside int range throws and is caught below.
            port = Integer.parseInt(portField.getText().toString());
        }
        catch (NumberFormatException e)
        {
            preferences.removeDialog(2);
            return;
        }
        String username = userField.getText().toString();
        String password = passwordField.getText().toString();
        // Name, address, user and password are taken as typed, even when empty. Only the port is
        // validated.
        Server server = new Server(name, address, port, username, password);
        Log.i("NHDSPreferences", (new StringBuilder("editing server:")).append(server).toString());
        preferences.editServer(serverId, server);
        // Runs after editServer, so the dialog is dropped only once the edit has been handed over.
        preferences.removeDialog(2);
    }

    final NhdsPreferences preferences;
    final EditText nameField;
    final EditText addressField;
    final EditText portField;
    final EditText userField;
    final EditText passwordField;
    final long serverId;
}
