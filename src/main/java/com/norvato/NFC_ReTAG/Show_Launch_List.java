/*
 * Shows a list built by a background loader and records the user's choice as an activity row or a
 * template activity row. Row ids, the cycle, the template flag and the launch type come from
 * intent extras, which override any values restored from saved state. Each resume cancels loader
 * 1, gives it a fresh task and covers the screen with a progress dialog. `onLoadFinished` then
 * installs the loader's adapter and copies its label and package-name lists into static fields.
 * Clicks go to `ListItemClickListener` in mode 2, and `saveActivity` writes the row and finishes
 * with `RESULT_OK`.
 */
package com.norvato.NFC_ReTAG;

import app.listeners.LaunchListAdapter;
import app.listeners.LaunchListLoader;
import app.listeners.ListItemClickListener;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;


import java.util.ArrayList;

import callbacks.CursorLoaderCallbacks;

import loader.AsyncDataLoader;
import x.AsyncLoaderListener;

public class Show_Launch_List extends FragmentActivity implements CursorLoaderCallbacks
{
		//widget IDs and arrays
		public static LayoutInflater inflater;
				
		public ListView listView;
		
		//DB
		public TAGDBAdapter dbAdapter;
		
		//Save Widget
		public Long rowId, activityRowId;
		/**
		 * Static, so it is shared by every instance of this screen; `onCreate` sets it from saved
		 * state and then again from the extras.
		 */
		public static int activityCycle;
		public int launchType;
		public AlertDialog dialog;
		public static String activityName;
		
		/**
		 * Replaced in `onLoadFinished` by the adapter's own lists, so entries line up with the
		 * adapter's rows only after a load has finished.
		 */
		public static ArrayList<String> packageNames;
		public static ArrayList<String> appLabels;
		
		public static ArrayAdapter listAdapter;
		public ProgressDialog progressDialog;
		
		public String value;
		public String unit;
		public Boolean isTemplate;
		
@Override
public final void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	setContentView(R.layout.launch_list);
	
	inflater = LayoutInflater.from(this);
	
	//widget list
	activityName = "9";
	
	//Initialize the listView and for clicks
	listView = (ListView) findViewById(android.R.id.list);
	
	//resume activity
	if (savedInstanceState != null) {
	     // The casts need the keys written in `onSaveInstanceState`; `activityCycle` is unboxed
	     // from an `Integer`.
	     rowId  = (Long) savedInstanceState.getSerializable("_id");
	     activityRowId  = (Long) savedInstanceState.getSerializable("activity_row_id");
	     activityCycle  = (Integer) savedInstanceState.getSerializable("activity_cycle");
	}
	
	isTemplate = false;
	
	// init data variables
    Bundle extras = getIntent().getExtras();
    // When extras exist they win over the restored values; `Bundle.getLong` and `getInt` give 0
    // for an absent key.
    if (extras != null)
    {
        rowId = extras.getLong("ROWID");
        activityRowId = extras.getLong("ROWIDA");
        activityCycle = extras.getInt("mCycle_ID");
        isTemplate = extras.getBoolean("TEMPLATE");
        launchType = extras.getInt("ACTIVITY_NR");
    }
    
  //initialize Arrays
    appLabels = new ArrayList();
    packageNames =  new ArrayList();
  
  	//initialize DB Adapter
    dbAdapter = new TAGDBAdapter(this);
    // Opened again in `onResume` and closed in `onDestroy`.
    dbAdapter.openDatabase();
    
	
	//home button
	getActionBar().setDisplayHomeAsUpEnabled(true);
}

