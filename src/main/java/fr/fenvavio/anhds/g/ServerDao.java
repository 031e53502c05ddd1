/*
 * Maps Server objects to rows of table_servers in settings.db. open() must run before any other
 * call, because every query uses the database it fetches, and close() releases that database;
 * DefaultServerStore follows this open, query, close order. Rows are read with COL_LIST, so column
 * indices 0 to 5 in cursorToServer line up with ID, NAME, IP, PORT, USERNAME and PASSWORD.
 */
package fr.fenvavio.anhds.g;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public final class ServerDao {

    private static final String TABLE = "table_servers";
    private static final String ID = "ID";
    private static final String NAME = "NAME";
    private static final String IP = "IP";
    private static final String PORT = "PORT";
    private static final String USERNAME = "USERNAME";
    private static final String PASSWORD = "PASSWORD";

    private static final String[] COL_LIST = { ID, NAME, IP, PORT, USERNAME, PASSWORD };

    private SQLiteDatabase database;
    private ServerDbHelper dbHelper;

    public ServerDao(final Context context) {

        dbHelper = new ServerDbHelper(context, "settings.db");
    }

    /**
     * Reads the row at the cursor's current position and returns null only when the whole result
     * set is empty, which is how findById reports a missing id.
     */
    private static Server cursorToServer(final Cursor cursor) {

        return (cursor.getCount() != 0) ? new Server(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3),
            cursor.getString(4), cursor.getString(5)) : null;
    }

    public int deleteById(final long id) {

        // Returns the number of rows removed, which is 0 when the id is absent.
        return database.delete(TABLE, ID + " = " + id, null);
    }

    public int updateById(final long id, final Server server) {

        final ContentValues values = new ContentValues();

        values.put(NAME, server.getName());
        values.put(IP, server.getAddress());
        values.put(PORT, server.getPort());
        values.put(USERNAME, server.getUsername());
        values.put(PASSWORD, server.getPassword());

        return database.update(TABLE, values, ID + " = " + id, null);
    }

    public long insert(final Server server) {

        final ContentValues values = new ContentValues();

        values.put(NAME, server.getName());
        values.put(IP, server.getAddress());
        values.put(PORT, server.getPort());
        values.put(USERNAME, server.getUsername());
        values.put(PASSWORD, server.getPassword());

        // ID is not set, so SQLite's AUTOINCREMENT assigns it; the returned value is the new row
        // id, or -1 when the insert fails.
        return database.insert(TABLE, null, values);
    }

    public void open() {

        database = dbHelper.getWritableDatabase();
    }

    public Server findById(final long id) {

        final Cursor cursor = database.query(TABLE, COL_LIST, ID + " LIKE \"" + id + '\"', null, null, null, null, null);

        // A fresh cursor sits before the first row, so it must be moved before anything is read.
        cursor.moveToFirst();
        final Server server = cursorToServer(cursor);
        cursor.close();

        return server;
    }

    public void close() {

        database.close();
    }

    public int deleteAll() {

        return database.delete(TABLE, null, null);
    }

    public ArrayList<Server> findAll() {

        final ArrayList<Server> res = new ArrayList<Server>();

        final Cursor cursor = database.query(TABLE, COL_LIST, null, null, null, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                res.add(cursorToServer(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return res;
    }
}
