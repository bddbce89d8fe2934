/*
 * Keeps the app's SQLite tag database and the components that react to tags. Tags, their
 * activities per cycle, templates, per-tag statistics and a scan log are stored through one shared
 * database handle, which openDatabase or the lazy checks in some helpers create from a
 * TagDBHelper. repairDatabase creates missing tables, adds missing columns, then rewrites stored
 * activity and parameter texts as array indices and refills the lookup tables. Backup and import
 * copy the database file to and from external storage, and import ends by running repairDatabase.
 * Component switches are driven by boolean preferences that cleanupReceivers writes and then reads
 * back.
 */
package com.norvato.NFC_ReTAG;

import db.TagDBHelper;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Extends FragmentActivity, yet every database and component method works through the context
 * field rather than through activity state.
 */
public class TAGDBAdapter extends FragmentActivity {
	/**
	 * Supplies the package name, package manager, database path, content resolver and toasts for
	 * every method here.
	 */
	public final Context context;
	public SharedPreferences prefs;
	/**
	 * Shared handle for all queries and writes; it stays null until openDatabase, repairDatabase
	 * or one of the lazy checks assigns it.
	 */
	public SQLiteDatabase database;
	public TagDBHelper dbHelper;
	/**
	 * Holds the file the last importDatabase call looked for, found or not.
	 */
	public File importFile;
	/**
	 * Set by backupDatabase for each type and used as the prefix of its log tags.
	 */
	public String backupLabel;
	public String backupName;
	
	/**
	 * Static so the static migrateActivityIds can read string arrays; the Context constructor sets
	 * it, and each new instance overwrites it with its own context's resources.
	 */
	public static Resources resources;

	public TAGDBAdapter() {
		context = getApplicationContext();
	}

	/**
	 * Builds the component from this package's name plus the given class name and switches it on
	 * or off; DONT_KILL_APP keeps the running process alive while the state changes.
	 */
	public static void setComponentEnabled(Context context,
			String componentName, Boolean enabled) {
		String packageName = context.getPackageName();
		PackageManager pm = context.getPackageManager();
		// Disabled is the starting value, so only a true flag enables the component.
		int newState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		if (enabled) {
			newState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
		}
		ComponentName dispatcherComponent = new ComponentName(packageName,
				componentName);

		pm.setComponentEnabledSetting(dispatcherComponent, newState, PackageManager.DONT_KILL_APP);

	}

	// replaces stored activity names by their index in the activity list
	public static void migrateActivityIds(SQLiteDatabase db) {

		// Needs the static resources set by the Context constructor first. Each entry's array
		// index becomes the stored id; for example a row whose activity_a equals the text at index
		// 3 ends up holding "3". Rows that already hold an index match no text and stay as they
		// are.
		String[] activities = resources

		.getStringArray(R.array.tag_activities);

		for (int i = 0; i < activities.length; i++) {

			ContentValues initialValues = new ContentValues();

			initialValues.put("activity_a", i);

			String activityId = String.valueOf(i);

			// Runs one UPDATE per array entry, so the number of statements equals the array
			// length, whether or not any row matches.
			db.execSQL("UPDATE activity_table set activity_a = \"" + activityId	+ "\" where \"activity_a\" = \""+ activities[i] + "\";");

			Log.d("safa", "i= " + i + " updating from: " + activities[i] + " to: "+ activityId);

		}

	}

