/*
 * Creates the table_servers schema behind ServerDao, at database version 1.
 */
package fr.fenvavio.anhds.g;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ServerDbHelper
    extends SQLiteOpenHelper {

    public ServerDbHelper(final Context context, final String dbName) {

        super(context, dbName, null, 1);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {

        // Columns are declared in the order ServerDao's COL_LIST reads them, and the NOT NULL
        // constraints make an insert with a null field fail.
        db.execSQL("CREATE TABLE table_servers (" +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
            "NAME TEXT NOT NULL, " +
            "IP TEXT NOT NULL, " +
            "PORT INTEGER NOT NULL," +
            "USERNAME TEXT NOT NULL," +
            "PASSWORD TEXT NOT NULL," +
            "DEFAULT_SERVER NUMERIC NOT NULL DEFAULT 0);");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

        // Any version change drops every stored server before the empty table is recreated.
        db.execSQL("DROP TABLE IF EXISTS table_servers;");
        onCreate(db);
    }
}
