/*
 * Serves read-only SQL queries over the app's tag database through content URIs. The static
 * UriMatcher maps each URI path to a code, and query() turns that code into a table or join, a
 * WHERE clause built from the URI's path segments, and sometimes a fixed sort order, before
 * running it on the adapter's database. onCreate() creates and opens the shared TAGDBAdapter, and
 * query() opens a readable database through TagDBHelper when the adapter's database is still null.
 * URIs whose code has no case in query() get null back instead of a cursor.
 */
package com.norvato.NFC_ReTAG;

import db.TagDBHelper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

public class TagDB_Provider extends ContentProvider {

	/**
	 * Created and opened in onCreate(); query() reads its database field and may fill in its
	 * dbHelper and database fields.
	 */
	public TAGDBAdapter dbAdapter;
	
	/**
	 * These URIs use the same authority and path prefix the matcher registers, so they route to
	 * codes in query().
	 */
	public static final Uri tagTableUri = Uri.parse("content://com.norvato.NFC_ReTAG_FREE.TagDB_Provider/tag_db/tag_table");
	public static final Uri activityTableUri = Uri.parse("content://com.norvato.NFC_ReTAG_FREE.TagDB_Provider/tag_db/activity_table/#");
	/**
	 * Matches ACTIVITY_ROW_ID only once a numeric activity _id is appended as a further segment.
	 */
	public static final Uri activityRowIdUri = Uri.parse("content://com.norvato.NFC_ReTAG_FREE.TagDB_Provider/tag_db/activity_table/ROWIDA");
	public static final Uri templateTableUri = Uri.parse("content://com.norvato.NFC_ReTAG_FREE.TagDB_Provider/tag_db/template_table");
	public static final Uri templateActivityUri = Uri.parse("content://com.norvato.NFC_ReTAG_FREE.TagDB_Provider/tag_db/template_activity_table");
	public static final Uri templateActivityIdUri = Uri.parse("content://com.norvato.NFC_ReTAG_FREE.TagDB_Provider/tag_db/template_activity_table/A_ID");
	public static final Uri tagTechUri = Uri.parse("content://com.norvato.NFC_ReTAG_FREE.TagDB_Provider/tag_db/tagtech_table/#");
	public static final Uri tagStatsUri = Uri.parse("content://com.norvato.NFC_ReTAG_FREE.TagDB_Provider/tag_db/tag_stats_table");
	public static final Uri widgetTableUri = Uri.parse("content://com.norvato.NFC_ReTAG_FREE.TagDB_Provider/tag_db/widget_table");
	public static final Uri logTableUri = Uri.parse("content://com.norvato.NFC_ReTAG_FREE.TagDB_Provider/tag_db/log_table");
	public static final Uri nfcManualUri = Uri.parse("content://com.norvato.NFC_ReTAG_FREE.TagDB_Provider/tag_db/tag_table/NFC_MANUAL");
	public static final Uri nonNfcUri = Uri.parse("content://com.norvato.NFC_ReTAG_FREE.TagDB_Provider/tag_db/tag_table/NON_NFC");
	//Returns the tag with a particular id
	public static final Uri smallTagUri = Uri.parse("content://com.norvato.NFC_ReTAG_FREE.TagDB_Provider/tag_db/tag_table/SMALL/#");
	public static final Uri uidTagUri = Uri.parse("content://com.norvato.NFC_ReTAG_FREE.TagDB_Provider/tag_db/tag_table"+"/UID"+"/#");
	//AUTO tag uri
	public static final Uri autoTagUri = Uri.parse("content://com.norvato.NFC_ReTAG_FREE.TagDB_Provider/tag_db/tag_table"+"/AUTO");
	//AUTO tag uri
	public static final Uri autoSmallTagUri = Uri.parse("content://com.norvato.NFC_ReTAG_FREE.TagDB_Provider/tag_db/tag_table"+"/AUTO_small");

