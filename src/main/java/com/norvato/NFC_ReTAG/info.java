/*
 * Activity that lists the activity entries of one tag cycle from the content provider. onCreate
 * loads the string arrays, the database adapter and the ListView. onResume reads ROWID, mCycle_ID
 * and mTitle from the launching intent's extras, queries TagDB_Provider under that cycle and row,
 * binds the cursor through TagFieldAdapter and starts a DispatchRunnable thread. onNewIntent swaps
 * in the new intent and notifies observers of the current URI. getTagTitle turns a cycle-prefixed
 * id into a readable title.
 */
package com.norvato.NFC_ReTAG;

import app.dispatch.DispatchRunnable;

import app.listeners.TagFieldAdapter;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

public class info extends FragmentActivity { 
    public static final int DEFAULT_ID = 0;
	public String[] titles;
	public String[] typeNames;	
	public String[] valueNames;	
	public String[] subtitles;
	public String[] hints;
	public String[] categories;	
	public String[] labels;
	public String[] units;	
	public String[] sizes;	
    public final int[] codes = {20, 21, 5, 6, 8, 27, 22, 26, 41, 46, 47};
	public PackageManager packageManager;	
	public ListView  view; 	
	public Cursor cursor;	
	public TAGDBAdapter dbAdapter;
	public Thread finishThread;
	public Uri tagUri;

	    @Override
	    public final void onResume() {
	        super.onResume();
		    dbAdapter.openDatabase();	    	
		    Bundle extras = getIntent().getExtras();  
		    // Without extras nothing is queried or bound and no thread starts; missing int keys
		    // read as 0.
		    if(extras!=null)
		    {
		    	int rowid = extras.getInt("ROWID");
		    	int cycleid = extras.getInt("mCycle_ID");
		    	setTitle("NFC ReTAG: "+extras.getString("mTitle")+" ("+cycleid+")");
		    	// The URI nests the row under the cycle: cycle 3 and row 7 give
		    	// activityTableUri/3/7.
		    	tagUri =  Uri.withAppendedPath(
		    				Uri.withAppendedPath(TagDB_Provider.activityTableUri, String.valueOf(cycleid)), String.valueOf(rowid));

		    	// The third column is built in SQL: activity_a "A" with parameter "B" gives "A#B".
		    	String[] projection = {
		    			"_id",
		    			"activity_a",
		    			"activity_a||'#'|| parameter AS activityandparameter",
		    	};

		    	cursor = getBaseContext().getContentResolver().query(
		    			tagUri,	//the URI of data to retrieve along with the appended value
		    			projection,	//the columns to return
		    			null,		//the selection (WHERE)
		        		null,				//the selection arguments	
		    			null		//the sort order
		    			);
		    	
		    	// These columns pair with toItems by index: activity_a fills activity_title, and
		    	// the joined column fills item_parameter.
		    	String[] fromColumns = {
		    			"activity_a", 
		    			"activityandparameter",
		    			};	//which DB columns to map from	    	
		           		
		    	int[] toItems = {R.id.activity_title,R.id.item_parameter};		//which view items will show the column
		   	

		        TagFieldAdapter adapter = new TagFieldAdapter(
		           	this,
		        	getApplicationContext(),
		            cursor, 
		        	fromColumns,
		        	toItems
		        	);
		        
		        // Bind to our new adapter
		        view.setAdapter(adapter);

		        // A new thread named Tag_finish starts on every resume that has extras, after the
		        // list is bound.
		        DispatchRunnable finishRunnable = new DispatchRunnable(14, this);
		        finishThread = new Thread(finishRunnable);
		        finishThread.setName("Tag_finish");
		        finishThread.start();
		    }
	    
			
	    }// end onResume	    
	       	   	
	       	
	       	@Override
	       	public final void onCreate(Bundle savedInstanceState) { 

	       	    super.onCreate(savedInstanceState); 

		        dbAdapter = new TAGDBAdapter(this);
	        	dbAdapter.openDatabase();
		    	titles =getResources().getStringArray(R.array.basic_tag_titles);// xml array
		    	typeNames =getResources().getStringArray(R.array.tagOperation_action_descriptions);// translated names of type
		    	valueNames =getResources().getStringArray(R.array.tagOperation_action_results);
		    	subtitles =getResources().getStringArray(R.array.basic_tag_subtitles);
		    	hints =getResources().getStringArray(R.array.basic_tag_hints);
		    	categories =getResources().getStringArray(R.array.basic_tag_categories);

		    	labels =getResources().getStringArray(R.array.basic_tag_labels);
		    	units =getResources().getStringArray(R.array.basic_tag_units);

		    	sizes =getResources().getStringArray(R.array.basic_tag_sizes);

		        setContentView(R.layout.activityfieldlistview); 	
	            packageManager = getBaseContext().getPackageManager();            
	            view = (ListView) findViewById(android.R.id.list);

	    }              
      
	       @Override
		    public final void onDestroy() {
	    	// make sure to do this in the onDestroy() to avoid leaks
		        super.onDestroy();
		        // cursor is only assigned in onResume when extras exist, hence the null check.
		        if (cursor != null) cursor.close();
	            dbAdapter.closeDatabase();
		    }  
	    
		    @Override
		    public final void onNewIntent(Intent intent) {
		        super.onNewIntent(intent);
		        // onResume reads its extras from the intent that getIntent returns
		        setIntent(intent);
				// Observers of tagUri are told to reload; tagUri is the URI built by the last
				// onResume that had extras.
				getBaseContext().getContentResolver().notifyChange(tagUri, null);

		    }
		    
	    // attrib holds a three character cycle prefix followed by the tag id
	    public final String getTagTitle(String attrib){
	    	
	    	 	try {
	    	 		// The first three characters are the cycle prefix, and "-99" stands for the
	    	 		// default cycle, which returns its localised name.
	    	 		String cyclePrefix = attrib.substring(0, 3);
		    	 	if("-99".equals(cyclePrefix)){
	    	        	attrib = getString(R.string.defaultcycleoption_name);
	 		    	} else {
	  	    		// Otherwise the rest is the tag id. For example, "00512" gives prefix "005"
	  	    		// and id "12", producing "<title> C:005" when the provider finds the tag, or
	  	    		// "N/A C:005" for an empty or null cursor.
	  	    		String tagId = attrib.substring(3);
 	     	 		Uri StartingUri = Uri.withAppendedPath(TagDB_Provider.smallTagUri, tagId);

	    	 			String[] mProjection ={ "title" , "a._id"};
	
	    	 	         Cursor mCursor = getBaseContext().getContentResolver().query(
			    	 			StartingUri,
			    	 			mProjection, 
								null, 
								null,
			    	 			null);
	
	    	 	         String title;
	    	 	        if (mCursor != null && mCursor.getCount() > 0) {
	    	 	        	mCursor.moveToFirst(); 
	    	        	 	title =mCursor.getString(mCursor.getColumnIndexOrThrow("title"));
	    	        	   } else {
	    	        		title = "N/A";
	    	        	   }
	    	 	        if (mCursor != null) mCursor.close();
	    	 	        attrib = title+" C:"+ cyclePrefix;
 	    	 		}
	    	 	}
	    	 	catch(IllegalArgumentException e){
	    	 		// getColumnIndexOrThrow raises IllegalArgumentException when no title column
	    	 		// exists; the exception is printed and attrib is returned unchanged.
	    	 		e.printStackTrace();
 	    	 	}
	
	    	      return  attrib;
	    }
	    
	}// end class
