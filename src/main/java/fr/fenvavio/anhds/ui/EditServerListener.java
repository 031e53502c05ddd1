package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import fr.fenvavio.anhds.g.Server;

/**
 * Dialog button handler that rebuilds a Server from the five edit fields and stores it in place of
 * the entry under serverId.
 */
final class EditServerListener
    implements android.content.DialogInterface.OnClickListener
{

    EditServerListener(NhdsPreferences nhdspreferences, EditText edittext, EditText edittext1, EditText edittext2, EditText edittext3, EditText edittext4, long l)
    {
        super();
        preferences = nhdspreferences;
        nameField = edittext;
        addressField = edittext1;
        portField = edittext2;
        userField = edittext3;
        passwordField = edittext4;
        serverId = l;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        String s = nameField.getText().toString();
        String s1 = addressField.getText().toString();
        // An empty or non-numeric port skips the edit. Dialog 2 is still removed, so the next
        // server opened does not get this one's dialog and id.
        int j;
        try
        {
            j = Integer.parseInt(portField.getText().toString());
        }
        catch (NumberFormatException numberformatexception)
        {
            preferences.removeDialog(2);
            return;
        }
        String s2 = userField.getText().toString();
        String s3 = passwordField.getText().toString();
        Server server = new Server(s, s1, j, s2, s3);
        Log.i("NHDSPreferences", (new StringBuilder("editing server:")).append(server).toString());
        preferences.editServer(serverId, server);
        // Removing dialog 2 makes the next showDialog build it afresh rather than reuse these
        // field values.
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