	/**
	 * Match codes returned by uriMatcher and switched on in query(); the values only need to be
	 * distinct.
	 */
	private static final int	TAGS = 1;
	private static final int	TAG_ID = 2;
	private static final int	TAG_UID = 3;
	private static final int	UID_ACTIVITY_TAG_ID = 11;
	private static final int	UID_COUNT = 12;
	private static final int	AUTO_TAGS = 14;
	private static final int  	AUTO_SMALL_TAGS = 16;
	private static final int	SMALL_TAG = 15;
	private static final int	TAG_TYPE = 26;
	private static final int	NON_NFC_TAGS = 27;
	private static final int	NFC_MANUAL_TAGS = 25;
	private static final int	ACTIVITY_TABLE = 5;
	private static final int	ACTIVITY_TABLE_ID = 6;
	private static final int	ACTIVITY_ROW_ID = 7;
	private static final int	ACTIVITY_TABLE_CYCLE = 13;
	private static final int	TAGTECH_TABLE = 8;
	private static final int	TEMPLATE_TABLE = 9;
	private static final int	TEMPLATE_ACTIVITY_TABLE = 10;
	private static final int	TEMPLATE_ACTIVITY_TABLE_ID = 21;
	private static final int	TEMPLATE_TABLE_ID = 20;
	private static final int	TEMPLATE_ACTIVITY_A_ID = 22;
	private static final int	TAGTECH_TABLE_TAG_ID = 23;
	private static final int	TAGTECH_SINGLE_TAG_ID = 24;
	private static final int	LOG_TABLE = 28;
	private static final int	TAG_STATS_TABLE_ID = 29;
	private static final int	WIDGET_TABLE_ID = 30;

   
	/**
	 * Among sibling patterns the first one added that fits a segment wins, so the order of the
	 * addURI calls below decides ties between "#" and "*".
	 */
	public static final UriMatcher uriMatcher;
	static{
		Uri.parse("content://com.norvato.NFC_ReTAG_FREE.TagDB_Provider/tag_db/tag_table/byType");
		Uri.parse("content://com.norvato.NFC_ReTAG_FREE.TagDB_Provider/tag_db/tag_table/#");
		Uri.parse("content://com.norvato.NFC_ReTAG_FREE.TagDB_Provider/tag_db/activity_table/#");
		Uri.parse("content://com.norvato.NFC_ReTAG_FREE.TagDB_Provider/tag_db/tagtech_table");
		Uri.parse("content://com.norvato.NFC_ReTAG_FREE.TagDB_Provider/tag_db/tagtech_table/#");
		// Any path not registered below yields NO_MATCH, which query() handles in its default
		// case.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.norvato.NFC_ReTAG_FREE.TagDB_Provider", "tag_db/tag_table", TAGS);
		uriMatcher.addURI("com.norvato.NFC_ReTAG_FREE.TagDB_Provider", "tag_db/tag_table/NFC_MANUAL", NFC_MANUAL_TAGS);
		// The last segment is quoted and escaped by query() and compared to tag_type.
		uriMatcher.addURI("com.norvato.NFC_ReTAG_FREE.TagDB_Provider", "tag_db/tag_table/byType/*", TAG_TYPE);
		uriMatcher.addURI("com.norvato.NFC_ReTAG_FREE.TagDB_Provider", "tag_db/tag_table/NON_NFC/*", NON_NFC_TAGS);
		uriMatcher.addURI("com.norvato.NFC_ReTAG_FREE.TagDB_Provider", "tag_db/tag_table"+"/UID"+"/*", TAG_UID);
		// For a path such as tag_table/UID/X1/2, segment 3 is the uid and the last segment is the
		// activity cycle.
		uriMatcher.addURI("com.norvato.NFC_ReTAG_FREE.TagDB_Provider", "tag_db/tag_table"+"/UID"+"/*/#", UID_ACTIVITY_TAG_ID);
		// Only an all-digit segment matches here; words such as UID or SMALL are registered as
		// exact text and match their own patterns.
		uriMatcher.addURI("com.norvato.NFC_ReTAG_FREE.TagDB_Provider", "tag_db/tag_table/#", TAG_ID);
		uriMatcher.addURI("com.norvato.NFC_ReTAG_FREE.TagDB_Provider", "tag_db/tag_table"+"/AUTO"+"/*", AUTO_TAGS);
		uriMatcher.addURI("com.norvato.NFC_ReTAG_FREE.TagDB_Provider", "tag_db/tag_table"+"/AUTO_small"+"/*", AUTO_SMALL_TAGS);
		uriMatcher.addURI("com.norvato.NFC_ReTAG_FREE.TagDB_Provider", "tag_db/tag_table/SMALL/#", SMALL_TAG);
		//Registered, but query() has no case for it
		uriMatcher.addURI("com.norvato.NFC_ReTAG_FREE.TagDB_Provider", "tag_db/tag_table/##", UID_COUNT);
		uriMatcher.addURI("com.norvato.NFC_ReTAG_FREE.TagDB_Provider", "tag_db/activity_table/#", ACTIVITY_TABLE_ID);
		// Two numeric segments: the first is the activity cycle and the second is the tag row id.
		uriMatcher.addURI("com.norvato.NFC_ReTAG_FREE.TagDB_Provider", "tag_db/activity_table/#/#", ACTIVITY_TABLE_CYCLE);
		uriMatcher.addURI("com.norvato.NFC_ReTAG_FREE.TagDB_Provider", "tag_db/activity_table/"+"ROWIDA"+"/#", ACTIVITY_ROW_ID);
		uriMatcher.addURI("com.norvato.NFC_ReTAG_FREE.TagDB_Provider", "tag_db/tagtech_table", TAGTECH_TABLE);
		uriMatcher.addURI("com.norvato.NFC_ReTAG_FREE.TagDB_Provider", "tag_db/tagtech_table/#", TAGTECH_TABLE_TAG_ID);
		uriMatcher.addURI("com.norvato.NFC_ReTAG_FREE.TagDB_Provider", "tag_db/template_table", TEMPLATE_TABLE);
		uriMatcher.addURI("com.norvato.NFC_ReTAG_FREE.TagDB_Provider", "tag_db/template_table/#", TEMPLATE_TABLE_ID);
		uriMatcher.addURI("com.norvato.NFC_ReTAG_FREE.TagDB_Provider", "tag_db/template_activity_table", TEMPLATE_ACTIVITY_TABLE);
		uriMatcher.addURI("com.norvato.NFC_ReTAG_FREE.TagDB_Provider", "tag_db/template_activity_table/#", TEMPLATE_ACTIVITY_TABLE_ID);
		uriMatcher.addURI("com.norvato.NFC_ReTAG_FREE.TagDB_Provider", "tag_db/template_activity_table/A_ID/#", TEMPLATE_ACTIVITY_A_ID);
		// Added after the numeric tagtech_table/# pattern, so this catches only non-numeric tag
		// ids; numeric ones go to TAGTECH_TABLE_TAG_ID.
		uriMatcher.addURI("com.norvato.NFC_ReTAG_FREE.TagDB_Provider", "tag_db/tagtech_table/*", TAGTECH_SINGLE_TAG_ID);
		uriMatcher.addURI("com.norvato.NFC_ReTAG_FREE.TagDB_Provider", "tag_db/log_table", LOG_TABLE);
		uriMatcher.addURI("com.norvato.NFC_ReTAG_FREE.TagDB_Provider", "tag_db/tag_stats_table/#", TAG_STATS_TABLE_ID);
		uriMatcher.addURI("com.norvato.NFC_ReTAG_FREE.TagDB_Provider", "tag_db/widget_table/#", WIDGET_TABLE_ID);
	}

