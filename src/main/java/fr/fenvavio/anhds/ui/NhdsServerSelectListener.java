/*
 * On a pick in the server list, sets the chosen Server as the application's location service, then
 * asks NhdsActivity to show its restart dialog and closes this dialog.
 */
package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

import fr.fenvavio.anhds.g.Server;

final class NhdsServerSelectListener
    implements android.content.DialogInterface.OnClickListener
{

    NhdsServerSelectListener(NhdsActivity activity, ArrayList servers)
    {
        super();
        this.activity = activity;
        this.servers = servers;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // which must be a valid index into servers, with items listed in the same order as the
        // list.
        activity.application.setLocationService((Server)servers.get(which));
        activity.showRestartDialog();
        dialog.dismiss();
    }

    final NhdsActivity activity;
    final ArrayList servers;
}
