/*
 * Shows log entries from the provider's log table in a list whose rows have four fields:
 * timestamp, title, cycle and uid. Loader 1 is started in `onCreate` and restarted on every
 * resume. Its cursor is swapped into a `TagFieldAdapter`, and the empty view is shown only when
 * the cursor has no rows. Options-menu selections are passed to `ReTag_Alerts`, row clicks do
 * nothing, and every configuration change requests portrait orientation.
 */
package com.norvato.NFC_ReTAG;

import app.listeners.NoOpItemClickListener;
import app.listeners.TagFieldAdapter;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;


import callbacks.CursorLoaderCallbacks;

import loader.AsyncDataLoader;
import loader.TagCursorLoader;

public class Show_Log extends FragmentActivity implements CursorLoaderCallbacks{

	public static final int LOG_LOADER_ID = 0;
	
	public ListView listView;
	
	public TagFieldAdapter logAdapter;
	
	public ReTag_Alerts alerts;
	

    /** Called when the activity is first created. */
     @Override
     public final void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.show_log);
          alerts = new ReTag_Alerts(0);
          // Initialize the listView and for clicks
          listView = (ListView) findViewById(android.R.id.list);     
          // Rows are display only; clicks go to a listener that ignores them.
          listView.setOnItemClickListener(new NoOpItemClickListener());
          
          //home button
          getActionBar().setDisplayHomeAsUpEnabled(true);
          getActionBar().setDisplayShowTitleEnabled(false);
          
          LoaderManager.getInstance(this).initLoader(1, null, this);
          
          // Columns and view ids pair up by position, so `log_timestamp` fills
          // `R.id.log_timestamp`, `title` fills `R.id.log_title`, and so on; both arrays must keep
          // the same length and order.
          String[] columns = { "log_timestamp", "title", "log_cycle",
        		  "uid" };
          int[] viewIds = {  R.id.log_timestamp, R.id.log_title, R.id.log_cycle, R.id.log_uid };
          logAdapter = new TagFieldAdapter(
                  this,                				// The application's Context object
                  this,                				// The application's Context object
                  columns,       		// A string array of column names in the cursor
                  viewIds         			// An integer array of view IDs in the row layout
          );
          listView.setAdapter(logAdapter);
     }

 	@Override
 	public final void onResume() 
 	{
 		super.onResume();
 		// Restart the loader thread
        LoaderManager.getInstance(this).restartLoader(1, null, this);
 	}
    
 	@Override
 	public final void onConfigurationChanged(final Configuration newConfig) {  
 	 	super.onConfigurationChanged( newConfig );  
 	 
 		 try {    
 			 // Each configuration change requests portrait orientation again; any exception from
 			 // that request is ignored.
 			 this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);   
 		 	} catch( Exception e) {   
 		 		} 
	}
 	
 	@Override
 	public final boolean onCreateOptionsMenu(final Menu menu) {
 		getMenuInflater().inflate(R.menu.show_log_menu, menu);
 		return true;
 	}

 	@Override
 	public final boolean onMenuItemSelected(final int featureId, final MenuItem item) 
 	{
 		// The menu action is handled by the shared alerts helper before the default handling runs.
 		alerts.handleMenuItem(this, item);
 		return super.onMenuItemSelected(featureId, item);
 	}
     
 	//Loaders from here on
 	@Override
 	public final AsyncDataLoader onCreateLoader(int loaderID, Bundle args) 
 	{
 		AsyncDataLoader loader = null;
 		switch (loaderID)
 		{	case 1:
		 		Uri logsUri = Uri.withAppendedPath(TagDB_Provider.logTableUri, "");
		 		
		 		// The id column is requested with its `b.` qualifier, while the display columns
		 		// are named plainly.
		 		String[] logColumns = { "b._id", "log_timestamp", 
		 								"title", "log_cycle", "uid"};
		 		loader = new TagCursorLoader( 
		           		this.getBaseContext(),
	            		logsUri,	
	            		logColumns);
		 		
		 		break;
	}
		return loader;
 	}

     @Override
     public final void onLoadFinished(AsyncDataLoader loader, Object data) {
     switch (loader.getId())
 	 {
 		case 1: // There's not a lot of data in the log memory so just no filter
 								logAdapter.swapCursor((Cursor) data);	
 								// No rows: the empty view is attached and the method returns
 								// early. Otherwise control falls through to clear the empty view.
 								if(logAdapter.getCount() == 0) {
 									listView.setEmptyView(this.findViewById(android.R.id.empty));
 									return;
 								}
 			          		break;
 	}
 	listView.setEmptyView(null);
     }

     @Override
     public final void onLoaderReset(AsyncDataLoader loader) {
    
     switch (loader.getId())
 	 {
 		case 1: 
 				// Dropping the cursor stops the adapter from reading a cursor the loader is about
 				// to release.
 				logAdapter.swapCursor(null);
 			break;
 	}
     }

     
}
