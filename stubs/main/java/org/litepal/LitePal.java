/*
 * Stand-in for the LitePal object-relational library, which no registry serves: the part the app
 * calls. LitePal.initialize opens the app's SQLite database; DataSupport stores each entity class
 * in a table of its own, one column a field (see crud/DataSupport).
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LitePal {
    /**
     * LitePal reads the database name and version from litepal.xml; here both are fixed.
     */
    private static final String DATABASE = "cmpoints.db";
    private static SQLiteOpenHelper helper;

    public static synchronized void initialize(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            throw new IllegalStateException("LitePal.initialize was not called");
        }
        return helper.getWritableDatabase();
    }
}
