package com.norvato.NFC_ReTAG;

import app.listeners.ListItemClickListener;
import app.listeners.TemplateButtonListener;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;


import adapters.TagCursorAdapter;

import callbacks.CursorLoaderCallbacks;

import loader.AsyncDataLoader;
import loader.TagCursorLoader;

/**
 * Lists saved templates through loader ID 5. Tapping a row goes to ListItemClickListener, and a
 * long press offers edit or delete.
 */
@SuppressWarnings("deprecation")
public class ShowTemplate extends FragmentActivity implements CursorLoaderCallbacks
{

    public Button addButton, secondButton;
  
    public ReTag_Alerts alerts;


    //DB
    public TAGDBAdapter dbAdapter;
    public TagCursorAdapter cursorAdapter;
    
    public ListView listView;
    
  //check version of ReTag
    public static String packageName;
    
    
/** Called when the activity is first created. */
    @Override
    public final void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_template);
        alerts = new ReTag_Alerts(0);
        
        //set title
        setTitle(R.string.template);
          
        // Initialize the listView and for clicks
        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(new ListItemClickListener(this, 1));
        
        // Initialize button
        addButton = (Button) findViewById(R.id.template_add_button);
        addButton.setBackgroundResource(R.drawable.button_background);
        addButton.setText(R.string.button_template);

          
        //Initialize second Button
        secondButton = (Button) findViewById(R.id.template_back_button);
        
 
        dbAdapter = new TAGDBAdapter(this);
        // The database is opened here and again in onStart and onResume, and closed only in
        // onDestroy.
        dbAdapter.openDatabase();
        
        //check version of ReTag
        packageName = getPackageName();
        
        // This must run before onResume restarts the loader, because it creates cursorAdapter,
        // which onLoadFinished swaps the cursor into.
        loadTemplateList();

        addButton.setOnClickListener(new TemplateButtonListener(this, 0));
        secondButton.setOnClickListener(new TemplateButtonListener(this, 1));
        // Without this registration a long press never reaches onCreateContextMenu.
        registerForContextMenu(listView);   
            	   
        getActionBar().setDisplayHomeAsUpEnabled(true); 
        
        //home button
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
    }
    
    @Override
    public final void onConfigurationChanged(Configuration newConfig) 
    {  
    	super.onConfigurationChanged( newConfig );  
 
	 // Every configuration change forces portrait again. A rejected request is ignored so it
	 // cannot crash the activity.
	 try {    
		 this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);   
	 	} catch( Exception e) {   
	 		} 
	}

    @Override public final void onResume() 
    {	
        super.onResume();

        dbAdapter.openDatabase();
        // Restarting drops the previous result, so templates changed in TemplateEdit show when the
        // activity comes back.
        LoaderManager.getInstance(this).restartLoader(5, null, this);
    }
    
    @Override
    public final void onStart() 
    {
    	super.onStart();
        dbAdapter.openDatabase();
        
    }
    
    
  //populate the menu when it is created from xml file
    @Override 
    public final boolean onCreateOptionsMenu(Menu menu) 
    {	if (packageName.equals("com.norvato.NFC_ReTAG_PRO"))
    	{
    		// The PRO package gets its own menu resource; every other package name gets the second
    		// one.
            getMenuInflater().inflate(R.menu.main_menu_pro, menu);
            
    	}
    	else
    	{
            getMenuInflater().inflate(R.menu.main_menu, menu);
           
    	}
        return true;
    } 
     
  //select item from menu
 	@Override
 	public final boolean onMenuItemSelected(final int featureId, final MenuItem item) 
 	{
 		// alerts handles the item first, and the result of super is still what gets returned.
 		alerts.handleMenuItem(this, item);
 		return super.onMenuItemSelected(featureId, item);
 	}
  	
  	 //Creating the context menu
     @Override
     public final void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) 
     {
         super.onCreateContextMenu(menu, view, menuInfo);
     	 // Item IDs 2 and 3 must match the cases in onContextItemSelected.
     	 menu.add(0, 2, 0, R.string.menu_edit);
          menu.add(0, 3, 0, R.string.menu_delete); 
          
     }

     @Override
     public final boolean onContextItemSelected(final MenuItem item) 
     {
     	 AdapterView.AdapterContextMenuInfo info;
    	 Intent editIntent;

         switch (item.getItemId())
       {
	         case 2:// edit template
	        	 info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	        	 editIntent = new Intent(this, TemplateEdit.class);
	        	 // info.id is the row's _id taken from the cursor, passed on as the "_id" extra.
	        	 editIntent.putExtra("_id", info.id);
	             startActivityForResult(editIntent,1);
           	
	            return true;      
	           
	        case 3:// delete template together with its activities
	        	info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	        	long id = info.id;
	        	try {
	        		// The template's activities are deleted before the template row. A failure
	        		// here is only logged, so the template row is still deleted.
	        		dbAdapter.database.delete("template_activity_table", "template_id=" + id, null);
	        	} catch (Exception e) {
	        		Log.d("ReTAGDBAdapter", e.getMessage(), e);
	        	}
	        	dbAdapter.database.delete("template_table", "_id=" + id, null);
	            // Observers of templateTableUri are told the table changed.
	            getContentResolver().notifyChange(TagDB_Provider.templateTableUri, null);
	            
	            LoaderManager.getInstance(this).restartLoader(5, null, this);
	            // This builds a fresh adapter with no cursor. It stays empty until the restarted
	            // loader delivers.
	            loadTemplateList();
	        	return true;
	      default:
	        return super.onContextItemSelected(item);
     	}
    }
     
