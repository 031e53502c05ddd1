/*
 * Handles a pick in the server-selection dialog: the chosen server becomes the application's
 * location service, a restart is offered, and the dialog closes.
 */
package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;
import fr.fenvavio.anhds.g.Server;

import java.util.ArrayList;

final class ServerSelectListener implements DialogInterface.OnClickListener {
    final NhdsDrawerLayout drawer;
    final ArrayList servers;

    ServerSelectListener(NhdsDrawerLayout nhdsDrawerLayout, ArrayList servers) {
        drawer = nhdsDrawerLayout;
        this.servers = servers;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // `which` indexes `servers` in the same order as the dialog's names array.
        drawer.application.setLocationService((Server) servers.get(which));
        drawer.activity.showRestartDialog();
        dialog.dismiss();
    }
}
