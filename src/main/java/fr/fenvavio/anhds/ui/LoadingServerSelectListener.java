/*
 * When an entry is picked from the server list, stores that Server as the application's location
 * service, shows LoadingActivity's restart dialog, then dismisses this dialog.
 */
package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

import fr.fenvavio.anhds.g.Server;

final class LoadingServerSelectListener
    implements android.content.DialogInterface.OnClickListener
{

    LoadingServerSelectListener(LoadingActivity activity, ArrayList serverList)
    {
        super();
        this.activity = activity;
        servers = serverList;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // which indexes servers directly, so the dialog's items must be listed in the same order
        // as servers.
        activity.application.setLocationService((Server)servers.get(which));
        activity.showRestartDialog();
        dialog.dismiss();
    }

    final LoadingActivity activity;
    final ArrayList servers;
}
