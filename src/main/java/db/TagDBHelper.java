package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvato.NFC_ReTAG.TAGDBAdapter;

/**
 * Opens the tag database "tag_db". A new database gets its tables from the adapter's
 * repairDatabase(0), which holds the schema: tag, activity, tagtech, widget, template,
 * template_activity, tag_stats, a_values, p_values and log tables.
 */
public class TagDBHelper extends SQLiteOpenHelper {
	public final TAGDBAdapter adapter;

	public TagDBHelper(TAGDBAdapter adapter, Context context) {
		super(context, "tag_db", null, 1);
		this.adapter = adapter;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		adapter.database = db;
		adapter.repairDatabase(0);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