@Override
public final void onDestroy() 
{
    super.onDestroy();
    dbAdapter.closeDatabase();
}



public final void loadTemplateList()
{	  
	// initLoader keeps an existing loader with ID 5 instead of starting over.
	LoaderManager.getInstance(this).initLoader(5, null, this);
	
    // Defines a list of columns to retrieve from the Cursor and load into an output row
   String[] columns = {"template_name", "_id"};
   
   // Defines a list of View IDs that will receive the Cursor columns for each row
   int[] viewIds = {R.id.template_name_text, R.id.template_id_text};
   
   // The adapter starts with a null cursor. Columns map to views in order: template_name to the
   // first view, _id to the second.
   cursorAdapter = new TagCursorAdapter(
           this,                					// The application's Context object
           R.layout.template_row,        	// A layout in XML for one row in the ListView
           null,                				// The result from the query
           columns,       			// A string array of column names in the cursor
           viewIds,         			// An integer array of view IDs in the row layout
           2                      				// Flags
   );
   
   // Sets the adapter for the ListView
   listView.setAdapter(cursorAdapter);
   
   

}

@Override
public final AsyncDataLoader onCreateLoader(int loaderID, Bundle args) 
{
	  // Any loader ID other than 5 gets null.
	  AsyncDataLoader loader = null;
	  switch (loaderID)
	  {	case 5:
		  		  Uri templatesUri = TagDB_Provider.templateTableUri;
				  Log.d("safa", templatesUri.toString());
				  String[] templateColumns = { "template_name", "_id" };
				  loader = new TagCursorLoader( 
	            		this.getBaseContext(),
	            		templatesUri,	
	            		templateColumns);
				  	  break;
		default:  
	  }
		
	return loader;
}

@Override
public final void onLoadFinished(AsyncDataLoader loader, Object data) {
   switch (loader.getId())
	 {
		case 5: // There's not a lot of data in the template memory so just no filter
				cursorAdapter.swapCursor((Cursor) data);	
	              // The empty view is set only when there are no rows. The return skips the reset
	              // below; any other case clears the empty view.
	              if(cursorAdapter.getCount() == 0) {
					 listView.setEmptyView(this.findViewById(android.R.id.empty));
			 	   return;
			    }
		    	  break;
		default:
	 }
	 listView.setEmptyView(null);
	 
}

@Override
public final void onLoaderReset(AsyncDataLoader loader) {
   switch (loader.getId())
	 {
		case 5: 
			// Lets go of the cursor the loader is about to release.
			cursorAdapter.swapCursor(null);
		break;
			          
	 }


}




}
