// Stand-in for Room's InvalidationTracker: the log table of invalidated tables, the refresh flag,
// the observers and the statement that clears the log.
package app.dispatch;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TableInvalidationTracker {
    public RoomStore database;
    public final AtomicBoolean pendingRefresh = new AtomicBoolean(false);
    public final ArrayList<Map.Entry<Object, Object>> observers = new ArrayList<>();
    public SQLiteStatement cleanupStatement;

    // Creates the log table and the cleanup statement on first use.
    public boolean ensureInitialized() {
        if (cleanupStatement == null) {
            SQLiteDatabase db = (SQLiteDatabase) database.openHelper.getWritableDatabase().database;
            db.execSQL("CREATE TEMP TABLE IF NOT EXISTS room_table_modification_log"
                    + " (table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)");
            cleanupStatement = db.compileStatement("UPDATE room_table_modification_log SET invalidated = 0 WHERE invalidated = 1");
        }
        return true;
    }
}
