package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

import fr.fenvavio.anhds.g.Server;

final class NhdsServerSelectListener
    implements android.content.DialogInterface.OnClickListener
{

    NhdsServerSelectListener(NhdsActivity nhdsactivity, ArrayList arraylist)
    {
        super();
        activity = nhdsactivity;
        servers = arraylist;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // The index must match the order of servers. The application's server changes first, then
        // the restart dialog is shown.
        activity.application.setLocationService((Server)servers.get(i));
        activity.showRestartDialog();
        dialoginterface.dismiss();
    }

    final NhdsActivity activity;
    final ArrayList servers;
}