	/**
	 * Each ALTER has its own try because SQLite raises an error when the column already exists,
	 * and that must not stop the later columns from being added.
	 */
	public static void addNewColumns(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE tag_table ADD COLUMN tag_type INTEGER DEFAULT 0");

		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		try {
			db.execSQL("ALTER TABLE activity_table ADD COLUMN activity_sort INTEGER");

		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		try {
			db.execSQL("ALTER TABLE tag_table ADD COLUMN tag_sort INTEGER");

		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		try {
			db.execSQL("ALTER TABLE template_table ADD COLUMN template_type INTEGER DEFAULT 0");

		} catch (SQLException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * The usual way to build the adapter, because it also fills the static resources that the
	 * migration methods read.
	 */
	public TAGDBAdapter(Context ctxt) {
		context = ctxt;
		resources = ctxt.getResources();
	}
	
	/**
	 * Returns every template row unsorted, with _id, name and sort; the caller owns and closes the
	 * cursor, and openDatabase must have run.
	 */
	public final Cursor queryTemplates() {
	
		 
		return database.query("template_table", new String[] {
				"_id", "template_name", "template_sort" }, null, null, null, null,
				null);

	}

	/**
	 * A distinct query on one _id; a null id becomes "_id=null" in the clause and matches nothing.
	 */
	public final Cursor fetchTemplate(Long id) {
		Cursor myCursor = database.query(true, "template_table", new String[] {
				"_id", "template_name"},
				"_id" + "=" + id, null,
				null, null, null, null);
		// moveToFirst positions the cursor on the row; when the id does not exist the cursor is
		// returned empty and not positioned on any row.
		if (myCursor != null) {
			myCursor.moveToFirst();
		}
		return myCursor;
	}

		/**
		 * Counts the stored entries for a trigger type through the content provider and turns the
		 * count into a slot code. The package named in the check always gets 1, without a query.
		 * Types 0 and 5 count the manual NFC list; other types count the non-NFC list under the
		 * type's number.
		 */
		public final int getFreeCycleSlots( int type ) {
		String checkId;
		int idToCheck = type;
		if (context.getPackageName().equals("com.norvato.NFC_ReTAG_PRO")) {
			return 1;
		} 
		try {
			checkId = String.valueOf(idToCheck);
		} catch (Exception e) {
			checkId = "error";
			e.printStackTrace();
		}
		Uri theUri;
			theUri = TagDB_Provider.nonNfcUri;
		Uri a = Uri.withAppendedPath(theUri, checkId);						
	
		// Types 0 and 5 replace the per-type URI with the manual NFC URI and an empty path
		// segment.
		if ( type == 0 || type == 5){
			a = Uri.withAppendedPath(TagDB_Provider.nfcManualUri, "");
		}
		
		String[] projection = new String[] {
                "_id",
       };
	 
		Cursor c =
                context.getContentResolver()
                    .query(a, projection, null, null, null);

		// The cursor is read only for its row count and is closed at once.
		int count = c.getCount();
		c.close();
		
		// Type -1 returns -1 only after the query has already run on the URI ending in "-1".
		switch (idToCheck) {
		case -1:
			return -1;
		case 0:
			// For types 0 and 5: fewer than 3 entries gives 1, exactly 3 gives 2, and 4 or more
			// gives 0. For example 3 manual NFC entries returns 2.
			if (count < 3){
		return 1;
			}else if (count < 4) {
				return 2;
			}else {
			return 0;
			}
		case 5: 
			if (count < 3){
				return 1;
					}else if (count < 4) {
						return 2;
					}else {
					return 0;
					}
		default:
			// For all other types the limit is lower: 0 or 1 entries gives 1, and 2 or more gives
			// 0.
			if (count < 2) { 
				return 1;
			}else{
			return 0;
			}
		}

	}

	/**
	 * Creates the helper and handle when none is open; later calls reuse them until closeDatabase.
	 */
	public final void openDatabase()  {
		if (database == null || !database.isOpen()) {
			dbHelper = new TagDBHelper(this, context);
			database = dbHelper.getWritableDatabase();
		}
	}

	public final void closeDatabase() {
		// The field keeps the closed handle; openDatabase and repairDatabase check isOpen and
		// build a new helper, but the helpers that only test for null do not.
		if (database != null) {
			database.close();
		}
	}

	/**
	 * t selects how much to rebuild. With 0 only missing tables and columns are added. With 1 the
	 * template, template activity and stats tables are also dropped first. With 2 the database is
	 * backed up and the tag, activity, tech and widget tables are dropped as well. The lookup
	 * tables and the log table are always rebuilt. Each stage shows a toast, and the final OK
	 * toast appears only if neither try block failed.
	 */
	public final void repairDatabase(int t) {
		boolean failedCreate = false;
		boolean failedUpdate = false;

		// Same open check as openDatabase, so this runs right after importDatabase has closed the
		// handle.
		if (database == null || !database.isOpen()) {
			dbHelper = new TagDBHelper(this, context);
			database = dbHelper.getWritableDatabase();
		}

		try {
			// The backup comes before the DROP statements so that a copy of the data is attempted
			// before it is wiped; backupDatabase catches its own errors, so the drops run whether
			// or not the copy was written.
			if (t == 2) { // complete db. restore
				backupDatabase(7);

				database.execSQL("DROP TABLE IF EXISTS tag_table");
				database.execSQL("DROP TABLE IF EXISTS activity_table");
				database.execSQL("DROP TABLE IF EXISTS tagtech_table");
				database.execSQL("DROP TABLE IF EXISTS widget_table");
			}

			database
					.execSQL("create table if not exists tag_table ("
							+ "_id integer primary key autoincrement, "
							+ "title text not null, "
							+ "uid text not null, "
							+ "tech text , "
							+ "activity text , "
							+ "placeholder2 text , "
							+ "tag_type integer default 0, "
							+ "tag_sort integer );");

			database
					.execSQL("create table if not exists activity_table ("
							+ "_id integer primary key autoincrement, "
							+ "rowid_t integer not null, "
							+ "activity_a text not null, "
							+ "parameter text not null, "
							+ "parameter_name text, "
							+ "activity_cycle integer default 1, "
							+ "activity_sort integer"
							+ ");");

			database
					.execSQL("create table if not exists tagtech_table ("
							+ "_id integer primary key autoincrement, "
							+ "tagid integer not null, "
							+ "tagtech text, "
							+ "mifare_uid text, "
							+ "placeholder_tech text "
							+ ");");

			database
					.execSQL("create table if not exists widget_table ("
							+ "_id integer primary key autoincrement, "
							+ "widget_id integer not null, "
							+ "widget_uid text, "
							+ "widget_name text, "
							+ "widget_alpha text default 0, "
							+ "widget_cycle integer default -5, "
							+ "widget_type integer default 1, "
							+ "widget_color text default ffffff, "
							+ "widget_icon text,"
							+ "widget_size text, "
							+ "placeholder_wdg1 text, "
							+ "placeholder_wdg2 text"
							+ ");");

			// These tables are dropped and then recreated empty just below; for t equal to 1 the
			// stats rows are refilled near the end of the method.
			if ((t == 1) || (t == 2)) {
				database.execSQL("DROP TABLE IF EXISTS template_table");
				database.execSQL("DROP TABLE IF EXISTS template_activity_table");
				database.execSQL("DROP TABLE IF EXISTS tag_stats_table");

			}

			database
					.execSQL("create table if not exists template_table ("
							+ "_id integer primary key autoincrement, "
							+ "template_name text not null, "
							+ "template_sort integer, "
							+ "placeholder_t text, "
							+ "template_type INTEGER DEFAULT 0"
							+ ");");

			database
					.execSQL("create table if not exists template_activity_table ("
							+ "_id integer primary key autoincrement, "
							+ "template_id integer not null, "
							+ "activity_t text not null, "
							+ "parameter text not null,"
							+ "parameter_name_t text,"
							+ "activity_cycle integer, "
							+ "sort integer, "
							+ "placeholder_t_a text"
							+ ");");

			database
					.execSQL("create table if not exists tag_stats_table ("
							+ "_id integer primary key autoincrement, "
							+ "s_rowid_t integer not null, "
							+ "curr_cycle integer default 1,"
							+ "next_cycle integer default 1, "
							+ "nr_of_cycles integer default 1, "
							+ "last_scan integer,"
							+ "number_of_scans integer default 1,"
							+ "created integer default CURRENT_TIMESTAMP,"
							+ " placeholder1 text,"
							+ " placeholder2 text" + ");");
			
			// The value tables are dropped on every run because fillAValues and
			// fillParameterValues rebuild their full contents from the string arrays.
			database.execSQL("DROP TABLE IF EXISTS a_values_table");
			database.execSQL("DROP TABLE IF EXISTS p_values_table");
		
			database
			.execSQL("create table if not exists a_values_table ("
					+ "_id integer primary key autoincrement, "
					+ "a_value_nr integer not null, "
					+ "a_value_en text , "
					+ "a_value_default text, "
					+ "a_value_current text not null, "
					+ "sort integer, "
					+ "placeholder_a_values text" + ");");
		
  database.execSQL("create table if not exists p_values_table ("
			+ "_id integer primary key autoincrement, "
			+ "p_value_activity_nr integer not null, "
			+ "p_value_nr integer not null,"
			+ "p_value_en text , "
			+ "p_value_default text, "
			+ "p_value_current text not null, "
			+ "sort integer, "
			+ "placeholder_p_values text" + ");");
			// createLogTable drops log_table as well, so every repair empties the scan log.
			createLogTable();
			
			Log.i("NFC ReTAG", "Repair done -> tables created");
			Toast.makeText(context, R.string.repair_tables_created,	Toast.LENGTH_LONG).show();
		} catch (SQLException ex) {
			failedCreate = true;
			ex.printStackTrace();
			Log.i("NFC ReTAG", "tables created -> ERROR");
			}
		
		
		
		// These four ALTERs bring older databases up to the column sets created above. Each is
		// caught on its own, because an existing column raises an error, and the toast for each is
		// suffixed with its own number from 1 to 4.
		try {
			database.execSQL("ALTER TABLE template_activity_table ADD COLUMN activity_cycle INTEGER");
			Log.i("NFC ReTAG", "Repair done -> colums added");
			Toast.makeText(context, context.getString(R.string.repair_columns_added) + " 4", Toast.LENGTH_LONG).show();

			}
		catch (SQLException ex) {
			ex.printStackTrace();
			Log.i("NFC ReTAG", "colums created -> already available: 4");
		}

		
		
	try {
		database.execSQL("ALTER TABLE activity_table ADD COLUMN parameter_name TEXT");
		Log.i("NFC ReTAG", "Repair done -> colums added");
		Toast.makeText(context, context.getString(R.string.repair_columns_added) + " 1", Toast.LENGTH_LONG).show();

		}
	catch (SQLException ex) {
		ex.printStackTrace();
		Log.i("NFC ReTAG", "colums created -> already available: 1");
	}	
	
	
		try {
			database.execSQL("ALTER TABLE template_activity_table ADD COLUMN parameter_name_t TEXT");
			Log.i("NFC ReTAG", "Repair done -> colums added");
			Toast.makeText(context, context.getString(R.string.repair_columns_added) + " 2", Toast.LENGTH_LONG).show();
			}
		catch (SQLException ex) {
			ex.printStackTrace();
			Log.i("NFC ReTAG", "colums created -> already available: 2");
		}

		
		
	
		
		try {
			database.execSQL("ALTER TABLE activity_table ADD COLUMN activity_cycle INTEGER");
			Log.i("NFC ReTAG", "Repair done -> colums added");
			Toast.makeText(context, context.getString(R.string.repair_columns_added) + " 3", Toast.LENGTH_LONG).show();

			}
		catch (SQLException ex) {
			ex.printStackTrace();
			Log.i("NFC ReTAG", "colums created -> already available: 3");
		}

	// The order matters: migrateActivityIds turns activity names into indices first, and
	// updateActivityParameterNames then matches activity_a against those numeric ids.
	try {
		migrateActivityIds(database);
		fillParameterValues();
				
		// Raises every activity_cycle below 1 to 1, so no activity is left without a valid cycle.
		database.execSQL("UPDATE activity_table set activity_cycle = 1 WHERE activity_cycle < 1  ;");
		
		updateActivityParameterNames();
		fillAValues();
		
		addNewColumns(database); 
		// For t equal to 1 or 2 tag_stats_table was recreated empty, so every tag gets a fresh
		// stats row here.
		if ((t == 1) || (t == 2)) {
			insertTagStatsForAllTags();

		} 
		// Passing no where clause resets next_cycle to 1 in every stats row, so the next scan of
		// each tag starts with its first cycle.
		ContentValues nextCycleValues = new ContentValues();
		nextCycleValues.put("next_cycle", 1);
		database.update("tag_stats_table", nextCycleValues, null, null);
		Log.i("NFC ReTAG", "Repair done -> update data");
		Toast.makeText(context, R.string.repair_data_updated, Toast.LENGTH_LONG).show();
	} catch (Exception e) {
		failedUpdate = true;
		e.printStackTrace();
		Log.i("NFC ReTAG", "update data -> ERROR");
		}

	
	
	
	// The non-short-circuit & evaluates both flags; the result is the same as with &&.
	if ((failedCreate == false) & (failedUpdate == false)){
		Log.i("NFC ReTAG",	"Update/Repair done -> OK");
		Toast.makeText(context, R.string.repair_ok,	Toast.LENGTH_LONG).show();
			}
		
		
	}

	/**
	 * Writes a fixed set of receiver preferences, commits them, and then applies them by reading
	 * them back. With the values written here, the url, smarttag, nfc, both version-independent,
	 * other, tag, beam and tag-lost dispatchers are enabled. The wifi, battery, bluetooth, power
	 * and boot receivers are disabled, and so is the AAR helper.
	 */
	public final void cleanupReceivers(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("receiver_unspecified", true);
		editor.putBoolean("aggressive_mode", true);
		editor.putBoolean("receiver_activityTag", true);
		editor.putBoolean("receiver_special_ReTag", true);
		editor.putBoolean("receiver_wifiTag", false);
		editor.putBoolean("receiver_battery_tag", false);
		editor.putBoolean("receiver_bt", false);
		editor.putBoolean("receiver_power", false);
		editor.putBoolean("receiver_boot", false);
		editor.putBoolean("retag_support_xposed_tag_lost", true);
		// commit is synchronous, so the getBoolean calls below read the values just written rather
		// than older ones.
		editor.commit();
		// use pref value aggressive_mode for the url and smarttag dispatchers
		setComponentEnabled(context, "com.norvato.NFC_ReTag_dispatch_url", prefs.getBoolean("aggressive_mode", true));
		setComponentEnabled(context, "com.norvato.NFC_ReTag_dispatch_smarttag", prefs	.getBoolean("aggressive_mode", true));
		// use pref value for RECEIVER_SPECIAL_RETAG components:
		setComponentEnabled(context, "com.norvato.NFC_ReTag_dispatch_nfc",
				prefs.getBoolean("receiver_special_ReTag", true));
		setComponentEnabled(context, "com.norvato.NFC_ReTag_dispatch_vers_independent_r", prefs.getBoolean("receiver_special_ReTag", true));
		// use pref value for receiver_unspecified:
		// com.norvato.NFC_ReTag_dispatch_other
		setComponentEnabled(context, "com.norvato.NFC_ReTag_dispatch_other",
				prefs.getBoolean("receiver_unspecified", true));
		// use pref value for receiver_activitiesTag : Beam + ACTIONS.TAG
		setComponentEnabled(context, "com.norvato.NFC_ReTag_dispatch_tag",
				prefs.getBoolean("receiver_activityTag", true));
		setComponentEnabled(context, "com.norvato.NFC_ReTag_dispatch_vers_independent", prefs.getBoolean("receiver_activityTag", true));
		setComponentEnabled(context, "com.norvato.NFC_ReTag_dispatch_beam", prefs.getBoolean("receiver_activityTag", true));

		setReceiverEnabled(context, NFC_ReTAG_receiver_wifi.class, prefs.getBoolean("receiver_wifiTag", false));
		setReceiverEnabled(context, NFC_ReTAG_receiver_battery.class, prefs.getBoolean("receiver_battery_tag", false));
		setReceiverEnabled(context, NFC_ReTAG_receiver_bt.class, prefs.getBoolean("receiver_bt", false));
		setReceiverEnabled(context, NFC_ReTAG_receiver_power.class, prefs.getBoolean("receiver_power", false));
		setReceiverEnabled(context, NFC_ReTAG_receiver_boot.class, prefs.getBoolean("receiver_boot", false));
		setComponentEnabled(context, "com.norvato.NFC_ReTag_dispatch_tag_lost", prefs.getBoolean("retag_support_xposed_tag_lost", true));

		// com.norvato.NFC_ReTag_dispatch_AAR_helper -> if
		// receiver_unspecified AND receiver_special_ReTag = false, disable
		// AAR_helper
		boolean unspecifiedEnabled = prefs.getBoolean("receiver_unspecified", true);
		boolean specialEnabled = prefs.getBoolean("receiver_special_ReTag", true);
		// The helper is enabled only when receiver_unspecified is false and receiver_special_ReTag
		// is true. If unspecified is true the result is false; if both are false the result is the
		// unspecified value, also false.
		setComponentEnabled(context,"com.norvato.NFC_ReTag_dispatch_AAR_helper",
 (unspecifiedEnabled || specialEnabled) ? !unspecifiedEnabled : unspecifiedEnabled);

		Log.i("NFC ReTag", "cleanup receivers finished");
	}

	/**
	 * Switches a receiver class on or off. For the wifi receiver it first records the current
	 * network as the trigger.
	 */
	public final void setReceiverEnabled(Context context, Class receiver,
			Boolean enabled) {

		// if enabled, store SSID and BSSID from connected network as trigger
		if (receiver == NFC_ReTAG_receiver_wifi.class) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// The stored trigger depends on the saved preference, not on the enabled argument;
			// cleanupReceivers writes false first, so no network is recorded there.
			if (prefs.getBoolean("receiver_wifiTag", false)) {
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				if (wifiManager != null) {
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();

					String bssid;
					String ssid;
					// Missing BSSID or SSID values are stored as "NoInfo", so both preference keys
					// are always written.
					if (wifiInfo.getBSSID() != null) {
						bssid = wifiInfo.getBSSID();
					} else {
						bssid = "NoInfo";
					}
					if (wifiInfo.getSSID() != null) {
						ssid = wifiInfo.getSSID();
					} else {
						ssid = "NoInfo";
					}
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("Trigger_BSSID", bssid);
					editor.putString("Trigger_SSID", ssid);
					editor.commit();

				}

			}
		}

		// The component is built from the class object, so it refers to a receiver in this
		// package.
		PackageManager pm = context.getPackageManager();

		ComponentName receiverComponent = new ComponentName(context, receiver);

		int newState;
		if (enabled) {
			newState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
		} else {
			newState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		}

		// Now we can enable or disable the receiver

		pm.setComponentEnabledSetting(receiverComponent, newState, PackageManager.DONT_KILL_APP);

	}

	// Hilfsfunktionen============================================================================

	// update next cycle in tag stats table - reset to first activity
	public final void resetCounter(long row) {
		// Sets next_cycle back to 1 for the stats row of tag row, so the tag's next scan starts
		// with its first cycle.
		ContentValues initialValues = new ContentValues();
		initialValues.put("next_cycle", 1);
		database.update("tag_stats_table", initialValues, "s_rowid_t" + "=" + row, null);
	}

	// Templates - copy activities from selected cycle
	public final void copyTemplateActivities(int cycle, long tagId, long templateId) {
		// Copies one cycle of a tag's activities into a template, renaming the columns to the
		// template layout. The activity_t alias excludes rows with activity 44. The cycle itself
		// is not stored, since template rows have no cycle column.
		String strQuery ="INSERT INTO template_activity_table (template_id, activity_t, parameter, parameter_name_t) "
		+ "SELECT "+ templateId
		+ " AS template_id, activity_a AS activity_t, parameter AS parameter, parameter_name AS parameter_name_t "
		+ "FROM activity_table"
		+ " WHERE rowid_t ="+ tagId
		+ " AND activity_cycle = " + cycle
		+ " AND activity_t != 44;";
				
		
		// Runs through dbHelper rather than the database field, so dbHelper must already exist.
		dbHelper.getWritableDatabase().execSQL(strQuery);
	}

	// Activities - copy template to selected cycle
	public final void copyTemplateToActivities(int cycle, long tagId,	long templateId) {
				// Copies all of a template's rows into the given cycle of a tag. For example, a
				// template with two rows copied to tag 10, cycle 2, adds two activity rows with
				// rowid_t 10 and activity_cycle 2.
				String strQuery = "INSERT INTO activity_table (rowid_t, activity_a, activity_cycle, parameter,parameter_name) "
				+ "SELECT "+ tagId
				+ " AS rowid_t, activity_t AS activity_a, " + cycle
				+ " AS activity_cycle, parameter AS parameter,parameter_name_t AS parameter_name "
				+ "FROM template_activity_table"
				+ " WHERE template_id="+ templateId + ";";

		dbHelper.getWritableDatabase().execSQL(strQuery);		
	}

	// update activity
	public final void updateActivity(long taid,	long rowid, String a_activity, String parameter,String p_name) {
		// All four columns are overwritten, so passing a different rowid moves the activity to
		// that tag; activity_cycle is left as it was.
		ContentValues args = new ContentValues();
		args.put("rowid_t", rowid);
		args.put("activity_a", a_activity);
		args.put("parameter", parameter);
		args.put("parameter_name", p_name);
		database.update("activity_table", args, "_id" + "=" + taid,	null);
	}

	/**
	 * First pass: replaces parameter texts by their array index. Second pass: writes the array
	 * text back into parameter_name for that index. The ids 20, 21, 5, 6, 8, 27, 22 and 26 must
	 * match the second list below and those in updateTemplateParameterNames and
	 * fillParameterValues.
	 */
	public final void updateActivityParameterNames() {
		/****
		 * Standard
		 * ***/
		int i;
		String[] parameterTexts;
		

		// replace parameter texts by their index in the array
	
		
		
		parameterTexts = resources.getStringArray(R.array.tag_activities_o_o);
		// The same on/off/toggle array is used for all eight ids, so a given position maps to the
		// same index whichever of these activities holds it.
		int[] activities_o_o = { 20, 21, 5, 6, 8, 27, 22, 26};

		// The loop bound 8 is the length of activities_o_o; adding an id here requires raising it.
		for (int j = 0; j < 8; j++) {
			// This first pass replaces stored parameter texts that equal an array entry with the
			// entry's index. Texts that match no entry are left for the Silent replacement below.
			for (i = 0; i < parameterTexts.length; i++) {
				database.execSQL("UPDATE activity_table set parameter = " + i +" where activity_a = " + activities_o_o[j] + " AND parameter = \"" + parameterTexts[i] + "\";");
				Log.d("safa", "update parametertext (onofftoggle): " + i + " to " +  parameterTexts[i]);
			}
		}
		// Only activity 7 uses the ringer mode texts and only activity 12 uses the media commands,
		// each with its own array and its own indices.
		parameterTexts = resources.getStringArray(R.array.ringer_modes);
		int[] activities_ringer = { 7 };
		for (i = 0; i < parameterTexts.length; i++) {
			database.execSQL("UPDATE activity_table set parameter = " + i +" where activity_a = " + activities_ringer[0] + " AND parameter = \"" + parameterTexts[i] + "\";");
			Log.d("safa", "update parametertext (ringer): " + i + " to " +  parameterTexts[i]);
		}

		parameterTexts = resources.getStringArray( R.array.media_state_commands);
		int[] activities_media = { 12 };
		for (i = 0; i < parameterTexts.length; i++) {
			database.execSQL("UPDATE activity_table set parameter = " + i +" where activity_a = " + activities_media[0] + " AND parameter = \"" + parameterTexts[i] + "\";");
			Log.d("safa", "update parametertext (media): " + i + " to " +  parameterTexts[i]);
		}

				// The template names are filled here, before the activity Silent texts are
				// replaced; the template method does its own Silent replacement.
				updateTemplateParameterNames();
			
		// replace the Silent texts by their index
		ContentValues onSilentValues = new ContentValues();
		// The two literal texts for activity 6 are mapped to indices 1 and 2 before parameter_name
		// is filled, so these rows also get a name in the second pass.
		onSilentValues.put("parameter","1");
		database.update("activity_table", onSilentValues, "activity_a = 6 AND parameter = \"ON Silent\"", null);
		ContentValues toggleSilentValues = new ContentValues();
		toggleSilentValues.put("parameter","2");
		database.update("activity_table", toggleSilentValues, "activity_a=6 AND parameter = \"TOGGLE Silent\"", null);

		/****
		 * Translation
		 * ***/
		
		// fill parameter_name with values from array
		
		parameterTexts = resources.getStringArray(R.array.tag_activities_o_o);
		int[] activities_o_o2 = { 20, 21, 5, 6, 8, 27, 22, 26};

		// Second pass: each row now holding index i gets array entry i as its name. The integer
		// literal matches the stored digit text because SQLite applies the column's text affinity
		// to the compared value.
		for (int j = 0; j < 8; j++) {
			for (i = 0; i < parameterTexts.length; i++) {
				ContentValues nameValues = new ContentValues();
				nameValues.put("parameter_name", parameterTexts[i]);
				// A row of activity 20 whose parameter is "1" gets tag_activities_o_o[1] as
				// parameter_name.
				database.update( "activity_table", nameValues,
						"activity_a=" + activities_o_o2[j] + " AND parameter = " + i,
						null);
				Log.d("safa", "update parametertext (onofftoggle): " + i + " to " +  parameterTexts[i]);
			}
		}
		parameterTexts = resources.getStringArray(R.array.ringer_modes);
		int[] activities_ringer2 = { 7 };

		for (i = 0; i < parameterTexts.length; i++) {

			database.execSQL("UPDATE activity_table set "
					+ "parameter_name = \"" + parameterTexts[i]
					+ "\" where activity_a = "
					+ activities_ringer2[0] + " AND parameter = "
					+ i + ";");
			Log.d("safa", "update parametertext (ringer): " + i + " to " +  parameterTexts[i]);
		}

		parameterTexts = resources.getStringArray(R.array.media_state_commands);
		int[] activities_media2 = { 12 };
		for (i = 0; i < parameterTexts.length; i++) {

			database.execSQL("UPDATE activity_table set "
					+ "parameter_name = \"" + parameterTexts[i]
							+ "\" where activity_a = "
							+ activities_media2[0] + " AND parameter = "
							+ i + ";");
			Log.d("safa", "update parametertext (media): " + i + " to " +  parameterTexts[i]);
		}

		// For these activities the parameter is free text, so it is copied into parameter_name
		// unchanged.
		int[] other_activities = {17,18,29,25,28,9,4,3,10,1,2,23,24,14,15,19,16,13,11,30};
		for (i = 0; i < other_activities.length; i++) {
			database.execSQL("UPDATE activity_table set "
					+ "parameter_name = parameter where activity_a = "
							+ other_activities[i] + ";");
			Log.d("safa", "update parametertext (OTHER): parameter to parameter");
		}

				
	}


	/**
	 * Fills parameter_name_t for template rows by the same index rules as the activity rows.
	 * Unlike updateActivityParameterNames, it does not turn array texts into indices first; apart
	 * from the two Silent texts, only parameters already stored as indices receive a name.
	 */
	public final void updateTemplateParameterNames() {
		/****
		 * Standard
		 * ***/
		
	//templates

		// replace the Silent texts by their index
		ContentValues onSilentValues = new ContentValues();
		// Runs before the name fill so that rows of activity 6 still holding these two texts
		// become 1 and 2 and then receive names.
		onSilentValues.put("parameter","1");
		database.update("template_activity_table", onSilentValues,"activity_t = 6 AND parameter = \"ON Silent\"", null);
		ContentValues toggleSilentValues = new ContentValues();
		toggleSilentValues.put("parameter","2");
		database.update("template_activity_table", toggleSilentValues,"activity_t=6 AND parameter = \"TOGGLE Silent\"", null);

		// fill template parameter names with values from array
		String[] parameterTexts = resources.getStringArray(R.array.tag_activities_o_o);
		int i;
	
		
		int[] templates_o_o = { 20, 21, 5, 6, 8, 27, 22, 26};
		
		// The bound 8 matches the length of templates_o_o.
		for (int j = 0; j < 8; j++) {
			for (i = 0; i < parameterTexts.length; i++) {
						
				ContentValues nameValues = new ContentValues();
				nameValues.put("parameter_name_t", parameterTexts[i]);
				database.update( "template_activity_table", nameValues,
						"activity_t=" + templates_o_o[j] + " AND parameter = " + i,
						null);
					Log.d("safa", "update parametertext template (onofftoggle): " + i + " to " +  parameterTexts[i]);
			}
		}
		parameterTexts = resources.getStringArray(R.array.ringer_modes);
		int[] templates_ringer = { 7 };
		for (i = 0; i < parameterTexts.length; i++) {
			
			database.execSQL("UPDATE template_activity_table set "
					+ "parameter_name_t = \"" + parameterTexts[i]
					+ "\" where activity_t = "
					+ templates_ringer[0] + " AND parameter = "
					+ i + ";");
			Log.d("safa", "update parametertext template (ringer): " + i + " to " +  parameterTexts[i]);
		}

		parameterTexts = resources.getStringArray(R.array.media_state_commands);
		int[] templates_media = { 12 };
		for (i = 0; i < parameterTexts.length; i++) {

			database.execSQL("UPDATE template_activity_table set "
					+ "parameter_name_t = \"" + parameterTexts[i]
							+ "\" where activity_t = "
							+ templates_media[0] + " AND parameter = "
							+ i + ";");
			Log.d("safa", "update parametertext template (media): " + i + " to " +  parameterTexts[i]);
		}

		// Same list as in updateActivityParameterNames; in both methods these rows copy the
		// parameter text into the name column unchanged.
		int[] other_activities = {17,18,29,25,28,9,4,3,10,1,2,23,24,14,15,19,16,13,11,30};
		for (i = 0; i < other_activities.length; i++) {
					
			database.execSQL("UPDATE template_activity_table set "
					+ "parameter_name_t = parameter where activity_t = "
							+ other_activities[i] + ";");
			Log.d("safa", "update parametertext template (OTHER): parameter_name_t to parameter");
		}

	}
	
	// update Tag title and uid
	public final void updateTag(long taid, String tagtitle, String taguid) {
		// Only title and uid change; tag_type and tag_sort are left as they were.
		ContentValues args = new ContentValues();
		args.put("title", tagtitle);
		args.put("uid", taguid);
		database.update("tag_table", args, "_id" + "=" + taid, null);
	}

	public final void updateTemplateActivity(long taid, long tempid,	String a_activity, String parameter, String parametername) {
		// Overwrites every column except _id, so the row can be moved to another template by
		// passing a different tempid.
		ContentValues args = new ContentValues();
		args.put("template_id", tempid);
		args.put("activity_t", a_activity);
		args.put("parameter", parameter);
		args.put("parameter_name_t", parametername);
		database.update("template_activity_table", args,"_id" + "=" + taid, null);
		
	}

	// Backupprocedure-------------------------------------------------------

	public final void backupDatabase(int type) {
		// Copies the database file into "NFC ReTAG/<package name>" on external storage; the type
		// sets the file name. Type 1 (auto), 5 and any unknown type use fixed names, so each new
		// backup of that kind replaces the last. Types 0, 6 and 7 append a timestamp and so keep
		// every copy. Only type 0 shows a success toast. Every exception is caught and logged.
		Log.d("Backup NFC_RETAG DB", "Start");
		 String timestamp="";
		// permision check

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// On Android 6.0 and later the backup needs WRITE_EXTERNAL_STORAGE; without it the
			// method only logs, and nothing is copied.
			if (context.checkPermission(
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
				// no permission to write -> return to prevent app crash
				Log.e("ReTAGDBAdapter", "permision problem !!! Backup canceled! ");
				
			} else {
				try {
					File sdCard = Environment.getExternalStorageDirectory();

					// When external storage cannot be written, only an error is logged.
					if (sdCard.canWrite()) {
						// get db_path from system
						String inFileName = context.getDatabasePath("tag_db").toString();
						String outFileName;
						
						// The timestamp is produced for every type but is only added to the name
						// for types 0, 6 and 7.
						Time t= new Time() ;
				           t.setToNow();
						  timestamp = t.format2445();
							if (type == 1) {
							backupLabel = "Auto backup: ";
							backupName = "ReTAG_Backup_DB-auto"; 
						} else if (type == 0) {
							backupName = "ReTAG_Backup_DB-"	+ timestamp;
							backupLabel = "User backup: ";
						} else if (type == 5) {
							backupName = "ReTAG_Backup_DB-UpdateDB"; 
							backupLabel = "User backup: ";
						}else if (type == 6) {
							backupName = "ReTAG_Backup_DB-pre_import-"	+ timestamp;
							backupLabel = "Pre-Import backup: ";
						}else if (type == 7) {
							backupName = "ReTAG_Backup_DB-pre_Full_wipe-"	+ timestamp;
							backupLabel = "Full_wipe backup: ";
						} else {
							backupName = "ReTAG_Backup_DB"; 
							backupLabel = "Backup: ";
						}
						outFileName = backupName;

						File dbFile = new File(inFileName);
						// mkdirs creates the whole path and does nothing when it already exists.
						File exportDir = new File(sdCard.getPath() + "/NFC ReTAG/" + NFC_ReTAG.packageName + "/");

						// create if not exist

						try {
							exportDir.mkdirs();

						} catch (Exception e) {

							e.printStackTrace();
						}

						File file = new File(exportDir, outFileName);

						if (dbFile.exists()) {

							// The nested finally blocks close both channels even when transferFrom
							// throws.
							FileChannel src = new FileInputStream(dbFile)
									.getChannel();
							try {
								FileChannel dst = new FileOutputStream(file)
										.getChannel();
								try {
									dst.transferFrom(src, 0, src.size());
								} finally {
									dst.close();
								}
							} finally {
								src.close();
							}

							Log.i("Backup NFC_RETAG DB", backupLabel
									+ "Backup done NFC ReTAG. File stored in: "
									+ exportDir.getPath().toString());

							// Other types finish silently, so automatic and pre-import backups do
							// not interrupt the user.
							if (type == 0) {
								Toast.makeText(
										context,
										context.getString(R.string.backup_success)
												+ exportDir.getPath().toString(),
										Toast.LENGTH_LONG).show();
							}
						}

						else {
							Log.d(backupLabel + "Backup Error NFC ReTAG",	"File not found");
						}
					}

					else {
						Log.e(backupLabel + "Backup Error NFC ReTAG",
								"Can not write storage");
					}

				} catch (Exception e) {
					Log.d(backupLabel + "Backup Error NFC ReTAG",
							e.getMessage(), e);
				}
			}
		} else {
			// Before Android 6.0 the permission is granted at install, so no check is made; the
			// naming and copy steps match the branch above.
			try {
				File sdCard = Environment.getExternalStorageDirectory();

				if (sdCard.canWrite()) {
					// get db_path from system
					String inFileName = context.getDatabasePath("tag_db")
							.toString();
					String outFileName;
					
							Time t= new Time() ;
				           t.setToNow();
							  timestamp = t.format2445();
							
					if (type == 1) {
							backupLabel = "Auto backup: ";
						backupName = "ReTAG_Backup_DB-auto"; 
					} else if (type == 0) {
						backupName = "ReTAG_Backup_DB-" + timestamp;
						backupLabel = "User backup: ";
					} else if (type == 5) {
						backupName = "ReTAG_Backup_DB-UpdateDB"; 
						backupLabel = "User backup: ";
					}else if (type == 6) {
						backupName = "ReTAG_Backup_DB-pre_import-"	+ timestamp;
						backupLabel = "Pre-Import backup: ";
					}else if (type == 7) {
						backupName = "ReTAG_Backup_DB-pre_Full_wipe-"	+ timestamp;
						backupLabel = "Full_wipe backup: ";
					} else {
						backupName = "ReTAG_Backup_DB"; 
							backupLabel = "Backup: ";
					}
					outFileName = backupName;

					File dbFile = new File(inFileName);
					File exportDir = new File(sdCard.getPath() + "/NFC ReTAG/" + NFC_ReTAG.packageName + "/");

					// create if not exist
					try {
						exportDir.mkdirs();
					} catch (Exception e) {

						e.printStackTrace();
					}

					File file = new File(exportDir, outFileName);

					if (dbFile.exists()) {

						FileChannel src = new FileInputStream(dbFile)
								.getChannel();
						FileChannel dst = new FileOutputStream(file)
								.getChannel();
						dst.transferFrom(src, 0, src.size());
						src.close();
						dst.close();

						Log.i("Backup NFC_RETAG DB", backupLabel
								+ "Backup done NFC ReTAG. File stored in: "
								+ exportDir.getPath().toString());

						if (type == 0) {
							Toast.makeText(
									context,
									context.getString(R.string.backup_success)
											+ exportDir.getPath().toString(),
									Toast.LENGTH_LONG).show();
						}
					}

					else {
						Log.d(backupLabel + "Backup Error NFC ReTAG",
								"File not found");
					}

				}

				else {
					Log.e(backupLabel + "Backup Error NFC ReTAG",
							"Can not write storage");
				}

			} catch (Exception e) {
				Log.d(backupLabel + "Backup Error NFC ReTAG", e.getMessage(), e);

			}
		}
	}

	public final void importDatabase(String filename) {


		Log.d("StartImportNFC_RETAG DB", "OK");

		// permision check for >api23
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// Without the permission, the method returns before touching any file.
			if (context.checkPermission(
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
				// no permission to write -> return to prevent app crash
				Log.e("ReTAGDBAdapter", "permision problem !!! Import canceled! ");
				return;
			}
		}

		try {
			String inFileName = context.getDatabasePath("tag_db").toString();
			File dbFile = new File(inFileName);
			// If the database file is missing or cannot be written, the method ends without a
			// message.
			if (dbFile.canWrite()) {
				File sdCard = Environment.getExternalStorageDirectory();

				// The name "firststart" always reads the auto backup from the folder of the
				// package named in this path, whatever this app's own package is; any other name
				// is looked up in this package's backup folder.
				if (filename.equals("firststart")) {
					File importDir = new File(sdCard.getPath()+ "/NFC ReTAG/com.norvato.NFC_ReTAG_FREE/");
					importFile = new File(importDir, "ReTAG_Backup_DB-auto");
				} else {
					File importDir = new File(sdCard.getPath() + "/NFC ReTAG/" + NFC_ReTAG.packageName + "/");
					importFile = new File(importDir, filename);
				}

				// Import: if the backup file is present, copy it over the database

				if (importFile.exists()) {

					// The open handle is closed before its file is overwritten, so no further
					// writes reach the old database through it.
					closeDatabase();
					FileChannel src = new FileInputStream(importFile)
							.getChannel();
					try {
						FileChannel dst = new FileOutputStream(dbFile).getChannel();
						try {
							dst.transferFrom(src, 0, src.size());
						} finally {
							dst.close();
						}
					} finally {
						src.close();
					}

					Log.i("NFC ReTAG. Import done.", "OK");
					Toast.makeText(context, R.string.import_done,
							Toast.LENGTH_LONG).show();
					// Mode 0 opens a fresh handle on the copied file and brings its tables,
					// columns and lookup values up to the current layout without dropping tag or
					// template data.
					repairDatabase(0);
				}

				else {
					Log.d("Import Error NFC ReTAG",
							"Backup File not found");
					Toast.makeText(context, R.string.backup_file_notfound,
							Toast.LENGTH_LONG).show();
				}
			}

		} catch (Exception e) {
			Log.d("Backup Error NFC ReTAG", e.getMessage(), e);

		}
	}

	// Tagstats ---------------------------------------------------------
	public final boolean incrementCycles(Long rowId, int nbrOfcycles) {
		// increment num_of_cycles
		ContentValues args = new ContentValues();
		// Stores the passed count plus one rather than incrementing the stored value, so the
		// caller passes the current count: 3 is written as 4. Returns true only if the tag has a
		// stats row.
		args.put("nr_of_cycles", nbrOfcycles + 1);
		return database.update("tag_stats_table", args, "s_rowid_t = "
				+ rowId, null) > 0;
	}

	/**
	 * Recreates an empty log table and notifies observers of the log URI, so lists showing the log
	 * reload.
	 */
	public final void createLogTable() {
		if (database == null) {
			dbHelper = new TagDBHelper(this, context);
			database = dbHelper.getWritableDatabase();
		}

		// Dropping first means every call discards all earlier log entries.
		database.execSQL("DROP TABLE IF EXISTS log_table");

		database
				.execSQL("create table if not exists log_table"
						+ " ("
						+ "_id integer primary key autoincrement, "
						+ "log_uid text not null, "
						+ "log_cycle integer default 0, "
						+ "log_timestamp integer default CURRENT_TIMESTAMP, "
						+ "placeholder_log1 text, "
						+ "placeholder_log2 text"
						+ ");");
		// The empty path segment builds the same log table URI that observers register for.
		Uri logUri = Uri.withAppendedPath(TagDB_Provider.logTableUri, "");
		context.getContentResolver().notifyChange(logUri, null);
}

	/**
	 * Adds one scan entry with the local time as text, replacing the table's CURRENT_TIMESTAMP
	 * default.
	 */
	public final void insertLog(String scanneduid, int cycle) {
		long now = Calendar.getInstance().getTimeInMillis();
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String date = sdf.format(new Date(now));

		ContentValues initialValues = new ContentValues();
		initialValues.put("log_uid", scanneduid);
		initialValues.put("log_cycle", cycle);
		// The date string follows the device's default locale, so its digits depend on that
		// locale.
		initialValues.put("log_timestamp", date);

		database.insert("log_table", null, initialValues);

	}


	
	/**
	 * Rebuilds the parameter lookup table from the string arrays. The eight on/off/toggle
	 * activities each get only entries 0 to 2 of their array, 24 rows in all. Activity 12 gets
	 * every media command and activity 7 every ringer mode. The array must hold at least three
	 * entries, or the index goes out of bounds.
	 */
	public final void fillParameterValues() {
		
		int valueNr;
		String[] parameterTexts;
		
		
		if(database == null) { 
			dbHelper = new TagDBHelper(this, context);
			database = dbHelper.getWritableDatabase();			
		}
				
		// The table is cleared first so that repeated repairs do not duplicate rows.
		database.delete("p_values_table", null, null);
	
		int[] p_activities = {20,21,5,6,8,27,22,26};
		for (int j=0;j<p_activities.length;j++) {
			parameterTexts = resources.getStringArray(R.array.tag_activities_o_o);
			
			// only the first three values are stored per activity
			for (valueNr=0;valueNr<3;valueNr++) {
					
				// p_value_nr is the same index that updateActivityParameterNames stores in the
				// parameter column, so entry 1 here names parameter "1".
				database.execSQL("INSERT INTO p_values_table (p_value_activity_nr, p_value_nr,p_value_current) VALUES (" + p_activities[j] + ", " + valueNr + ", \"" + parameterTexts[valueNr] + "\");");
				Log.d("safa", "insert values P ... Activity: " + p_activities[j] + " parameternummer: " + valueNr + " wert: " + parameterTexts[valueNr]);
				
			}		
		}
		
		parameterTexts = resources.getStringArray(R.array.media_state_commands);
				for (valueNr=0;valueNr<parameterTexts.length;valueNr++) {
					
					database.execSQL("INSERT INTO p_values_table (p_value_activity_nr, p_value_nr,p_value_current) VALUES (" + 12 + ", " + valueNr + ", \"" + parameterTexts[valueNr] + "\");");
					Log.d("safa", "insert values P ... Activity: "  + 12 + " parameternummer: " + valueNr + " wert: " + parameterTexts[valueNr]);
					
				}
			
				
				parameterTexts = resources.getStringArray(R.array.ringer_modes);
				for (valueNr=0;valueNr<parameterTexts.length;valueNr++) {
					
					database.execSQL("INSERT INTO p_values_table (p_value_activity_nr, p_value_nr,p_value_current) VALUES (" + 7 + ", " + valueNr + ", \"" + parameterTexts[valueNr] + "\");");
					Log.d("safa", "insert values P ... Activity: "  + 7 + " parameternummer: " + valueNr + " wert: " + parameterTexts[valueNr]);
					
				}	
				
		}
		
	
	
	/**
	 * Returns the new row id, or -1 if SQLite rejects the insert; the id links activities through
	 * rowid_t and tech rows through tagid.
	 */
	public final long insertTag(int tType, String tTitle, String tUid) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("title", tTitle);
		initialValues.put("uid", tUid);
		initialValues.put("tag_type", tType);
		return database.insert("tag_table", null, initialValues);
	}

	/**
	 * lastId is the tag row id that the activity belongs to; cycle sets which scan cycle runs it.
	 */
	public final long insertActivity(String a_activity ,long lastId,
			String p_value, String p_text, int cycle) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("rowid_t", lastId);
		initialValues.put("activity_a", a_activity);
		initialValues.put("parameter", p_value);
		initialValues.put("parameter_name", p_text);
		initialValues.put("activity_cycle", cycle);

		return database.insert("activity_table", null, initialValues);
	}
	
	/**
	 * Stores the tag's technology and Mifare uid keyed by the tag's row id.
	 */
	public final long insertTagTech(long lastId, String tagtech,String mifareUid) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("tagid", lastId);
		initialValues.put("tagtech", tagtech);
		initialValues.put("mifare_uid", mifareUid);

		return database.insert("tagtech_table", null, initialValues);
	}
	
