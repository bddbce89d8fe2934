// Stand-in for Room's RoomDatabase: an SQLite database opened through its helper, the lock that
// keeps it from closing during a read, and queries.
package app.dispatch;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import sqlite.DatabaseWrapper;
import sqlquery.SimpleQuery;

public final class RoomStore {
    public static final class OpenHelper {
        public SQLiteOpenHelper helper;

        public DatabaseWrapper getWritableDatabase() {
            return new DatabaseWrapper(helper.getWritableDatabase());
        }
    }

    public final ReentrantReadWriteLock closeLock = new ReentrantReadWriteLock();
    public OpenHelper openHelper;
    public boolean writeAheadLogging;

    public Cursor query(SimpleQuery query) {
        return ((SQLiteDatabase) openHelper.getWritableDatabase().database).rawQuery(query.sql, null);
    }
}