	@Override
	public boolean onCreate() {
		// The adapter is built from the provider's context and opened right away; returning true
		// reports that the provider loaded.
		dbAdapter = new TAGDBAdapter(getContext());
		dbAdapter.openDatabase();
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	//Query the needed data from the database
	@SuppressWarnings("deprecation")
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Starts as the caller's order; several cases below replace it with a fixed order.
		String sort = sortOrder;
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		// In strict mode the caller's selection is checked on its own, so it cannot close the
		// parentheses the builder puts around the appended conditions.
		queryBuilder.setStrict(true);
		switch (uriMatcher.match(uri)) {
		case ACTIVITY_TABLE:
			queryBuilder.setTables("activity_table a"
					+" LEFT JOIN a_values_table b"
					+" ON (activity_a = a_value_nr)");
			queryBuilder.appendWhere("rowid_t="+uri.getLastPathSegment());
			break;
		case ACTIVITY_TABLE_ID:
			// Returns every activity row of the tag whose id is the last segment; the LEFT JOIN
			// keeps activities that have no matching a_values_table row, with those columns null.
			queryBuilder.setTables("activity_table a"
					+" LEFT JOIN a_values_table b"
					+" ON (activity_a = a_value_nr)");
			queryBuilder.appendWhere("rowid_t="+uri.getLastPathSegment());
			break;
		case ACTIVITY_ROW_ID:
			// A single activity row, picked by its own _id rather than by its tag.
			queryBuilder.setTables("activity_table");
			queryBuilder.appendWhere("_id="+uri.getLastPathSegment());
			break;
		case ACTIVITY_TABLE_CYCLE:
			queryBuilder.setTables("activity_table");
			// For activity_table/3/2, segment 2 is "3" and the last segment is "2", giving
			// rowid_t=2 AND activity_cycle = 3.
			queryBuilder.appendWhere("rowid_t="+uri.getLastPathSegment()
					+" AND activity_cycle = "+uri.getPathSegments().get(2));
			break;
		case TAG_ID:
			// One tag with its stats and all its activities: the result has one row per activity,
			// or a single row with null activity columns when the tag has none.
			queryBuilder.setTables("tag_table a"
					+" LEFT JOIN activity_table b"
					+" ON (a._id = b.rowid_t)"
					+" LEFT JOIN tag_stats_table c"
					+" ON (a._id = c.s_rowid_t)"
					+"LEFT JOIN a_values_table d"
					+" ON (activity_a = a_value_nr)");
			queryBuilder.appendWhere("a._id="+uri.getLastPathSegment());
			// Replaces the caller's order so the activities come back in order of their row id.
			sort = "b._id";
			break;
		case TAG_UID:
			queryBuilder.setTables("tag_table a"
					+" LEFT JOIN activity_table b"
					+" ON (a._id = b.rowid_t)"
					+" LEFT JOIN tag_stats_table c"
					+" ON (a._id = c.s_rowid_t)"
					+"LEFT JOIN a_values_table d"
					+" ON (activity_a = a_value_nr)");
			// The uid from the URI is added as an escaped, quoted SQL string instead of being
			// pasted in raw.
			queryBuilder.appendWhere("uid=");
			queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
			sort = "b._id";
			break;
		case UID_ACTIVITY_TAG_ID:
			queryBuilder.setTables("tag_table a"
					+" LEFT JOIN activity_table b"
					+" ON (a._id = b.rowid_t)"
					+" LEFT JOIN tag_stats_table c"
					+" ON (a._id = c.s_rowid_t)");
			queryBuilder.appendWhere("uid=");
			// This join leaves out a_values_table, so unlike TAG_UID it returns no activity value
			// columns.
			queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(3));
			queryBuilder.appendWhere(" AND " +
					"activity_cycle = \""+uri.getLastPathSegment()+"\"");
			sort = "b._id";
			break;
		case AUTO_TAGS:
			queryBuilder.setTables("tag_table a"
					+" LEFT JOIN activity_table b"
					+" ON (a._id = b.rowid_t)"
					+" LEFT JOIN tag_stats_table c"
					+" ON (a._id = c.s_rowid_t)"
					+"LEFT JOIN a_values_table d"
					+" ON (activity_a = a_value_nr)");
			queryBuilder.appendWhere("uid=");
			queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
			// Keeps only the activity rows whose cycle equals next_cycle, so the tag's activities
			// for the cycle named in next_cycle come back.
			queryBuilder.appendWhere(" AND " +
					"activity_cycle = next_cycle");
			sort = "b._id";
			break;
		case AUTO_SMALL_TAGS:
			// Tag and stats columns only, with no activity rows, so each matching tag gives one
			// row; the caller's sort is kept.
			queryBuilder.setTables("tag_table a"
					+" LEFT JOIN tag_stats_table b"
					+" ON (a._id = b.s_rowid_t)");
			queryBuilder.appendWhere("uid=");
			queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
			break;
		case TAGS:
			// No built-in filter; only the caller's selection restricts the rows.
			queryBuilder.setTables("tag_table");
			break;
		case NFC_MANUAL_TAGS:
			queryBuilder.setTables("tag_table");
			// The builder wraps appended conditions in parentheses, so this OR cannot combine
			// wrongly with the caller's selection.
			queryBuilder.appendWhere("tag_type=0 OR " +
					"tag_type=5");
			break;
		case TAG_TYPE:
			queryBuilder.setTables("tag_table");
			queryBuilder.appendWhere("tag_type=");
			queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
			break;
		case NON_NFC_TAGS:
			queryBuilder.setTables("tag_table");
			// Rows where tag_type is NULL match neither this nor NFC_MANUAL_TAGS, since
			// comparisons with NULL are not true.
			queryBuilder.appendWhere("tag_type<> 0 AND " +
					"tag_type<> 5");
			break;
		case SMALL_TAG:
			queryBuilder.setTables("tag_table a"
					+" LEFT JOIN tag_stats_table b"
					+" ON (a._id = b.s_rowid_t)");
			// A tag's own row plus its stats, picked by its numeric id.
			queryBuilder.appendWhere("a._id="+uri.getLastPathSegment());
			sort = "a._id";
			break;
		case TEMPLATE_TABLE:
			queryBuilder.setTables("template_table");
			break;
		case TEMPLATE_TABLE_ID:
			queryBuilder.setTables("template_table");
			queryBuilder.appendWhere("_id="+uri.getLastPathSegment());
			break;
		case TEMPLATE_ACTIVITY_TABLE:
			queryBuilder.setTables("template_activity_table");
			break;
		case TEMPLATE_ACTIVITY_TABLE_ID:
			queryBuilder.setTables("template_activity_table");
			// Every activity belonging to one template, matched on template_id.
			queryBuilder.appendWhere("template_id="+uri.getLastPathSegment());
			break;
		case TEMPLATE_ACTIVITY_A_ID:
			queryBuilder.setTables("template_activity_table");
			// One template activity, matched on its own _id.
			queryBuilder.appendWhere("_id="+uri.getLastPathSegment());
			break;
		case TAGTECH_TABLE:
			queryBuilder.setTables("tagtech_table");
			break;
		case WIDGET_TABLE_ID:
			queryBuilder.setTables("widget_table");
			queryBuilder.appendWhere("widget_id="+uri.getLastPathSegment());
			break;
		case TAGTECH_SINGLE_TAG_ID:
			queryBuilder.setTables("tagtech_table");
			// Reached only for non-numeric last segments, because of the matcher order.
			queryBuilder.appendWhere("tagid=");
			queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
			break;
		case TAGTECH_TABLE_TAG_ID:
			queryBuilder.setTables("tagtech_table");
			queryBuilder.appendWhere("tagid=\""+uri.getLastPathSegment()+"\"");
			break;
		case LOG_TABLE:
			queryBuilder.setTables("log_table a"
					+" LEFT JOIN tag_table b"
					+" ON (log_uid = uid)");
			// Each log entry is joined to the tag with the same uid, newest first; the caller's
			// sort is replaced, and entries with no matching tag stay with null tag columns.
			sort = "a.log_timestamp DESC";
			break;
		case TAG_STATS_TABLE_ID:
			queryBuilder.setTables("tag_table a"
					+" LEFT JOIN tag_stats_table b"
					+" ON (a._id = b.s_rowid_t)");
			// Selects every tag except the one whose id is the last segment, each joined with its
			// stats.
			queryBuilder.appendWhere("a._id<>\""+uri.getLastPathSegment()+"\"");
			break;
		default:
			// Leaves the tables unset, so the check below returns null.
			Log.e("ReTag_Provider", "ERROR: Unknown URI");
			break;
		}
		// The builder's tables start as an empty string and stay so when no case called setTables,
		// which covers unknown URIs and matched codes without a case.
		if ("".equals(queryBuilder.getTables())) {
			return null;
		}
		//Open the database lazily on first query
		if (dbAdapter.database == null) {
			// Later queries reuse this database because the adapter's field stays set.
			dbAdapter.dbHelper = new TagDBHelper(dbAdapter, dbAdapter.context);
			dbAdapter.database = dbAdapter.dbHelper.getReadableDatabase();
		}
		// The builder joins its appended WHERE with the caller's selection using AND; grouping and
		// having are not used.
		Cursor c = queryBuilder.query(dbAdapter.database, projection, selection, selectionArgs, null, null, sort);
		// Observers of this URI get the cursor refreshed when a change is reported for it through
		// the ContentResolver.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		// Callers receive the cursor already on its first row, or past the end when it is empty,
		// so a plain moveToNext() loop would skip the first row.
		c.moveToFirst();
		return c;
	}
}