	/**
	 * Only the name is set; template_sort stays null and template_type takes its default 0.
	 */
	public final long insertTemplate(String _templatename) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("template_name", _templatename);
		return database.insert("template_table", null, initialValues);
	}
	
	public final long insertTemplateActivity(long templateid,
			String a_activity, String t_parameter, String t_parameter_name) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("template_id", templateid);
		initialValues.put("activity_t", a_activity);
		initialValues.put("parameter", t_parameter);
		initialValues.put("parameter_name_t",t_parameter_name);
		Log.d("safa", "createtemplateactivity");
		return database.insert("template_activity_table", null,
				initialValues);
	}
	
	/**
	 * Sets last_scan and created to the current local time as text; the cycle and scan counters
	 * take their default 1.
	 */
	public final long insertTagStats(long taid) { // statistic table initial
		long now = Calendar.getInstance().getTimeInMillis();
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String date = sdf.format(new Date(now));
		ContentValues initialValues = new ContentValues();
		initialValues.put("last_scan", date);
		initialValues.put("s_rowid_t", taid);
		initialValues.put("created", date);
		return database.insert("tag_stats_table", null, initialValues);
	}

	/**
	 * Adds one stats row for every tag, with only created and the tag id set, so last_scan stays
	 * null. It is used after tag_stats_table has been recreated empty.
	 */
	public final void insertTagStatsForAllTags() {
		long now = Calendar.getInstance().getTimeInMillis();
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String date = sdf.format(new Date(now));

		String[] projection = new String[] { "_id" };
		Cursor allRows = database.query("tag_table", projection, null, null,
				null, null, null);

		// The row count is read before the loop, and each pass reads the current row and then
		// moves to the next.
		if (allRows != null && allRows.getCount() > 0) {
			allRows.moveToFirst();
			for (int i = 0; i < allRows.getCount(); i++) {
				String trowId = allRows.getString(allRows.getColumnIndexOrThrow("_id"));

				ContentValues initialValues = new ContentValues();
				initialValues.put("created", date);
				initialValues.put("s_rowid_t", trowId);

				database.insert("tag_stats_table", null, initialValues);
				allRows.moveToNext();
			}
		}
		allRows.close();

	}
	

	/**
	 * Rebuilds a_values_table with one row per parameter_values entry, storing its array index and
	 * text. It reads the array through the context rather than the static resources.
	 */
	public final void fillAValues() {
				

		int i;
		String[] parameterValues;
		String value;
		
		if(database == null) { 
			dbHelper = new TagDBHelper(this, context);
			database = dbHelper.getWritableDatabase();			
		}
				
		// Clearing first keeps a_value_nr unique across repeated repairs.
		database.delete("a_values_table", null, null);
		parameterValues = context.getResources().getStringArray( R.array.parameter_values);
				for (i=0;i<parameterValues.length;i++) {  
						
					value = parameterValues[i];
								
			
					ContentValues tempValues = new ContentValues();
					tempValues.put("a_value_nr",i);
					tempValues.put("a_value_current", value);
					database.insert( "a_values_table",null, tempValues);
					Log.d("ReTAGDBAdapter", "insert: " + value);
				
				}
		Log.d("ReTAGDBAdapter", "update values A");
		
	}


	
	// delete activity AND decrement num_of_cycles
	public final boolean deleteActivityCycle(int cycle, Long rowId, int nbrOfcycles) {
		// Writes the passed count minus one into the stats row and deletes all of the tag's
		// activities in that cycle. Because && short-circuits, nothing is deleted when the tag has
		// no stats row, and the method then returns false; when the update succeeds the delete
		// count is always at least 0, so the result is true.
		ContentValues args = new ContentValues();
		args.put("nr_of_cycles", nbrOfcycles - 1);

		return database.update("tag_stats_table", args, "s_rowid_t = "
				+ rowId, null) > 0
				&& database.delete("activity_table", "rowid_t"
						+ "=" + rowId + " AND activity_cycle = "
						+ cycle, null) >= 0;
	}


}
