/*
 * Keeps the default server's id in the app's default SharedPreferences under "defaultServer" and
 * looks it up, or lists all servers, through ServerDao. Each lookup opens its own ServerDao,
 * queries it and closes it, so callers never hold the database open.
 */
package fr.fenvavio.anhds.g;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public final class DefaultServerStore {

    public static long getDefaultServerId(final Context context) {

        // Returns -1 when no default has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("defaultServer", -1);
    }

    public static void setDefaultServerId(final Context context, final long id) {

        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        editor.putLong("defaultServer", id);
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        editor.commit();
    }

    public static Server getDefaultServer(final Context context) {

        final long id = getDefaultServerId(context);
        Server ret;

        final ServerDao dao = new ServerDao(context);
        dao.open();
        // Null when no row matches, which includes the unset id -1 because AUTOINCREMENT ids start
        // at 1.
        ret = dao.findById(id);
        dao.close();

        return ret;
    }

    public static ArrayList<Server> getAllServers(final Context context) {

        ArrayList<Server> ret;

        final ServerDao dao = new ServerDao(context);
        dao.open();
        ret = dao.findAll();
        dao.close();

        return ret;
    }
}
