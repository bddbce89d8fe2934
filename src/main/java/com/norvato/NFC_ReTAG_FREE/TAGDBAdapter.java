/*
 * Keeps tag records, each tag's per-cycle activities, reusable activity templates, per-tag scan
 * statistics and lookup value tables in one SQLite database, and copies that database file to and
 * from external storage. Callers call open() (or getReadDatabase) before the insert, update, query
 * and delete methods, because those use the database field directly. Tag rows link to
 * activity_table through rowid_t, to tagtech_table through tagid and to tag_stats_table through
 * s_rowid_t, while templates link to template_activity_table through template_id. repairDatabase
 * creates missing tables, adds missing columns, then runs the seed and migration methods in a
 * fixed order. The static resources field must be set before any method that reads string arrays
 * from it.
 */
package com.norvato.NFC_ReTAG_FREE;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TAGDBAdapter {
	  /**
	   * Column names shared by the hand-built SQL strings and the ContentValues below, so a rename
	   * here changes both the schema in repairDatabase and every query.
	   */
	  private static final String KEY_TITLE = "title";
	  private static final String KEY_UID = "uid";
	  private static final String KEY_TECH = "tech";
	  private static final String KEY_ACTIVITY = "activity";  
	  /**
	   * _id is the autoincrement primary key of every table that repairDatabase creates, and
	   * rowid_t in activity_table holds the _id of the owning tag_table row.
	   */
	  private static final String KEY_ROWID = "_id";
	  private static final String KEY_ROWID_T = "rowid_t";
	  
	  /**
	   * activity_table columns: activity_a holds the activity number as text, parameter its value
	   * and activity_cycle the cycle the row belongs to.
	   */
	  private static final String KEY_ACTIVITY_A = "activity_a";
	  private static final String KEY_PARAMETER = "parameter";
	  private static final String KEY_PARAMETER_NAME = "parameter_name";
	  private static final String KEY_ACTIVITY_CYCLE = "activity_cycle";
	  
	  private static final String KEY_TEMPLATE_NAME = "template_name";
	  private static final String KEY_TEMPLATE_SORT = "template_sort";
	  
	  /**
	   * template_activity_table columns, where template_id holds the _id of the owning
	   * template_table row.
	   */
	  private static final String KEY_TEMPLATE_ID = "template_id";
	  private static final String KEY_ACTIVITY_T = "activity_t";
	  private static final String KEY_PARAMETER_NAME_T = "parameter_name_t";
	  
	  /**
	   * a_values_table columns; seedAValues fills a_value_nr with each entry's position in the
	   * activity_order array.
	   */
	  private static final String KEY_A_VALUE_CURRENT = "a_value_current";
	  private static final String KEY_A_VALUE_NR = "a_value_nr";

	  /**
	   * tag_stats_table columns; s_rowid_t holds a tag_table _id, and every stats update and
	   * delete selects rows by it.
	   */
	  private static final String KEY_NR_OF_CYCLES = "nr_of_cycles";
	  private static final String KEY_STATS_ROWID_T = "s_rowid_t";
	  private static final String KEY_STATS_CREATED = "created";
	  private static final String KEY_STATS_LAST_SCAN = "last_scan";
	  private static final String KEY_STATS_CURR_CYCLE = "curr_cycle";
	  private static final String KEY_STATS_NEXT_CYCLE = "next_cycle";
	  private static final String KEY_STATS_NUMBER_OF_SCANS = "number_of_scans";

	  /**
	   * DATABASE_TABLE and TAG_TABLE both name tag_table, so either constant reaches the same
	   * table.
	   */
	  private static final String DATABASE_TABLE = "tag_table";
	  private static final String DATABASE_TABLE_2 = "activity_table";
	  private static final String DATABASE_TABLE_3 = "template_table";
	  private static final String DATABASE_TABLE_4 = "a_values_table";
	  private static final String DATABASE_TABLE_5 = "p_values_table";
	  private static final String TAG_TABLE = "tag_table";
	  private static final String TAG_STATS_TABLE = "tag_stats_table";
	  
	  /**
	   * Static and shared by every instance; migrateActivityOrder, seedPValues,
	   * updateParameterNames, updateTemplateParameterNames and updateParameterValues read arrays
	   * from it and throw NullPointerException while it is null.
	   */
	  public static Resources resources ;
	  

	  /**
	   * Both are overwritten on each backupDatabase call; the label only prefixes log messages.
	   */
	  private String backupName;
	  private String backupLabel;
	  /**
	   * Set by importDatabase on each call to the backup file it chose.
	   */
	  private File importFile;
	  
	  private final Context context; 
	  /**
	   * Created together with database; applyTemplate and saveActivityAsTemplate call it directly,
	   * so one of the opening methods must run before them.
	   */
	  private TagDatabaseHelper dbHelper;
	  /**
	   * null until open, getReadDatabase, repairDatabase or a seed method sets it. close() clears
	   * this field, and open() only creates a helper while it is null.
	   */
	  SQLiteDatabase database;
	  
	  public TAGDBAdapter(Context ctx) 
	  {
	    this.context = ctx;

	  }
	  //---opens the database---
	  public TAGDBAdapter open() 
	  {

		  // The null check makes repeated open() calls reuse the existing connection instead of
		  // creating a second helper.
		  if (database == null ){
			  dbHelper = new TagDatabaseHelper(this,context);
			  database = dbHelper.getWritableDatabase();
		  }
		  

		  return this;
	  }
	  
	  /**
	   * Same lazy creation as open(), but a fresh helper is asked for a readable handle; when
	   * database is already set it is returned in whatever mode it was opened.
	   */
	  public SQLiteDatabase getReadDatabase()
	  {
			if (database == null ){
				dbHelper = new TagDatabaseHelper(this,context);
				database = dbHelper.getReadableDatabase();
			}
			return database;
		}
	  //---closes the database---    
	  public void close() 
	  {
		  // Clearing the field after close lets a later open() or getReadDatabase() reconnect
		  // instead of handing back a closed handle.
		  if (database!= null) { database.close(); database = null; }
	  }
	  //---insert a title into the database---
	  public long insertTag(String title, String uid) 
	  {
	    ContentValues initialValues = new ContentValues();
	    initialValues.put(KEY_TITLE, title);
	    initialValues.put(KEY_UID, uid);
	    return database.insert("tag_table", null, initialValues);
	  }
	  
	  //---insert tech into the database---
	  public long insertTagTech(long tagid, String tech, String uid) 
	  {
	    ContentValues initialValues = new ContentValues();
	    initialValues.put("tagid", tagid);
	    initialValues.put("tagtech", tech);
	    initialValues.put("mifare_uid", uid);
	    return database.insert("tagtech_table", null, initialValues);
	  }
	  
	  //---deletes a particular title---
	  public boolean deleteTag(long rowId) 
	  {
		  try{
			  database.delete("activity_table", KEY_ROWID_T + "=" + rowId, null);
		  }catch (Exception ex){
			  Log.d("Error devtag delete activity_table", ex.getMessage(), ex);
		  }
		  try{
		  database.delete("tagtech_table", "tagid" + "=" + rowId, null);
		  }catch (Exception ex){
			  Log.d("Error devtag delete tech_table", ex.getMessage(), ex);
		  }
		  try{
		  database.delete("tag_stats_table", "s_rowid_t" + "=" + rowId, null);
		  }catch (Exception ex){
			  Log.d("Error devtag delete stats_table", ex.getMessage(), ex);
		  }
		  return database.delete("tag_table", KEY_ROWID + "=" + rowId, null) > 0;
	  }
	  
	  /**
	   * Removes the template's activity rows before the template row, with the same
	   * log-and-continue handling as deleteTag; true only when the template row itself was
	   * deleted.
	   */
	  public boolean deleteTemplate(long rowId) 
	  {
		  try{
		  database.delete("template_activity_table", "template_id" + "=" + rowId, null);
		  }catch (Exception ex){
			  Log.d("Error devtag delete template_activity", ex.getMessage(), ex);

		  }
		  return database.delete("template_table", KEY_ROWID + "=" + rowId, null) > 0;
	  }
	  /**
	   * Removes one activity row by its own _id, not by tag; true when a row matched.
	   */
	  public boolean deleteActivity(long rowId) 
	  {
		  return database.delete("activity_table", KEY_ROWID + "=" + rowId, null) > 0;
	  }
	  /**
	   * Removes one template activity by its own _id; other rows of the same template stay.
	   */
	  public boolean deleteTemplateActivity(long rowId) 
	  {
		  return database.delete("template_activity_table", KEY_ROWID + "=" + rowId, null) > 0;
	  }
	  
	  
	  //---insert parameter template into the database----
	  public long insertTemplateActivity(long template_id, String activity,  String parameter, String parameter_name) 
	  {
		    ContentValues initialValues = new ContentValues();
		    initialValues.put("template_id", template_id);
		    initialValues.put(KEY_ACTIVITY_T, activity);
		    initialValues.put(KEY_PARAMETER, parameter);
		    initialValues.put(KEY_PARAMETER_NAME_T, parameter_name);
		    Log.d("devtag", "createtemplateactivity");
		    return database.insert("template_activity_table", null, initialValues);
	  }
	  
	  //---apply a template to a tag id---
	  public void applyTemplate( long tagRowId,long template_id, int activity_cycle){
		  String query;
		  
		  query = "INSERT INTO activity_table (" +
		  		KEY_ROWID_T + ", " +
		  		KEY_ACTIVITY_A + ", " +
		  		KEY_ACTIVITY_CYCLE + ", " +
		  		KEY_PARAMETER + "," +
		  		KEY_PARAMETER_NAME +
		  		") SELECT "
		  		+ tagRowId +" AS " + KEY_ROWID_T + ", "
		  		+ KEY_ACTIVITY_T + " AS " + KEY_ACTIVITY_A + ", "
		  		+ activity_cycle +" AS " + KEY_ACTIVITY_CYCLE + ", "
		  		+ KEY_PARAMETER + " AS " + KEY_PARAMETER + ","
		  		+ KEY_PARAMETER_NAME_T + " AS " + KEY_PARAMETER_NAME + " " +
		  		"FROM template_activity_table " +
		  		"WHERE template_id=" + template_id + ";" ;
		  
		  // Runs on dbHelper's writable handle rather than the database field.
		  dbHelper.getWritableDatabase().execSQL(query);
	  }
	  
	  //---save activity of a tag id and cycle as a template---
	  public void saveActivityAsTemplate(long tagRowId,long templateRowId, int activity_cycle){
		  String query;
		  
		  query = "INSERT INTO template_activity_table (" +
		  		KEY_TEMPLATE_ID + ", " +
		  		KEY_ACTIVITY_T + ", " +
		  		KEY_PARAMETER + ", " +
		  		KEY_PARAMETER_NAME_T +
		  		") SELECT "
		  		+ templateRowId +" AS " + KEY_TEMPLATE_ID + ", "
		  		+ KEY_ACTIVITY_A + " AS " + KEY_ACTIVITY_T + ", "
		  		+ KEY_PARAMETER + " AS " + KEY_PARAMETER + ", "
		  		+ KEY_PARAMETER_NAME + " AS " + KEY_PARAMETER_NAME_T + " " +
		  		"FROM activity_table " +
		  		"WHERE "+ KEY_ROWID_T + " ="+ tagRowId + " " +
		  		"AND "+ KEY_ACTIVITY_CYCLE + " = " + activity_cycle +  " " +
		  		"AND "+ KEY_ACTIVITY_T + " != 44;";
		  dbHelper.getWritableDatabase().execSQL(query);
	  }
	  
	  //---insert activity into the database---
	  public long insertActivity(String activity, long rowId, String parameter,String parameter_name,int activity_cycle) 
	  {
	    ContentValues initialValues = new ContentValues();
	    initialValues.put(KEY_ROWID_T, rowId);
	    initialValues.put(KEY_ACTIVITY_A, activity);
	    initialValues.put(KEY_PARAMETER, parameter);
	    initialValues.put(KEY_PARAMETER_NAME, parameter_name);
	    initialValues.put(KEY_ACTIVITY_CYCLE, activity_cycle);
	    return database.insert("activity_table", null, initialValues);
	  }
	  
	  //---insert template into the database---
	  public long insertTemplate( String template_name) 
	  {
	    ContentValues initialValues = new ContentValues();
	   
	    initialValues.put(KEY_TEMPLATE_NAME, template_name);
	    return database.insert("template_table", null, initialValues);
	  }
	  
	  //---retrieves all the templates---
	  public Cursor queryTemplates() 
	  {
		  	String[] columns = {KEY_ROWID,KEY_TEMPLATE_NAME,KEY_TEMPLATE_SORT}; 
		    Cursor cursor = database.query("template_table", columns, null, 
		      null, null, null, null);
		    return cursor; 
		  
	  }
	  
	  
	  public Cursor queryTagByUid(String uid) 
	  {
		  // The uid is bound as a selection argument, and the distinct flag drops duplicate result
		  // rows.
		  Cursor cursor = database.query(true, "tag_table", new String[] {
				  KEY_ROWID,KEY_TITLE,KEY_UID,KEY_TECH,KEY_ACTIVITY}, 
				  KEY_UID + "=?", new String[] { String.valueOf(uid) },
				  	null, null, null, null);
		  // Moving to the first row lets callers read columns at once, but on an empty result
		  // moveToFirst returns false, so callers check getCount before reading.
		  if (cursor != null) {
			  cursor.moveToFirst();
		  }
		  return cursor;
		  
	  }
	  
	  //---retrieves a particular template---
	  public Cursor queryTemplate(Long rowId) 
	  {
	    Cursor cursor = 
	      	database.query(true, "template_table", new String[] {
	    		KEY_ROWID,KEY_TEMPLATE_NAME}, 
	    		KEY_ROWID + "=" + rowId, null,
		        null, null, null, null);
	    if (cursor != null) {
	      cursor.moveToFirst();
	    }
	    return cursor;
	  }
	  
	  //---updates a template---
	  public boolean updateTemplate(long rowId, String template_name) 
	  {
	    ContentValues args = new ContentValues();
	    args.put(KEY_TEMPLATE_NAME, template_name);  

	    return database.update("template_table", args, 
	                     KEY_ROWID + "=" + rowId, null) > 0;
	  }
	  //---updates a templateactiviy---
	  public boolean updateTemplateActivity(long rowId,long template_id,String activity,String parameter,String parametrer_name) 
	  {
	    ContentValues args = new ContentValues();
	    args.put(KEY_TEMPLATE_ID, template_id);  
	    args.put(KEY_ACTIVITY_T, activity);
	    args.put(KEY_PARAMETER, parameter);
	    args.put(KEY_PARAMETER_NAME_T, parametrer_name);

	    return database.update("template_activity_table", args, 
	                     KEY_ROWID + "=" + rowId, null) > 0;
	  }
	  
	  
	  //--update a title---
	public boolean updateTag(long rowId, String title, String uid) 
	  {
	    ContentValues args = new ContentValues();
	    args.put(KEY_TITLE, title);
	    args.put(KEY_UID, uid);
	    return database.update("tag_table", args, 
	                     KEY_ROWID + "=" + rowId, null) > 0;
	  }
	  
	//--update an activity---
	public boolean updateActivity(long rowId, long rowid_t,String activity,String parameter,String parametrer_name) 
	  {
	    ContentValues args = new ContentValues();
	    args.put(KEY_ROWID_T, rowid_t);
	    args.put(KEY_ACTIVITY_A, activity);
	    args.put(KEY_PARAMETER, parameter);
	    args.put(KEY_PARAMETER_NAME, parametrer_name);
	    return database.update("activity_table", args, 
	                     KEY_ROWID + "=" + rowId, null) > 0;
	  }

/**
 * Overwrites the live database file with a backup file's bytes, then runs repairDatabase(0) so the
 * imported data gets any tables, columns and value migrations it lacks. "firststart" selects the
 * automatic backup file, and any other name is looked up in the configured backup folder.
 */
public void importDatabase(String importFileNameGiven) {
    
    Log.d("Start Import NFC_RETAG DB", "OK"); 
    
    try {
    	// getDatabasePath returns a path even when no file exists there; canWrite is then false
    	// and the import is skipped with no message.
    	String dbPath = context.getDatabasePath("tag_db").toString();
    	File dbFile = new File(dbPath);

        if (dbFile.canWrite()) {
        	
            File sdcard = Environment.getExternalStorageDirectory();
            
            if (importFileNameGiven.equals("firststart")){
            	  // backupDatabase(1) writes the auto backup under backupFolderName, so this file
            	  // is found only when that folder name is com.norvato.NFC_ReTAG_FREE.
            	  File importDirectory = new File(sdcard.getPath()+"/NFC ReTAG/com.norvato.NFC_ReTAG_FREE/");
                  importFile = new File(importDirectory, "ReTAG_Backup_DB-auto");
            }
            else
            {
                File importDirectory = new File(sdcard.getPath()+"/NFC ReTAG/"+NFC_ReTAG.backupFolderName+"/");
                importFile = new File(importDirectory, importFileNameGiven);
            }
            
            
            
            if(importFile.exists())                                                 
            {
                // FileOutputStream truncates the database file before transferFrom copies the
                // whole backup from position 0.
                FileChannel src = new FileInputStream(importFile).getChannel();
                FileChannel dst = null;
                try {
                    dst = new FileOutputStream(dbFile).getChannel();
                    dst.transferFrom(src, 0, src.size());
                } finally {
                    src.close();
                    if (dst != null) dst.close();
                }
                Log.i("NFC ReTAG. Import done." , "OK");
                Toast.makeText(context, context.getString(R.string.nfc_retag_import_done), Toast.LENGTH_LONG).show(); 
                // Mode 0 keeps tags and templates but rebuilds the lookup value tables and reruns
                // the data migrations on the imported content.
                repairDatabase(0);
                
            }
            else 
            {
				Log.d("Import Error NFC ReTAG", "Backup File not found" );
				Toast.makeText(context, context.getString(R.string.nfc_retag_error_import_file_not_found), Toast.LENGTH_LONG).show(); 
            } 
        }
    
        
    } catch (Exception e) {
        // Every failure, including a missing external storage directory, is only logged, so the
        // caller gets no signal that the import did not happen.
        Log.d("Backup Error NFC ReTAG", e.getMessage(), e);

    }
}

	  
	  /**
	   * For each entry of old_activity_order_migration, rewrites activity_table rows whose
	   * activity_a equals that entry to the entry's index as text. For example, with entries
	   * "X","Y", rows holding "Y" become "1". Static so it can run on any handle passed in; it
	   * returns true once every UPDATE has run, and an SQL error propagates as an exception.
	   */
	  public static Boolean migrateActivityOrder(SQLiteDatabase db)
	  {
		  String[] ActivityArray = resources.getStringArray(R.array.old_activity_order_migration);
		  ContentValues args = new ContentValues();
		 
		  for (int i = 0; i < ActivityArray.length ; i++)
		  { 
			  args.put(KEY_ACTIVITY_A, i);
			  
			  String query;
			  query = "UPDATE "+ DATABASE_TABLE_2 + " set "+ KEY_ACTIVITY_A + " = \"" +String.valueOf(i) + "\" where \"" + KEY_ACTIVITY_A + "\" = \""+ ActivityArray[i]+"\";";
			  db.execSQL(query);
			  Log.d("devtag", "i= " + i + " updating from: " + ActivityArray[i] + " to: " + String.valueOf(i));
		  }
		  
		  return true;
	  }
	  
	  /**
	   * Copies the database file into the backup folder under a name chosen by BackupType: 1 is a
	   * fixed auto name overwritten each time, 0 a timestamped user backup, 5 a fixed update name,
	   * 6 and 7 timestamped pre-import and pre-wipe copies, and any other value a fixed generic
	   * name.
	   */
	  public void backupDatabase(int BackupType)
	  {
		  Log.d("Backup NFC_RETAG DB", "Start");  
		  

		  try {

			  File sdcard = Environment.getExternalStorageDirectory();

			  // When external storage is not writable the backup is skipped with no log or
			  // message.
			  if (sdcard.canWrite()) {
			    
				  String currentDBPath = context.getDatabasePath("tag_db").toString();
				  
				  
				  Time today = new Time();
				  today.setToNow();   
				  // format2445 yields a compact timestamp of the form yyyyMMdd'T'HHmmss, so two
				  // timestamped backups within the same second share one file name.
				  String currentDateandTime = today.format2445();
				  
				  if ( BackupType == 1) 
				  {
					  backupLabel = "Auto backup: ";
					  backupName = "ReTAG_Backup_DB-auto" ;
				  }
				  else if ( BackupType == 0) 
				  {
					  backupName = "ReTAG_Backup_DB-" + currentDateandTime;
					  backupLabel = "User backup: ";
				  }
				  else if ( BackupType == 5) 
				  {
					  backupName = "ReTAG_Backup_DB-UpdateDB";
					  backupLabel = "User backup: ";
				  }				  
				  else if ( BackupType == 6) // Pre-import backup
				  {
					  backupName = "ReTAG_Backup_DB-pre_import-" + currentDateandTime;
					  backupLabel = "Pre-Import backup: ";
				  }
				  else if ( BackupType == 7) // Pre-full_wipe backup
				  {
					  backupName = "ReTAG_Backup_DB-pre_Full_wipe-" + currentDateandTime;
					  backupLabel = "Full_wipe backup: ";
				  }
				  
				  else 
				  {
				  	backupName = "ReTAG_Backup_DB";
				  	backupLabel = "Backup: ";
				  }
				  
				  File currentDB = new File(currentDBPath);
				  // The backup folder name comes from NFC_ReTAG.backupFolderName; mkdirs does
				  // nothing when the folder already exists.
				  File backupDB = new File(sdcard.getPath()+"/NFC ReTAG/"+NFC_ReTAG.backupFolderName+"/");
				  
				  
		            try{
		      		  backupDB.mkdirs();
		            } 
		            catch(Exception ex){
		          		  ex.printStackTrace();
		      	  }
		            
				  File file = new File(backupDB, backupName);
				  
				  
				  // A missing database file only logs, so a first backup before the database
				  // exists writes nothing.
				  if (currentDB.exists()) {				  	
				    FileChannel src = new FileInputStream(currentDB).getChannel();
				    FileChannel dst = null;
				    try {
				        dst = new FileOutputStream(file).getChannel();
				        dst.transferFrom(src, 0, src.size());
				    } finally {
				        src.close();
				        if (dst != null) dst.close();
				    }
				    Log.i("Backup NFC_RETAG DB", backupLabel+"Backup done NFC ReTAG. File stored in: " + backupDB.getPath().toString()); 
				    // Only type 0 shows a toast; the other types log only.
				    if ( BackupType == 0) Toast.makeText(context, context.getString(R.string.backup_done_file_stored_in) + backupDB.getPath().toString(), Toast.LENGTH_LONG).show(); 

				  }
				  else 
				  {
						Log.d(backupLabel+"Backup Error NFC ReTAG", "File not found" );
				  }
			  }
			    
			} catch (Exception e) {
				Log.d(backupLabel+"Backup Error NFC ReTAG", e.getMessage(), e);

			}
	  }	  
	  
	  // parameter 1 recreates templates and stats, 2 additionally wipes all tags
	  public void repairDatabase(int parameter)
	  {
		  // errorFlag records a failure in table creation or data update; ALTER failures do not
		  // set it.
		  boolean errorFlag = false;
		  // Opens the connection itself so repair works even when called before open(), as
		  // importDatabase does.
		  if (database == null ){
			  dbHelper = new TagDatabaseHelper(this,context);
			  database = dbHelper.getWritableDatabase();
		  }
		  String query;
		  
		  
		  try {
		      
			  if (parameter == 2) 			  {
				  // The full-wipe backup is written before any table is dropped, so the wiped tags
				  // remain in that file.
				  backupDatabase(7);
				  query = "DROP TABLE IF EXISTS tag_table";
				  database.execSQL(query);
				  query = "DROP TABLE IF EXISTS activity_table";
				  database.execSQL(query);
				  query = "DROP TABLE IF EXISTS tagtech_table";
				  database.execSQL(query);
			  }

			  // CREATE TABLE IF NOT EXISTS leaves existing tables and their rows alone and only
			  // adds tables that are missing.
			  query = 
			        "create table if not exists "
			        + DATABASE_TABLE
			        + " ("
			        + KEY_ROWID
			        + " integer primary key autoincrement, "
			        + KEY_TITLE
			        + " text not null, "
			        + KEY_UID
			        + " text not null, "
			        + KEY_TECH
			        + " text , "
			        + KEY_ACTIVITY
			        + " text , "
			        + "placeholder2 text"
			        + ");";        
			  database.execSQL(query);
			  query = 
					  "create table if not exists "
					  + DATABASE_TABLE_2
					  + " ("
					  + KEY_ROWID
					  + " integer primary key autoincrement, "
					  + KEY_ROWID_T
					  + " integer not null, "
					  + KEY_ACTIVITY_A
					  + " text not null, "
					  + KEY_PARAMETER
					  + " text not null, "
					  + KEY_PARAMETER_NAME
					  + " text, "
					  + KEY_ACTIVITY_CYCLE
					  + " integer default 1"
					  + ");";        
			  database.execSQL(query);
			  query = 
					  "create table if not exists "
					  + "tagtech_table"
					  + " ("
					  + KEY_ROWID
					  + " integer primary key autoincrement, "
					  + "tagid"
					  + " integer not null, "
					  + "tagtech"
					  + " text, "
					  + "mifare_uid"
					  + " text, "
					  + "placeholder_tech"
					  + " text "
					  + ");";        
			  database.execSQL(query);

			  // Templates and stats are dropped only for modes 1 and 2; mode 0 keeps them and the
			  // CREATE statements that follow do nothing for them.
			  if ((parameter == 1) || (parameter == 2))
			  {
				  
				  query = "DROP TABLE IF EXISTS template_table";
				  database.execSQL(query);
				  query = "DROP TABLE IF EXISTS template_activity_table";
				  database.execSQL(query);
				  query = "DROP TABLE IF EXISTS tag_stats_table";
				  database.execSQL(query);

				  
			  }
			  query = 
				        "create table if not exists " +
				        DATABASE_TABLE_3 +
				        " ("             
				        + KEY_ROWID
				        + " integer primary key autoincrement, "
				        + KEY_TEMPLATE_NAME
				        + " text not null, "
				        + "template_sort"
				        + " integer, "
				        + "placeholder_t text"
				        + ");";        
				  database.execSQL(query);
				  query = 
						  "create table if not exists "
						  + "template_activity_table"
						  + " ("
						  + KEY_ROWID
						  + " integer primary key autoincrement, "
						  + KEY_TEMPLATE_ID
						  + " integer not null, "
						  + KEY_ACTIVITY_T
						  + " text not null, "
						  + KEY_PARAMETER
						  + " text not null,"
						  + KEY_PARAMETER_NAME_T
						  + " text," 
						  + KEY_ACTIVITY_CYCLE
						  + " integer, "
						  + "sort"
						  + " integer, "
						  + "placeholder_t_a" + " text"

						  + ");";        
				  database.execSQL(query);
				  query = 
						  "create table if not exists "
						  + "tag_stats_table"
						  + " ("
						  + KEY_ROWID
						  + " integer primary key autoincrement, "
						  + "s_rowid_t"
						  + " integer not null, "
						  + "curr_cycle"
						  + " integer default 1,"
						  + "next_cycle"
						  + " integer default 1, "
						  + "nr_of_cycles"
						  + " integer default 1, "
						  + "last_scan"
						  + " integer,"
						  + "number_of_scans"
						  + " integer default 1,"
						  + "created"
						  + " integer default CURRENT_TIMESTAMP, "
						  + "placeholder1 text, "
						  + "placeholder2 text"

						  + ");";        
				  database.execSQL(query);
				  
				  // a_values_table and p_values_table are dropped and rebuilt in every mode,
				  // because seedAValues and seedPValues refill them below.
				  query = "DROP TABLE IF EXISTS a_values_table";
				  database.execSQL(query);
				  
				  query = "DROP TABLE IF EXISTS p_values_table";
				  database.execSQL(query);
				  
				  query = 
						  "create table if not exists "
						  + DATABASE_TABLE_4
						  + " ("
						  + KEY_ROWID
						  + " integer primary key autoincrement, "
						  + KEY_A_VALUE_NR
						  + " integer not null, "
						  + "a_value_en"
						  + " text , "
						  + "a_value_default"
						  + " text, "
						  + KEY_A_VALUE_CURRENT
						  + " text not null, "
						  + "sort"
						  + " integer, "
						  + "placeholder_a_values text"
						  + ");";        
				  database.execSQL(query);		  
				  
				  query = 
						  "create table if not exists "
						  + DATABASE_TABLE_5
						  + " ("
						  + KEY_ROWID
						  + " integer primary key autoincrement, "
						  + "p_value_activity_nr"
						  + " integer not null, "
						  + "p_value_nr"
						  + " integer not null,"
						  + "p_value_en"
						  + " text , "
						  + "p_value_default"
						  + " text, "
						  + "p_value_current"
						  + " text not null, "
						  + "sort"
						  + " integer, "
						  + "placeholder_p_values text"
						  + ");";        
				  database.execSQL(query);	
				  
				  Log.i("NFC ReTAG", "Repair done -> tables created");
				  Toast.makeText(context, context.getString(R.string.nfc_retag_db_repair_tables_created), Toast.LENGTH_LONG).show(); 
	    
		  
		  } catch (SQLException e) {
				e.printStackTrace();
				Log.i("NFC ReTAG", "tables created -> ERROR");
				errorFlag = true;
		  }
		  
		  // ADD COLUMN throws SQLException when the column exists, so each ALTER has its own try
		  // and one existing column does not stop the others; the CREATE statements above already
		  // include these columns, so the ALTERs change only tables created earlier without them.
		  try {
			    query = "ALTER TABLE "+ "template_activity_table" + " ADD COLUMN "+ KEY_ACTIVITY_CYCLE + " INTEGER";
		        database.execSQL(query);
		        Log.i("NFC ReTAG", "Repair done -> colums added");
		        Toast.makeText(context, "2131034501 " + 4, Toast.LENGTH_LONG).show(); 
			} catch (SQLException e) {
				e.printStackTrace();
				Log.i("NFC ReTAG", "colums created -> already available: 4" );
			}
		  
		  try {
		    query = "ALTER TABLE "+ DATABASE_TABLE_2 + " ADD COLUMN "+ KEY_PARAMETER_NAME + " TEXT";
	        database.execSQL(query);
	        Log.i("NFC ReTAG", "Repair done -> colums added");
	        Toast.makeText(context, "2131034501 " + 1, Toast.LENGTH_LONG).show(); 
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("NFC ReTAG", "colums created -> already available: 1" );
		}
		  
		  try {
			    query = "ALTER TABLE "+ "template_activity_table" + " ADD COLUMN "+ KEY_PARAMETER_NAME_T + " TEXT";
		        database.execSQL(query);
		        
		        Log.i("NFC ReTAG", "Repair done -> colums added");
		        Toast.makeText(context, "2131034501 " + 2, Toast.LENGTH_LONG).show(); 
			} catch (SQLException e) {
				e.printStackTrace();
				Log.i("NFC ReTAG", "colums created -> already available: 2" );
			}
		  
		  try {
			  query = "ALTER TABLE "+ DATABASE_TABLE_2 + " ADD COLUMN "+ KEY_ACTIVITY_CYCLE + " INTEGER";
		        database.execSQL(query);
		        Log.i("NFC ReTAG", "Repair done -> colums added");
		        Toast.makeText(context, "2131034501 " + 3, Toast.LENGTH_LONG).show(); 
			} catch (SQLException e) {
				e.printStackTrace();
				Log.i("NFC ReTAG", "colums created -> already available: 3" );
			}
		  
		  try {
		        
		        // Order matters: stored activity names become numbers here before
		        // updateParameterNames matches activity_a against numbers.
		        migrateActivityOrder(database);
		        
		        seedPValues();

		        normalizeActivityCycle();
		        
		        updateParameterNames();
		        
		        seedAValues();
		        
		        // initTagStats adds a stats row per tag without checking for existing ones, so it
		        // runs only in modes that have just dropped and recreated tag_stats_table.
		        if ((parameter == 1) || (parameter == 2)) initTagStats();

		        resetNextCycle();
		        Log.i("NFC ReTAG", "Repair done -> update data");
				Toast.makeText(context, context.getString(R.string.nfc_retag_update_data_done), Toast.LENGTH_LONG).show(); 

			
		  } catch (Exception e) {
				e.printStackTrace();
				Log.i("NFC ReTAG", "update data -> ERROR");
				errorFlag = true;
		  }
		  // The final toast appears only when neither the table step nor the data step failed.
		  if (errorFlag == false)
		  {
			  Log.i("NFC ReTAG", "Update/Repair done -> OK");
			  Toast.makeText(context, context.getString(R.string.nfc_retag_db_repair_done), Toast.LENGTH_LONG).show(); 
		  }
	  }
	  
	  /**
	   * Clears a_values_table and inserts one row per activity_order entry with its index as
	   * a_value_nr; for example, the third entry gets a_value_nr 2. It reads
	   * context.getResources(), not the static field.
	   */
	  void seedAValues(){
		  
		  
		  
		  if (database == null ){
				  dbHelper = new TagDatabaseHelper(this,context);
				  database = dbHelper.getWritableDatabase();
			  }
		  
		  database.delete(DATABASE_TABLE_4, null, null);
		  
		  String[] ActivityArray= context.getResources().getStringArray(R.array.activity_order);
		  
		  
		  for (int i = 0; i < ActivityArray.length ; i++)
		  { 
			  insertAValue(i, ActivityArray[i]);
			  Log.d("devtag", "insert: " + ActivityArray[i]);
		  }
		  Log.d("devtag", "update values A");
	  }
	  
	  /**
	   * Clears p_values_table, then stores the first three onofftoggle entries for each of eight
	   * activity numbers and every mediabuttons and ringerarray entry for one activity number
	   * each, with p_value_nr set to the entry's position. For example, activity 20 gets rows
	   * numbered 0, 1 and 2.
	   */
	  public Boolean seedPValues(){
		  
		  if (database == null ){
			  dbHelper = new TagDatabaseHelper(this,context);
			  database = dbHelper.getWritableDatabase();
		  }
		  
		  database.delete(DATABASE_TABLE_5, null, null);
		  
		  int[] OnOffBtnActivityNrArray = {20,21,5,6,8,27,22,26}; // Alle values für die on off toggle activities in activity tabelle
		  // The fixed bound of 8 matches the array length, and the inner bound of 3 needs
		  // onofftoggle to have at least three entries or the index throws.
		  for (int i = 0; i < 8; i++){
			  String[] ActivityArrayResource = resources.getStringArray(R.array.onofftoggle);
			  for (int j=0;j < 3; j++)
			  {
				  // Each value is spliced into the SQL inside double quotes.
				  String query = "INSERT INTO "+ DATABASE_TABLE_5 + " ("+ "p_value_activity_nr" + ", "+ "p_value_nr" +",p_value_current" +") VALUES ("+  OnOffBtnActivityNrArray[i]+ ", "+j+", \"" + ActivityArrayResource[j] +"\");";
				  
			  database.execSQL(query);
			  Log.d("devtag", "insert values P ... Activity: "+ OnOffBtnActivityNrArray[i]+" parameternummer: "+ j+ " wert: " + ActivityArrayResource[j] );
			 

			  }
		  }

		  int[] MediaBtnActivityNrArray = { 12 }; // Alle values für die media activities in activity tabelle
		  for (int i = 0; i < 1; i++){
			  String[] ActivityArrayResource = resources.getStringArray(R.array.mediabuttons);
			  for (int j=0;j < ActivityArrayResource.length; j++)
			  {
				  String query = "INSERT INTO "+ DATABASE_TABLE_5 + " ("+ "p_value_activity_nr" + ", "+ "p_value_nr" +",p_value_current" +") VALUES ("+  MediaBtnActivityNrArray[i]+ ", "+j+", \"" + ActivityArrayResource[j] +"\");";
				  
			  database.execSQL(query);
			  Log.d("devtag", "insert values P ... Activity: "+ MediaBtnActivityNrArray[i]+" parameternummer: "+ j+ " wert: " + ActivityArrayResource[j] );
			 

			  }
		  }
		  int[] RingerModeActivityNrArray = { 7 }; // Alle values für die ringer activities in activity tabelle
		  for (int i = 0; i < 1; i++){
			  String[] ActivityArrayResource = resources.getStringArray(R.array.ringerarray);
			  for (int j=0;j < ActivityArrayResource.length; j++)
			  {
				  String query = "INSERT INTO "+ DATABASE_TABLE_5 + " ("+ "p_value_activity_nr" + ", "+ "p_value_nr" +",p_value_current" +") VALUES ("+  RingerModeActivityNrArray[i]+ ", "+j+", \"" + ActivityArrayResource[j] +"\");";
				  
			  database.execSQL(query);
			  Log.d("devtag", "insert values P ... Activity: "+ RingerModeActivityNrArray[i]+" parameternummer: "+ j+ " wert: " + ActivityArrayResource[j] );
			 

			  }
		  }
		  
		  
		  return true;
	  }
	  
	  /**
	   * Sets cycles of 0 or below to 1; rows with a NULL cycle stay unchanged, because NULL < 1 is
	   * not true in SQL.
	   */
	  public Boolean normalizeActivityCycle() {
		  String query = "UPDATE "+ DATABASE_TABLE_2 + " set "+ KEY_ACTIVITY_CYCLE + " = 1 WHERE " + KEY_ACTIVITY_CYCLE + " < 1" + "  ;";
		  database.execSQL(query);
		  return true;
	  }
	  
	  /**
	   * Runs updateParameterValues and updateTemplateParameterNames first, then maps two stored
	   * texts of activity 6 to indexes. It then sets parameter_name from the resource arrays by
	   * index for on/off/toggle, ringer and media activities, and copies parameter into
	   * parameter_name for the rest; the index lookups match only once parameter already holds an
	   * index.
	   */
	  public Boolean updateParameterNames(){
		  
		  updateParameterValues();
		  updateTemplateParameterNames();
		   

		  ContentValues args = new ContentValues();
		  args.put(KEY_PARAMETER, "1");
		  database.update("activity_table", args, "activity_a = 6 AND parameter = \"ON Silent\"", null);
		  args = new ContentValues();
		  args.put(KEY_PARAMETER, "2");
		  database.update("activity_table", args, "activity_a=6 AND parameter = \"TOGGLE Silent\"", null);

		  
		  int[] ActivityNrArray = {20,21,5,6,8,27,22,26}; // Alle values für die on off toggle activities in activity tabelle
		  for (int i = 0; i < ActivityNrArray.length; i++){
			  String[] ActivityArrayResource = resources.getStringArray(R.array.onofftoggle);
			  for (int j=0;j < ActivityArrayResource.length; j++)
			  {
				  args = new ContentValues();
				  args.put(KEY_PARAMETER_NAME, ActivityArrayResource[j]);
				  
				  // parameter has TEXT affinity, so SQLite compares the integer j as text and a
				  // stored "0" matches j = 0.
				  database.update("activity_table", args, "activity_a="+ActivityNrArray[i] +" AND parameter = "+ j, null);
				  
				  Log.d("devtag", "update parametertext (onofftoggle): "+j+" to "+ActivityArrayResource[j]);
			  }
		  }

		  ActivityNrArray = new int[] { 7 }; // Alle values für die ringer activities in activity tabelle
		  for (int i = 0; i < ActivityNrArray.length; i++){
			  String[] ActivityArrayResource = resources.getStringArray(R.array.ringerarray);
			  for (int j=0;j < ActivityArrayResource.length; j++)
			  {
				  String query;
				  query = "UPDATE "+ DATABASE_TABLE_2 + " set "+ KEY_PARAMETER_NAME + " = \"" +ActivityArrayResource[j] + "\" where " + KEY_ACTIVITY_A + " = "+ ActivityNrArray[i] +" AND "+ KEY_PARAMETER + " = "+ j + ";";
				  database.execSQL(query);
				  Log.d("devtag", "update parametertext (ringer): "+j+" to "+ActivityArrayResource[j]);
			  }

		  }
		  
		  ActivityNrArray = new int[] { 12 }; // Alle values für die media activities in activity tabelle
		  for (int i = 0; i < ActivityNrArray.length; i++){
			  String[] ActivityArrayResource = resources.getStringArray(R.array.mediabuttons);
			  for (int j=0;j < ActivityArrayResource.length; j++)
			  {
				  String query;
				  query = "UPDATE "+ DATABASE_TABLE_2 + " set "+ KEY_PARAMETER_NAME + " = \"" +ActivityArrayResource[j] + "\" where " + KEY_ACTIVITY_A + " = "+ ActivityNrArray[i] +" AND "+ KEY_PARAMETER + " = "+ j + ";";
				  database.execSQL(query);
				  Log.d("devtag", "update parametertext (media): "+j+" to "+ActivityArrayResource[j]);
			  }

		  }
		  // For these activity numbers parameter_name becomes a copy of parameter, since no
		  // resource array supplies a label.
		  ActivityNrArray = new int[] { 17,18,29,25,28,9,4,3,10,1,2,23,24,14,15,19,16,13,11,30}; // Alle übrigen activities in activity tabelle
		  for (int i = 0; i < ActivityNrArray.length; i++){
			 
				  String query;
				  query = "UPDATE "+ DATABASE_TABLE_2 + " set "+ KEY_PARAMETER_NAME + " = "+ KEY_PARAMETER + " where " + KEY_ACTIVITY_A + " = "+ ActivityNrArray[i] +  ";";
				  database.execSQL(query);
				  Log.d("devtag", "update parametertext (OTHER): "+KEY_PARAMETER+" to "+KEY_PARAMETER);

		  }
		  
		  
		  
		  return true;
	  }
	  
	  /**
	   * Mirrors updateParameterNames on template_activity_table. Nothing converts template
	   * parameter texts to indexes first, so the index-based label updates match only template
	   * rows whose parameter already holds an index.
	   */
	  public Boolean updateTemplateParameterNames(){
		  		  

		  ContentValues args = new ContentValues();
		  args.put(KEY_PARAMETER, "1");
		  database.update("template_activity_table", args, "activity_t = 6 AND parameter = \"ON Silent\"", null);
		  args = new ContentValues();
		  args.put(KEY_PARAMETER, "2");
		  database.update("template_activity_table", args, "activity_t=6 AND parameter = \"TOGGLE Silent\"", null);

		  
		  int[] ActivityNrArray = {20,21,5,6,8,27,22,26}; // Alle values für die on off toggle activities in activity tabelle
		  for (int i = 0; i < ActivityNrArray.length; i++){
			  String[] ActivityArrayResource = resources.getStringArray(R.array.onofftoggle);
			  for (int j=0;j < ActivityArrayResource.length; j++)
			  {
				  args = new ContentValues();
				  args.put(KEY_PARAMETER_NAME_T, ActivityArrayResource[j]);
				  
				  database.update("template_activity_table", args, KEY_ACTIVITY_T + "=" + ActivityNrArray[i] +" AND " + KEY_PARAMETER + " = "+ j, null);
				  
				  Log.d("devtag", "update parametertext template (onofftoggle): "+j+" to "+ActivityArrayResource[j]);
			  }
		  }

		  ActivityNrArray = new int[] { 7 }; // Alle values für die ringer activities in activity tabelle
		  for (int i = 0; i < ActivityNrArray.length; i++){
			  String[] ActivityArrayResource = resources.getStringArray(R.array.ringerarray);
			  for (int j=0;j < ActivityArrayResource.length; j++)
			  {

				  String query;
				  query = "UPDATE "+ "template_activity_table" + " set "+ KEY_PARAMETER_NAME_T + " = \"" +ActivityArrayResource[j] + "\" where " + KEY_ACTIVITY_T + " = "+ ActivityNrArray[i] +" AND "+ KEY_PARAMETER + " = "+ j + ";";
				  database.execSQL(query);
				  Log.d("devtag", "update parametertext template (ringer): "+j+" to "+ActivityArrayResource[j]);
			  }

		  }
		  
		  ActivityNrArray = new int[] { 12 }; // Alle values für die media activities in activity tabelle
		  for (int i = 0; i < ActivityNrArray.length; i++){
			  String[] ActivityArrayResource = resources.getStringArray(R.array.mediabuttons);
			  for (int j=0;j < ActivityArrayResource.length; j++)
			  {
				  String query;
				  query = "UPDATE "+ "template_activity_table" + " set "+ KEY_PARAMETER_NAME_T + " = \"" +ActivityArrayResource[j] + "\" where " + KEY_ACTIVITY_T + " = "+ ActivityNrArray[i] +" AND "+ KEY_PARAMETER + " = "+ j + ";";
				  database.execSQL(query);
				  Log.d("devtag", "update parametertext template (media): "+j+" to "+ActivityArrayResource[j]);
			  }

		  }
		  
		  ActivityNrArray = new int[] { 17,18,29,25,28,9,4,3,10,1,2,23,24,14,15,19,16,13,11,30}; // Alle übrigen activities in activity tabelle
		  for (int i = 0; i < ActivityNrArray.length; i++){
			 
				  String query;
				  query = "UPDATE "+ "template_activity_table" + " set "+ KEY_PARAMETER_NAME_T + " = "+ KEY_PARAMETER + " where " + KEY_ACTIVITY_T + " = "+ ActivityNrArray[i] +  ";";
				  database.execSQL(query);
				  Log.d("devtag", "update parametertext template (OTHER): "+KEY_PARAMETER_NAME_T+" to "+KEY_PARAMETER);

		  }
		  
		  
		  
		  return true;
	  }
	  /**
	   * Replaces each stored parameter text of activity_table with its position in the matching
	   * resource array; for example, a row of activity 20 holding onofftoggle[1] becomes "1".
	   * Texts found in no array are left unchanged.
	   */
	  public void updateParameterValues(){
		  String query;
		  String[] ActivityArrayResource;
		  
		  ActivityArrayResource = resources.getStringArray(R.array.onofftoggle);
		  int[] OnOffBtnActivityArray = {20,21,5,6,8,27,22,26}; // Alle values für die on off toggle activities in activity tabelle
		  for (int i = 0; i < OnOffBtnActivityArray.length; i++ ){
			  
			  for (int x=0;x < ActivityArrayResource.length; x++){
				  query = "UPDATE "+ "activity_table" + " set "+ KEY_PARAMETER + " = " +x + " where " + KEY_ACTIVITY_A + " = "+ OnOffBtnActivityArray[i] +" AND "+ KEY_PARAMETER + " = \""+ ActivityArrayResource[x] +"\";";
				  database.execSQL(query);
				  Log.d("devtag", "update parametertext (onofftoggle): "+x+" to "+ActivityArrayResource[x]);
			  } 
		  }
		  ActivityArrayResource = resources.getStringArray(R.array.ringerarray);
		  int[] RingerModeActivityArray = {7}; // Alle values für die ringer activities in activity tabelle
		  for (int i = 0; i < RingerModeActivityArray.length; i++ ){
			  
			  for (int x=0;x < ActivityArrayResource.length; x++){
				  query = "UPDATE "+ "activity_table" + " set "+ KEY_PARAMETER + " = " +x + " where " + KEY_ACTIVITY_A + " = "+ RingerModeActivityArray[i] +" AND "+ KEY_PARAMETER + " = \""+ ActivityArrayResource[x] +"\";";
				  database.execSQL(query);
				  Log.d("devtag", "update parametertext (ringer): "+x+" to "+ActivityArrayResource[x]);
			  } 
		  }
		  
		  ActivityArrayResource = resources.getStringArray(R.array.mediabuttons);
		  int[] MediaActivityArray = {12}; // Alle values für die media activities in activity tabelle
		  for (int i = 0; i < MediaActivityArray.length; i++ ){
			  
			  for (int x=0;x < ActivityArrayResource.length; x++){
				  query = "UPDATE "+ "activity_table" + " set "+ KEY_PARAMETER + " = " +x + " where " + KEY_ACTIVITY_A + " = "+ MediaActivityArray[i] +" AND "+ KEY_PARAMETER + " = \""+ ActivityArrayResource[x] +"\";";
				  database.execSQL(query);
				  Log.d("devtag", "update parametertext (media): "+x+" to "+ActivityArrayResource[x]);
			  } 
		  }
		 
	  }
	  
	  /**
	   * NrOfCycles is the caller's current count and is written back minus one; for example, a tag
	   * with 3 cycles removing cycle 2 ends with nr_of_cycles 2 and its cycle-2 activities
	   * deleted. Higher cycles keep their numbers. Activities are deleted only when a stats row
	   * for the tag was updated, and false means none existed.
	   */
	  public boolean removeCycle(int activity_cycle, Long tagRowId,int NrOfCycles){
		  boolean upd = false;
		  boolean del = false;
		  ContentValues args = new ContentValues();
		  args.put(KEY_NR_OF_CYCLES, NrOfCycles-1);
		  upd = database.update(TAG_STATS_TABLE, args, KEY_STATS_ROWID_T +" = "+ tagRowId, null) > 0 ;
		  if (upd == true){
			  del = database.delete(DATABASE_TABLE_2, KEY_ROWID_T + "=" + tagRowId + " AND "+ KEY_ACTIVITY_CYCLE + " = " + activity_cycle, null) >= 0;
		  }
		  
		  if (upd == true && del == true)  
		  {
			  return true;
		  }
		  else
		  {
			  
			  return false;
		  }
		  
	  }
	  /**
	   * Writes the caller's count plus one rather than incrementing in SQL; false when the tag has
	   * no stats row.
	   */
	  public boolean incrementCycles(Long tagRowId,int NrOfCycles){
		  ContentValues args = new ContentValues();
		  args.put(KEY_NR_OF_CYCLES, NrOfCycles+1);
		  return database.update(TAG_STATS_TABLE, args, KEY_STATS_ROWID_T +" = "+ tagRowId, null) > 0 ;
		  
	  }
	  
	  
	  /**
	   * Adds one stats row per tag, with created set to the current local time and every other
	   * column at its default; it does not check for existing rows, so each run adds another row
	   * per tag.
	   */
	  public void initTagStats()
	  {
		  
		  
		    
		  Calendar c = Calendar.getInstance(); 
		  long CurrentTime_long = c.getTimeInMillis();
		  // This local-time text replaces the CURRENT_TIMESTAMP default of created, which SQLite
		  // would fill in UTC.
		  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		  Date resultdate = new Date(CurrentTime_long);
		  String timestamp = sdf.format(resultdate);
		  
		  
		  String[] fromcolumn  = {KEY_ROWID};
		  Cursor cursor = database.query(TAG_TABLE , fromcolumn, null, null, null, null, null);
		  // On an empty tag_table nothing is inserted, but the cursor is still closed below.
		  if(cursor !=null && cursor.getCount() > 0){
			 cursor.moveToFirst();
			 for (int i = 0; i <cursor.getCount(); i++){
				String t_id = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ROWID));
				ContentValues contentValues = new ContentValues();
				contentValues.put(KEY_STATS_CREATED, timestamp);
				contentValues.put(KEY_STATS_ROWID_T, t_id);
				database.insert(TAG_STATS_TABLE, null, contentValues);
				cursor.moveToNext();
			 }
		  }
		  cursor.close();
	  }
	    
	  
	  /**
	   * Returns the new _id or -1; a_value_en, a_value_default and sort stay null.
	   */
	  public long insertAValue(int A_Value_NR, String A_Value_Current) 
	  {
	    ContentValues initialValues = new ContentValues();
	    initialValues.put(KEY_A_VALUE_NR, A_Value_NR);
	    initialValues.put(KEY_A_VALUE_CURRENT, A_Value_Current);
	    return database.insert(DATABASE_TABLE_4, null, initialValues);
	  }
	  
	  /**
	   * Sets last_scan to the current local time; created takes the CURRENT_TIMESTAMP default,
	   * which SQLite fills in UTC, and the counters take their defaults of 1.
	   */
	  public long insertTagStats(long StatsRowIdT) 
	  {
	    Calendar c = Calendar.getInstance(); 
	    long CurrentTime_long = c.getTimeInMillis();
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	    Date resultdate = new Date(CurrentTime_long);
	    String timestamp = sdf.format(resultdate);
	    ContentValues initialValues = new ContentValues();
	    initialValues.put(KEY_STATS_LAST_SCAN, timestamp);
	    initialValues.put(KEY_STATS_ROWID_T, StatsRowIdT);
	    return database.insert(TAG_STATS_TABLE, null, initialValues);
	  }
	
	/**
	 * StatsRowId is matched against s_rowid_t, the tag's _id, so it updates every stats row of
	 * that tag; last_scan is set to now and the cycle and scan values are stored as given.
	 */
	public boolean updateTagStats(long StatsRowId,int curr_cycle,int next_cycle,int NumberOfScans) 
	  {
	    Calendar c = Calendar.getInstance(); 
	    long CurrentTime_long = c.getTimeInMillis();
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	    Date resultdate = new Date(CurrentTime_long);
	    String timestamp = sdf.format(resultdate);
	    ContentValues args = new ContentValues();
	   
	    args.put(KEY_STATS_CURR_CYCLE, curr_cycle);
	    args.put(KEY_STATS_NEXT_CYCLE, next_cycle);
	    args.put(KEY_STATS_LAST_SCAN, timestamp);
	    args.put(KEY_STATS_NUMBER_OF_SCANS, NumberOfScans);

	    return database.update(TAG_STATS_TABLE, args, 
	                     KEY_STATS_ROWID_T + "=" + StatsRowId, null) > 0;
	  }

	/**
	 * Sets next_cycle to 1 on every stats row; false only when the table has no rows.
	 */
	public boolean resetNextCycle() 
	{
		ContentValues args = new ContentValues();
		args.put(KEY_STATS_NEXT_CYCLE, 1);

		    
		return database.update(TAG_STATS_TABLE, args, null, null) > 0;
	}
	/**
	 * Same reset for the stats rows of a single tag; false when the tag has none.
	 */
	public boolean resetNextCycleForTag(long TagRowId) 
	{
		ContentValues args = new ContentValues();
		args.put(KEY_STATS_NEXT_CYCLE, 1);

		    
		return database.update(TAG_STATS_TABLE, args, KEY_STATS_ROWID_T + "=" + TagRowId, null) > 0;
	}
	
}
