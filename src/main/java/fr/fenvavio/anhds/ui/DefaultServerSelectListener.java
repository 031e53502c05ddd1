/*
 * Handles a click in the default-server dialog: the chosen entry's server id is stored as the
 * default in preferences, then the dialog is dismissed.
 */
package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

import fr.fenvavio.anhds.g.DefaultServerStore;
import fr.fenvavio.anhds.g.Server;

final class DefaultServerSelectListener
    implements android.content.DialogInterface.OnClickListener
{

    DefaultServerSelectListener(NhdsPreferences preferences, ArrayList servers)
    {
        super();
        this.preferences = preferences;
        this.servers = servers;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The clicked index is looked up in servers, so the list must be in the same order as the
        // dialog items. That server's id becomes the default.
        DefaultServerStore.setDefaultServerId(preferences, ((Server)servers.get(which)).getServerId());
        dialog.dismiss();
    }

    final NhdsPreferences preferences;
    /**
     * Read by index on each click, so changing it after the dialog is built would shift which
     * server a click picks.
     */
    final ArrayList servers;
}
