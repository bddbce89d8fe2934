/*
 * Serves read-only queries over the tag database by mapping content URIs onto SQL. A static
 * UriMatcher turns each URI pattern into an integer code, and query switches on that code to pick
 * the tables or joins, a WHERE fragment taken from path segments, and sometimes a fixed sort
 * order. The resulting cursor comes from the adapter opened in onCreate, so onCreate must run
 * before any query.
 */
package com.norvato.NFC_ReTAG_FREE;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

public class TagDB_Provider extends ContentProvider {

	/**
	 * Created and opened once in onCreate; every query reads through it.
	 */
	private TAGDBAdapter dbAdapter;

	/**
	 * These path pieces feed both the public URI constants and the matcher patterns below, so the
	 * two stay in step; static initializers run in textual order, so these fields must stay above
	 * the constants and the static block that use them.
	 */
	static String uidPath = "/UID";
	static String rowIdColumn = "ROWID";
	static String activityRowIdSegment = "ROWIDA";

	static String autoPath = "/AUTO";
	static String autoSmallPath = "/AUTO_small";

	/**
	 * The matcher only recognises the authority ".TagDB_Provider" and the path shapes registered
	 * below, so URIs built by hand must follow these constants exactly.
	 */
	public static final Uri tagTableUri = Uri
			.parse("content://.TagDB_Provider/tag_db/tag_table");

	public static final Uri tagByIdUri = Uri
			.parse("content://.TagDB_Provider/tag_db/tag_table/#");

	public static final Uri tagSmallUri = Uri
			.parse("content://.TagDB_Provider/tag_db/tag_table/SMALL/#");

	public static final Uri tagUidUri = Uri
			.parse("content://.TagDB_Provider/tag_db/tag_table" + uidPath
					+ "/#");

	/**
	 * This path alone matches no pattern; callers append a UID segment to reach TAGS_UID_AUTO, for
	 * example ".../tag_table/AUTO/<uid>".
	 */
	public static final Uri tagAutoUri = Uri
			.parse("content://.TagDB_Provider/tag_db/tag_table" + autoPath);

	public static final Uri tagAutoSmallUri = Uri
			.parse("content://.TagDB_Provider/tag_db/tag_table"
					+ autoSmallPath);

	public static final Uri activityUri = Uri
			.parse("content://.TagDB_Provider/tag_db/activity_table/#");

	public static final Uri activityItemUri = Uri
			.parse("content://.TagDB_Provider/tag_db/activity_table/#");

	public static final Uri activityRowIdUri = Uri
			.parse("content://.TagDB_Provider/tag_db/activity_table/"
					+ activityRowIdSegment);

	public static final Uri tagTechUri = Uri
			.parse("content://.TagDB_Provider/tag_db/tagtech_table");

	public static final Uri tagTechByIdUri = Uri
			.parse("content://.TagDB_Provider/tag_db/tagtech_table/#");

	public static final Uri templateUri = Uri
			.parse("content://.TagDB_Provider/tag_db/template_table");

	public static final Uri templateActivityUri = Uri
			.parse("content://.TagDB_Provider/tag_db/template_activity_table");

	public static final Uri templateActivityAIdUri = Uri
			.parse("content://.TagDB_Provider/tag_db/template_activity_table/A_ID");

	public static final Uri tagTechItemUri = Uri
			.parse("content://.TagDB_Provider/tag_db/tagtech_table/#");

	/**
	 * Codes returned by uriMatcher.match and switched on in query; each registered pattern needs
	 * its own value, or two patterns would land in the same branch.
	 */
	public static final int TAGS = 1;
	public static final int TAGSUID = 3;
	public static final int ACTIVITYS = 5;
	public static final int ACTIVITYS_ROWID = 6;
	public static final int ACTIVITY_ITEM = 7;
	public static final int TAGTECH = 8;
	public static final int TAGITEM = 2;
	public static final int TEMPLATE = 9;
	public static final int TEMPLATE_ACTIVITY = 10;
	public static final int TAGS_UID_ACTIVITY_CYCLE = 11;

