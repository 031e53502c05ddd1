/*
 * Maps taps in the drawer menu by list position. Position 0 opens the preferences screen with
 * request code 2; 1 toasts the current config name; 2 shows a single-choice list of stored
 * servers; 3 asks for a restart. Each tap, recognised or not, then closes the drawer. The
 * positions must follow the order of `menu_items_array`.
 */
package fr.fenvavio.anhds.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import fr.fenvavio.anhds.R;
import fr.fenvavio.anhds.g.DefaultServerStore;
import fr.fenvavio.anhds.g.Server;

import java.util.ArrayList;

final class MenuItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final NhdsDrawerLayout drawer;

    MenuItemClickListener(NhdsDrawerLayout nhdsDrawerLayout) {
        drawer = nhdsDrawerLayout;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (position) {
            case 0:
                Intent intent = new Intent(drawer.activity, NhdsPreferences.class);
                drawer.activity.startActivityForResult(intent, 2);
                break;

            case 1:
                if (drawer.activity instanceof NhdsActivity) {
                    NhdsActivity nhdsActivity = (NhdsActivity) drawer.activity;
                    // The config is looked up by the activity's subtitle; a missing config or a
                    // null name both fall back to the undefined-name text.
                    ConfigLayout config = nhdsActivity.findConfig(drawer.activity.getSubtitle());
                    String configName = config == null ? null : config.getConfigName();
                    if (configName == null) {
                        Toast.makeText(drawer.activity, drawer.getResources().getString(R.string.undefined_config_name), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(drawer.activity, configName, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Any other activity has no config to look up, so it always shows the
                    // undefined-name text.
                    Toast.makeText(drawer.activity, drawer.getResources().getString(R.string.undefined_config_name), Toast.LENGTH_SHORT).show();
                }
                break;

            case 2:
                AlertDialog.Builder builder = new AlertDialog.Builder(drawer.activity);
                builder.setTitle(drawer.getResources().getString(R.string.server_selection));
                builder.setIcon(R.drawable.ndsw_icon);
                ArrayList servers = DefaultServerStore.getAllServers(drawer.activity);
                if (servers.size() > 0) {
                    String names[] = new String[servers.size()];
                    // -1 leaves no item checked. If the location service's server id matches a
                    // stored server, that row is checked; if several match, the last one wins.
                    int selected = -1;
                    for (int i = 0; i < servers.size(); i++) {
                        names[i] = ((Server) servers.get(i)).getName();
                        // A null location service leaves `selected` at -1 for every row.
                        if (drawer.application.getLocationService() != null && ((Server) servers.get(i)).getServerId() == drawer.application.getLocationService().getServerId())
                            selected = i;
                    }

                    // The listener gets the same list, so the clicked index picks the server at
                    // that position in `names`.
                    builder.setSingleChoiceItems(names, selected, new ServerSelectListener(drawer, servers));
                    builder.create().show();
                } else {
                    // With no stored servers, a long toast is shown instead of an empty dialog.
                    Toast.makeText(drawer.activity.getApplicationContext(), drawer.getResources().getString(R.string.no_server_added_message), Toast.LENGTH_LONG).show();
                }
                break;

            case 3:
                drawer.activity.showRestartDialog();
                break;

            default:
                Log.i("NhdsLayout", (new StringBuilder()).append("onOptionsItemSelected() - valeur non attendue dans le switch : ").append(position).toString());
                break;
        }
        // Runs after every branch, the default included.
        drawer.closeDrawer(drawer.menuList);
    }
}