@Override
public final void onConfigurationChanged(Configuration newConfig) 
 {  
    	super.onConfigurationChanged( newConfig );  
 
	 try {    
		 this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);   
	 	} catch( Exception e) {   
	 		} 
 }


	@Override
	public final void onResume() {
		super.onResume();
		dbAdapter.openDatabase();
		
		// restart the list load with a fresh task
		AsyncDataLoader loader = (AsyncDataLoader) LoaderManager.getInstance(this).initLoader(1, null, this);
		loader.cancelLoad();
		loader.loadTask = new AsyncLoaderListener(loader);
		loader.executePendingTask();
		 
		// Dismissed when the load finishes, or in `onStop` or `onDestroy` if the screen goes away
		// first.
		progressDialog = ProgressDialog.show(Show_Launch_List.this, getString(R.string.loading_apps), getString(R.string.please_wait));
		
		// The list stays empty until `onLoadFinished` sets the new adapter.
		listView.setAdapter(null);

		listView.setOnItemClickListener(new ListItemClickListener(this, 2));
	}

public final void saveActivity()
{
	// An `activityRowId` of -1 means a new row, so it inserts; any other id updates that row.
	// `isTemplate` chooses the template table. For example, -1 with `isTemplate` false calls
	// `insertActivity(activityName, rowId, unit, value, activityCycle)`.
	if (activityRowId == -1)
	{	if (isTemplate==false)
		{	dbAdapter.insertActivity(activityName, rowId, unit, value, activityCycle);
		}
		else
		{	dbAdapter.insertTemplateActivity(rowId, activityName, unit, value);
		}
	}
	else
	{	if (isTemplate==false)
		{	dbAdapter.updateActivity(activityRowId, rowId, activityName, unit, value);
		}
		else
		{	dbAdapter.updateTemplateActivity(activityRowId, rowId, activityName, unit, value); 
		}
	}
	this.setResult(RESULT_OK);
	finish();
}

@Override
public final void onStop( )
{	if(progressDialog!= null &&progressDialog.isShowing())
	{	progressDialog.dismiss();}
	// Both dialogs are dismissed so no dialog window outlives the activity's visible state.
	if (dialog != null)
	{
		dialog.dismiss();
	}
	super.onStop();
}

@Override
public final void onDestroy()
{	super.onDestroy();
	
	dbAdapter.closeDatabase(); 
	listView.setAdapter(null);
	// The static inflater is cleared only if it still belongs to this instance, so one set by a
	// newer instance is kept.
	if (inflater != null && inflater.getContext() == this) inflater = null;
	
	// Close any open dialog
    if (progressDialog != null && progressDialog.isShowing()) {
    	progressDialog.dismiss();
    }

}

@Override
public final boolean onMenuItemSelected(final int featureId, final MenuItem item) 
{
	switch (item.getItemId()) 
    {
         // The action-bar up button, enabled in `onCreate`, just closes the screen.
         case android.R.id.home:
	         finish();
	         return true;
  	 }

	 return super.onMenuItemSelected(featureId, item);
}

@Override
public final AsyncDataLoader onCreateLoader(int id, Bundle args)
{
	// The application context is passed, so the loader does not hold on to this activity.
	return new LaunchListLoader(getApplicationContext());
}

@Override
public final void onLoadFinished(AsyncDataLoader loader, Object adapter)
{
	// The load's adapter and its lists become the screen's here, on the main thread.
	progressDialog.dismiss();
	// `data` must be a `LaunchListAdapter`; its lists become the screen's static lists.
	listAdapter = (LaunchListAdapter) adapter;
	appLabels = ((LaunchListAdapter) adapter).labels;
	packageNames = ((LaunchListAdapter) adapter).packageNames;
	
	listView.setAdapter(listAdapter);
	
	//notify adapter
	listAdapter.notifyDataSetChanged();
}

@Override
public final void onLoaderReset(AsyncDataLoader loader) {
    // A reset can come before any load has finished, when `listAdapter` is still null.
    if (listAdapter != null) {
    	listAdapter.clear();
    	listAdapter.notifyDataSetChanged();
    }
}

/**
 * Only these three values are kept across recreation; they are read back in `onCreate` under the
 * same keys.
 */
@Override
public final void onSaveInstanceState(Bundle savedInstanceState) {
	//save data
	savedInstanceState.putSerializable("_id", rowId);
	savedInstanceState.putSerializable("activity_row_id", activityRowId);
	savedInstanceState.putSerializable("activity_cycle", activityCycle);
    super.onSaveInstanceState(savedInstanceState);
}
}