	public static final int ACTIVITY_ACTIVITY_CYCLE = 13;
	public static final int TAGS_ALLTHETAGGYSTUFF = 12;
	public static final int TAGS_UID_AUTO = 14;
	public static final int TAGS_SMALL_ROWID = 15;
	public static final int TAGS_SMALL_UID_AUTO = 16;
	public static final int TEMPLATE_ID = 20;
	public static final int TEMPLATE_ACTIVITY_TEMPID = 21;
	public static final int TEMPLATE_ACTIVITY_AID = 22;
	public static final int TAGTECH_ID = 23;
	public static final int TAGTECH_TAGID = 24;

	private static final UriMatcher uriMatcher;

	static {
		// The root returns NO_MATCH (-1) for any URI not registered here, which query turns into
		// an IllegalArgumentException.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(".TagDB_Provider", "tag_db/tag_table", TAGS);

		uriMatcher.addURI(".TagDB_Provider", "tag_db/tag_table" + uidPath
				+ "/*", TAGSUID);
		// Needs two segments after UID; ".../UID/<uid>" alone goes to TAGSUID, while
		// ".../UID/<uid>/<n>" with a numeric last segment selects a single activity cycle.
		uriMatcher.addURI(".TagDB_Provider", "tag_db/tag_table" + uidPath
				+ "/*/#", TAGS_UID_ACTIVITY_CYCLE);
		uriMatcher.addURI(".TagDB_Provider", "tag_db/tag_table/#", TAGITEM);
		uriMatcher.addURI(".TagDB_Provider", "tag_db/tag_table" + autoPath
				+ "/*", TAGS_UID_AUTO);

		uriMatcher.addURI(".TagDB_Provider", "tag_db/tag_table"
				+ autoSmallPath + "/*", TAGS_SMALL_UID_AUTO);
		uriMatcher.addURI(".TagDB_Provider", "tag_db/tag_table/SMALL/#",
				TAGS_SMALL_ROWID);

		uriMatcher.addURI(".TagDB_Provider", "tag_db/tag_table/##",
				TAGS_ALLTHETAGGYSTUFF);
		uriMatcher.addURI(".TagDB_Provider", "tag_db/activity_table/#",
				ACTIVITYS_ROWID);
		uriMatcher.addURI(".TagDB_Provider", "tag_db/activity_table/#/#",
				ACTIVITY_ACTIVITY_CYCLE);
		// "ROWIDA" is literal text and is not all digits, so ".../activity_table/ROWIDA/5" fails
		// the "#" node registered earlier and matches here as ACTIVITY_ITEM.
		uriMatcher.addURI(".TagDB_Provider", "tag_db/activity_table/"
				+ activityRowIdSegment + "/#", ACTIVITY_ITEM);
		uriMatcher.addURI(".TagDB_Provider", "tag_db/tagtech_table",
				TAGTECH);
		// UriMatcher takes the first child pattern that fits a segment, so registering "#" before
		// "*" sends numeric segments to TAGTECH_ID and any other text to TAGTECH_TAGID.
		uriMatcher.addURI(".TagDB_Provider", "tag_db/tagtech_table/#",
				TAGTECH_ID);
		uriMatcher.addURI(".TagDB_Provider", "tag_db/tagtech_table/*",
				TAGTECH_TAGID);
		uriMatcher.addURI(".TagDB_Provider", "tag_db/template_table",
				TEMPLATE);
		uriMatcher.addURI(".TagDB_Provider", "tag_db/template_table/#",
				TEMPLATE_ID);
		uriMatcher.addURI(".TagDB_Provider",
				"tag_db/template_activity_table", TEMPLATE_ACTIVITY);
		uriMatcher.addURI(".TagDB_Provider",
				"tag_db/template_activity_table/#", TEMPLATE_ACTIVITY_TEMPID);
		uriMatcher.addURI(".TagDB_Provider",
				"tag_db/template_activity_table/A_ID/#", TEMPLATE_ACTIVITY_AID);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		// Returning true tells the framework the provider is ready.
		dbAdapter = new TAGDBAdapter(getContext());
		dbAdapter.open();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();

		// Each branch sets the FROM clause and may add a WHERE fragment; the shared query call
		// after the switch runs them.
		switch (uriMatcher.match(uri)) {
		case TAGS:
			sqlBuilder.setTables("tag_table");
			break;

		case TAGSUID:
			// LEFT JOINs keep a tag row even when it has no activity, stats or value rows; those
			// columns then come back null, and a tag with several activities yields one row per
			// activity.
			sqlBuilder.setTables("tag_table a LEFT JOIN activity_table b ON (a._id = b.rowid_t) "
					+ "LEFT JOIN tag_stats_table c ON (a._id = c.s_rowid_t)"
					+ "LEFT JOIN a_values_table d ON (activity_a = a_value_nr)");

			sqlBuilder.appendWhere("uid=");
			sqlBuilder.appendWhereEscapeString(uri.getLastPathSegment());
			// Overrides any sortOrder the caller passed, so joined rows always arrive in activity
			// insertion order.
			sortOrder = "b._id";
			break;
		case TAGS_UID_AUTO:
			sqlBuilder.setTables("tag_table a LEFT JOIN activity_table b ON (a._id = b.rowid_t) "
					+ "LEFT JOIN tag_stats_table c ON (a._id = c.s_rowid_t)"
					+ "LEFT JOIN a_values_table d ON (activity_a = a_value_nr)");
			sqlBuilder.appendWhere("uid=");
			sqlBuilder.appendWhereEscapeString(uri.getLastPathSegment());
			// Narrows the UID match to rows whose activity_cycle equals next_cycle, so only the
			// activities of one cycle are returned.
			sqlBuilder.appendWhere(" AND activity_cycle = next_cycle");
			sortOrder = "b._id";
			break;
		case TAGS_SMALL_UID_AUTO:
			// Joins only the stats table, giving at most one row per tag unless stats rows repeat;
			// the caller's sortOrder is kept.
			sqlBuilder.setTables("tag_table a LEFT JOIN tag_stats_table b ON (a._id = b.s_rowid_t)");
			sqlBuilder.appendWhere("uid=");
			sqlBuilder.appendWhereEscapeString(uri.getLastPathSegment());
			break;
		case TAGITEM:
			sqlBuilder.setTables("tag_table a LEFT JOIN activity_table b ON (a._id = b.rowid_t) "
					+ "LEFT JOIN tag_stats_table c ON (a._id = c.s_rowid_t)"
					+ "LEFT JOIN a_values_table d ON (activity_a = a_value_nr)");
			// The "#" pattern guarantees the last segment is all digits, so it is placed straight
			// into the clause without quoting.
			sqlBuilder.appendWhere("a._id=" + uri.getLastPathSegment());
			sortOrder = "b._id";
			break;
		case TAGS_SMALL_ROWID:
			sqlBuilder.setTables("tag_table a LEFT JOIN tag_stats_table b ON (a._id = b.s_rowid_t)");
			sqlBuilder.appendWhere("a._id=" + uri.getLastPathSegment());
			sortOrder = "a._id";
			break;

		case TAGS_UID_ACTIVITY_CYCLE:
			Log.d("SAFA", "lastpathsegment: "
					+ uri.getLastPathSegment());
			Log.d("SAFA", "2 lastpathsegment: " + uri.getFragment());
			Log.d("SAFA", "3 lastpathsegment: " + uri.getPath());
			Log.d("SAFA", "4 lastpathsegment: " + uri.getPathSegments());
			Log.d("SAFA",
					"4 lastpathsegment: " + uri.getPathSegments().get(3));
			sqlBuilder.setTables("tag_table a LEFT JOIN activity_table b ON (a._id = b.rowid_t) "
					+ "LEFT JOIN tag_stats_table c ON (a._id = c.s_rowid_t)");
			// the UID is the segment after "UID", the activity cycle is the last one
			sqlBuilder.appendWhere("uid=");
			// For ".../tag_db/tag_table/UID/AB12/3" the segments are [tag_db, tag_table, UID,
			// AB12, 3], so index 3 gives "AB12" and the last segment gives the cycle "3".
			sqlBuilder.appendWhereEscapeString(uri.getPathSegments().get(3));
			sqlBuilder.appendWhere(" AND activity_cycle = \""
					+ uri.getLastPathSegment() + "\"");
			sortOrder = "b._id";
			break;

		case ACTIVITYS_ROWID:
			sqlBuilder.setTables("activity_table a LEFT JOIN a_values_table b ON (activity_a = a_value_nr)");
			// Filters activities by the owning tag's row id, with each activity's value row joined
			// in through activity_a.
			sqlBuilder.appendWhere("rowid_t=" + uri.getLastPathSegment());
			break;
		case ACTIVITYS:
			sqlBuilder.setTables("activity_table a LEFT JOIN a_values_table b ON (activity_a = a_value_nr)");
			sqlBuilder.appendWhere("rowid_t=" + uri.getLastPathSegment());
			break;
		case ACTIVITY_ITEM:
			sqlBuilder.setTables("activity_table");
			sqlBuilder.appendWhere("_id=" + uri.getLastPathSegment());
			break;
		case ACTIVITY_ACTIVITY_CYCLE:
			sqlBuilder.setTables("activity_table");
			// For ".../activity_table/4/17" the segments are [tag_db, activity_table, 4, 17],
			// which gives "rowid_t=17 AND activity_cycle = 4".
			sqlBuilder.appendWhere("rowid_t=" + uri.getLastPathSegment()
					+ " AND activity_cycle = "
					+ uri.getPathSegments().get(2));
			Log.d("SAFA",
					"4 lastpathsegment: " + uri.getPathSegments());
			break;
		case TAGTECH:
			sqlBuilder.setTables("tagtech_table");
			break;

		case TAGTECH_TAGID:
			sqlBuilder.setTables("tagtech_table");
			sqlBuilder.appendWhere("tagid=");
			// appendWhereEscapeString wraps the segment in single quotes and escapes embedded
			// quotes, so any text tag id forms a valid string literal.
			sqlBuilder.appendWhereEscapeString(uri.getLastPathSegment());
			break;

		case TAGTECH_ID:
			sqlBuilder.setTables("tagtech_table");
			// Reached only for all-digit segments, which are compared against tagid as a quoted
			// value.
			sqlBuilder.appendWhere("tagid=\""
					+ uri.getLastPathSegment() + "\"");
			break;
		case TEMPLATE:
			sqlBuilder.setTables("template_table");
			break;
		case TEMPLATE_ID:
			sqlBuilder.setTables("template_table");
			sqlBuilder.appendWhere("_id=" + uri.getLastPathSegment());
			break;
		case TEMPLATE_ACTIVITY:
			sqlBuilder.setTables("template_activity_table");
			break;
		case TEMPLATE_ACTIVITY_TEMPID:
			sqlBuilder.setTables("template_activity_table");
			sqlBuilder.appendWhere("template_id=" + uri.getLastPathSegment());
			break;
		case TEMPLATE_ACTIVITY_AID:
			sqlBuilder.setTables("template_activity_table");
			sqlBuilder.appendWhere("_id=" + uri.getLastPathSegment());
			break;
		default:
			// Also reached for codes declared above that no pattern produces.
			throw new IllegalArgumentException("Unknown URI");
		}

		// SQLiteQueryBuilder joins the WHERE fragment built above to the caller's selection with
		// AND, so a caller's filter can only narrow these results.
		Cursor c = sqlBuilder.query(dbAdapter.getReadDatabase(), projection,
				selection, selectionArgs, null, null, sortOrder);
		// Registers the cursor for change notifications on the requested URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		if (c != null) {
			// Leaves the cursor on its first row, so a caller that loops with moveToNext without
			// reading first will skip that row.
			c.moveToFirst();
		}
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
