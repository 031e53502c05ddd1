package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

import fr.fenvavio.anhds.g.DefaultServerStore;
import fr.fenvavio.anhds.g.Server;

final class ServerSelectListener2
    implements android.content.DialogInterface.OnClickListener
{

    ServerSelectListener2(NhdsPreferences nhdspreferences, ArrayList arraylist)
    {
        super();
        preferences = nhdspreferences;
        servers = arraylist;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // The clicked index is looked up in servers, so the list must be in the same order as the
        // dialog items. That server's id becomes the default.
        DefaultServerStore.setDefaultServerId(preferences, ((Server)servers.get(i)).getServerId());
        dialoginterface.dismiss();
    }

    final NhdsPreferences preferences;
    final ArrayList servers;
}
