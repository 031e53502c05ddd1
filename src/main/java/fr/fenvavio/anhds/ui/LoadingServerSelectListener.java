package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

import fr.fenvavio.anhds.g.Server;

final class LoadingServerSelectListener
    implements android.content.DialogInterface.OnClickListener
{

    LoadingServerSelectListener(LoadingActivity loadingactivity, ArrayList serverList)
    {
        super();
        activity = loadingactivity;
        servers = serverList;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int which)
    {
        // The index must match the order of servers. The application's server is changed before
        // the restart dialog appears.
        activity.application.setLocationService((Server)servers.get(which));
        activity.showRestartDialog();
        dialoginterface.dismiss();
    }

    final LoadingActivity activity;
    final ArrayList servers;
}
