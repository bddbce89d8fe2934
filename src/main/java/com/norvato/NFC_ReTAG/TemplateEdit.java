/*
 * Provides the Android screen for editing one template: it shows the template's name and id and
 * lists its template activities, which a cursor loader supplies to a list adapter. onCreate loads
 * the string-array resources, wires the views and listeners, and takes the template id first from
 * saved state and then from intent extras; a UID extra clears the id. onResume reads the name
 * through the content provider, asks for a name while it is empty, and starts loader 1, whose
 * cursor onLoadFinished swaps into the adapter. Reads go through the provider, while deletes and
 * name updates go straight to the database adapter, which onDestroy closes.
 */
package com.norvato.NFC_ReTAG;

import app.listeners.TagFieldAdapter;
import app.listeners.TemplateEditClickListener;
import app.listeners.ActionClickListener;
import app.listeners.ListItemClickListener;
import app.listeners.MultiActionClickListener;
import app.listeners.ConstantDialogListener;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;


import callbacks.CursorLoaderCallbacks;

import loader.AsyncDataLoader;
import loader.TagCursorLoader;

public class TemplateEdit extends FragmentActivity implements CursorLoaderCallbacks {
	public ListView listView;
	
	/**
	 * A null value means no template row exists yet; saveTemplateName inserts one and stores the
	 * new row id here.
	 */
	public Long templateId;
	public Long activityId;	
	public String uid;
	public String[] activityNames;
	public String[] groupNames;
	public String[] activityDescriptions;
	public String[] activityIcons;
	public String[] parameterNames;
	public String[] parameterHints;
	public String[] parameterTypes;
	public String[] parameterValues;
	public String[] spinnerValues;
	public AlertDialog dialog;
	public PackageManager packageManager;
	/**
	 * Static, so every instance of this screen shares it; it is clamped to at least 1 before being
	 * passed to the loader and to the activity list.
	 */
	public static int cycleId;
	
	public Cursor cursor;
	public TextView nameText;
	public TextView idText;
	public LinearLayout contentLayout; 
	public Button addButton;
	public Button deleteButton;
	public ImageButton iconButton;
	public final int[] menuIds = new int[] {20, 21, 5, 6, 8, 27, 22, 26, 41, 46, 47};
	public TAGDBAdapter adapter;
	public TagFieldAdapter cursorAdapter;

	
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		adapter = new TAGDBAdapter(this);       
   	 	adapter.openDatabase();

		activityNames = getResources().getStringArray(R.array.activity_names);
		activityDescriptions = getResources().getStringArray(R.array.activity_descriptions);
		groupNames = getResources().getStringArray(R.array.group_names);
		activityIcons = getResources().getStringArray(R.array.activity_icons);
		parameterNames = getResources().getStringArray(R.array.parameter_names);
		parameterHints = getResources().getStringArray(R.array.parameter_hints);
		parameterTypes = getResources().getStringArray(R.array.parameter_types);
		parameterValues = getResources().getStringArray(R.array.parameter_values);
		spinnerValues = getResources().getStringArray(R.array.spinner_values);
		packageManager=getBaseContext().getPackageManager();
		    		   
		setContentView(R.layout.template_list);
		setTitle(R.string.title_edit_template);

		listView = (ListView) findViewById(android.R.id.list);			
		listView.setOnItemClickListener(new ListItemClickListener(this,5));
		nameText = (TextView) findViewById(R.id.tag_title);
		idText = (TextView) findViewById(R.id.tag_id);
		
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		
		addButton = (Button) findViewById(R.id.add_button);
		deleteButton = (Button) findViewById(R.id.delete_button);
		iconButton = (ImageButton) findViewById(R.id.iconButton);
		
		idText.setEnabled(false);
		nameText.setEnabled(false);
		
		contentLayout.setVisibility(View.GONE);
		
		cycleId=1;
		
		
		// A saved bundle takes priority; getSerializable returns null when the key is missing,
		// which falls through to the intent extras.
		templateId = (savedInstanceState == null) ? null :
            (Long) savedInstanceState.getSerializable("_id");
		
		if(templateId == null) {
			Bundle extras = getIntent().getExtras(); 
			// Bundle.getLong returns 0 when "_id" is absent, so extras without that key give
			// templateId 0, not null.
			templateId = extras != null ? extras.getLong("_id")
									: null;
			// The UID is only looked up when no template id was restored from saved state.
			uid = (savedInstanceState == null) ? null :
		            (String) savedInstanceState.getSerializable("uid");
						
			if(uid == null) {
				Bundle extras1 = getIntent().getExtras(); 
				uid = (extras1 == null || extras1.getString("UID") == null) ? null :
					 					extras1.getString("UID");
				// template from UID		 
				if(uid != null) {
					// A UID extra overrides any "_id" extra and leaves templateId null, so saving
					// the name inserts a new template.
					templateId = null;						
				}
			}			
		}	 

		
		
		// The integer picks the action that the shared listener runs: 0 for add, 1 for icon and 2
		// for delete.
		addButton.setOnClickListener(new TemplateEditClickListener(this,0));
		iconButton.setOnClickListener(new TemplateEditClickListener(this,1));
		deleteButton.setOnClickListener(new TemplateEditClickListener(this,2));

		registerForContextMenu(listView);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);		  
	}
	
	@Override
	public final void onResume() {			
		super.onResume();
		
		  adapter.openDatabase();
		  // loadActivities restarts loader 1 only when templateId is set, so a template that has
		  // not been saved yet shows no list.
		  loadActivities();
          			
		if(templateId != null) {
		    //SETTING THE TEMPLATE_NAME 
			Uri individualNameUri = Uri.withAppendedPath(TagDB_Provider.templateTableUri,
            		String.valueOf(templateId));
            cursor = getBaseContext().getContentResolver()
                        .query(individualNameUri, new String[] { "template_name", "_id" }, 
                        		null, null, null);   
            // The name and id fields are filled only when the provider returns a row; otherwise
            // they keep their earlier text, which is empty on first start.
            if (cursor != null && cursor.getCount() > 0)
            {
            	cursor.moveToFirst();        
            	nameText.setText(cursor.getString(cursor.getColumnIndexOrThrow("template_name")));
            	idText.setText(cursor.getString(cursor.getColumnIndexOrThrow("_id"))); 
            	
			}
			if (cursor != null)
				cursor.close();
		}
		
		// Ask for Template Name when the name is empty
		if("".equals(nameText.getText().toString())) {
			// The dialog cannot be cancelled, so the user must either save a name or take the list
			// action.
			showNameDialog();
		}	
		
		if (cycleId < 1)
    		cycleId = 1;
				
		if(templateId != null) {
            Bundle args = new Bundle();			
			args.putLong("KEY_ROWID", templateId);			
			args.putInt("KEY_CID", cycleId);			
			// initLoader reuses loader 1 if it already exists, and loadActivities restarted it
			// just above with the same arguments.
			LoaderManager.getInstance(this).initLoader(1, args, this);
			
			// Create an array to specify the fields we want to display in the list
	        String[] from = new String[]{"activity_t", "activityandparameter" };
	
	        // and an array of the fields we want to bind those fields to 
	        int[] to = new int[]{R.id.activity_title, R.id.item_parameter};
	
	        // A new adapter is built on each resume and has no data until onLoadFinished swaps a
	        // cursor into it.
	        cursorAdapter = new TagFieldAdapter(this, getApplicationContext(), from, to,3);						
	
			listView.setAdapter(cursorAdapter);
		}
			
	}
    @Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		try
		{
			// Any configuration change forces portrait orientation; an exception from the request
			// is swallowed.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		}
		catch (Exception e)
		{
			
		}
	}
	
	
 	
	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 2 and 3 are the values matched in onContextItemSelected.
		menu.add(0,2,0,R.string.open);
		menu.add(0,3,0,R.string.delete);		
	}

    @Override
	public final boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			AdapterView.AdapterContextMenuInfo infoA = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		    // info.id is the row id of the pressed list item, which is the "_id" column of the
		    // loader's template_activity cursor.
		    Long  templateActivityId = infoA.id;		    
		    activityId=templateActivityId;		    
		    openActivityList(templateId, activityId);		    		    
		    return true;
		case 3:			
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		    long  tActivityId = info.id;
		    // The row is deleted directly in the database, then loadActivities restarts the loader
		    // so the list reloads without it.
		    adapter.database.delete("template_activity_table", "_id=" + tActivityId, null);	    
		    activityId=null;
		    loadActivities();
			return true;
		}
		return super.onContextItemSelected(item);
	}
		
	@Override
    public final void onDestroy() {
    	super.onDestroy();
		
    	adapter.closeDatabase();
    	
    	if (cursor != null)
            cursor.close();
   } 
	
	@Override
    public final boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu stays empty while the
		// action bar still shows Up.
		return true;
}	
	
	
	@Override
	public final boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
	    case android.R.id.home:
	            // Up button pushed
					                
				Intent intent = new Intent(this, ShowTemplate.class);
				// CLEAR_TOP brings an existing ShowTemplate back to the front and finishes the
				// screens above it, this one included.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
	        
	        return true;
	
	    }
		
		return super.onMenuItemSelected(featureId, item);
	}
    
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		// The name is saved first so that a new template gets its row id before the id is written
		// to the bundle. For example, name "Home" with templateId null inserts a row, the insert
		// returns 7, and "_id" is stored as 7.
		saveTemplateName();		
		outState.putSerializable("_id", templateId);		
		outState.putSerializable("uid", uid);
		outState.putSerializable("activity_id", activityId);
		super.onSaveInstanceState(outState);
	}   
    
	@Override
	public final void onStart() {		
		super.onStart();		
		adapter.openDatabase();
	}
	
	@Override
	  public final AsyncDataLoader onCreateLoader(int id, Bundle args) {
		switch (id) {
		    case 1:
		    	// Only the template id shapes the query URI; the cycle value in args is not read
		    	// here.
		    	Long rowId = args.getLong("KEY_ROWID");
		    	Uri baseUri = Uri.withAppendedPath(TagDB_Provider.templateActivityUri,
	            		String.valueOf(rowId));	
	    		// The last column joins activity and parameter as 'activityandparameter'
	    		String[] projection = {"_id", "template_id", "activity_t", "parameter", "activity_t||'#'|| parameter AS activityandparameter"};

	    		// Now create and return a TagCursorLoader that will take care of
	    	    // creating a Cursor for the data being displayed.
	    	    return new TagCursorLoader(getBaseContext(), baseUri, projection);   
	        }
	  		// Any loader id other than 1 gets no loader.
	  		return null;	  		
	  }

	  @Override
	  public final void onLoadFinished(AsyncDataLoader loader, Object data) {
		  // This local shadows the cursor field; the loader manages this cursor, so it is only
		  // swapped into the adapter here.
		  Cursor cursor = (Cursor) data;
	        
		  // Swap the new cursor in.
		  if(cursorAdapter != null)
		  cursorAdapter.swapCursor(cursor);
	  }

	  @Override
	  public final void onLoaderReset(AsyncDataLoader loader) {
		  // This is called when the last Cursor provided to onLoadFinished()
	        // above is about to be closed.  We need to make sure we are no
	        // longer using it.
		if(cursorAdapter != null)
		  cursorAdapter.swapCursor(null);
	  }    
    
	public final void loadActivities() {
		// Keeps the cycle at least 1, so 0 or a negative value becomes 1.
		if (cycleId < 1)
			cycleId = 1;
		Bundle args = new Bundle();
		Long rowId = templateId;
		if(rowId != null) {
			args.putLong("KEY_ROWID", rowId);
			args.putInt("KEY_CID", cycleId);
			// restartLoader discards any running loader 1, so the query runs again with these
			// arguments.
			LoaderManager.getInstance(this).restartLoader(1, args, this);
		}
	}
    
	public final void saveTemplateName() {
		String titleText = nameText.getText().toString();		
		// An empty name only shows a toast; nothing is written, and templateId stays unchanged.
		if(titleText.equals("")) {
			Toast toast = Toast.makeText(TemplateEdit.this, R.string.toast_title_empty, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}		
		else {
			if(templateId == null) {
				long id = adapter.insertTemplate(titleText);
				// A non-positive insert result, such as SQLite's -1 on failure, leaves templateId
				// null.
				if(id > 0) {
					templateId = id;
				}			
			}
			else {
				long rowId = templateId;
				ContentValues values = new ContentValues();
				values.put("template_name", titleText);
				// The where clause is built from the numeric row id, for example "_id=7".
				adapter.database.update("template_table", values, "_id=" + rowId, null);
			}
		}	
	}
	
	public final void showNameDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		LayoutInflater inflater = getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.title_dialog, null);
		builder.setView(dialogView);
		builder.setCancelable(false);
		final EditText dialogEdit = (EditText) dialogView.findViewById(R.id.edit_number);
		builder.setTitle(R.string.name_dialog_title);
		builder.setCancelable(false);
		// The numbers 17 and 12 pick the behaviour inside the shared listener classes.
		builder.setNegativeButton(R.string.open_list, new MultiActionClickListener(17,this));
		builder.setPositiveButton(R.string.button_save, new ConstantDialogListener(12));

		dialog = builder.create();
		dialog.show();
		// getButton returns the button only after show(); replacing its click listener stops the
		// dialog from closing on its own, so ActionClickListener decides when it closes.
		Button savePositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		savePositive.setOnClickListener(new ActionClickListener(this,dialogEdit,5));								
	}	

	/**
	 * Expects at least three characters, where the first three are a code and the rest is a tag
	 * id; substring throws on shorter input. For example, "00142" looks up the title of tag 42 and
	 * returns "Kitchen C:001" if that title is "Kitchen".
	 */
	public final String resolveActivityTitle(String name) { 
		try {
			String idString = name.substring(0, 3);
			// A "-99" prefix needs no lookup and maps to the add-parameter string resource.
			if ("-99".equals(idString)) {
				name = getString(R.string.activity_add_parameter);
			} else {
				String tagId = name.substring(3);
				String tagTitle;

				Uri allTitles = Uri.withAppendedPath(TagDB_Provider.smallTagUri, tagId);
				String[] columns = new String[] { "title",
						"a._id" };
				Cursor titleCursor = getBaseContext().getContentResolver().query(allTitles,
						columns, null, null, null);
				if (titleCursor != null && titleCursor.getCount() > 0) {
					titleCursor.moveToFirst();
					tagTitle = titleCursor
							.getString(titleCursor
									.getColumnIndexOrThrow("title"));
				} else {
					// When the provider has no row for the tag id, "N/A" stands in for the title.
					tagTitle = "N/A";
				}
				if (titleCursor != null)
					titleCursor.close();
				name = tagTitle + " C:" + idString;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return name;
	}
    
	public final void openActivityList(Long id, Long aId) {	
		// The TEMPLATE flag and the cycle id go to the activity list together with the template
		// and template-activity ids.
		Boolean templateMode = true;
		Intent intent = new Intent(getBaseContext(), liste.class);	
		intent.putExtra("Tag_ID", id);
		intent.putExtra("Activity_ID", aId);
		intent.putExtra("mCycle_ID", cycleId);
		intent.putExtra("TEMPLATE", templateMode);
		startActivity(intent);		
	}  
	
	
	@SuppressWarnings("deprecation")
	@Override
	public final void onActivityResult(int requestCode, int resultCode,
	        Intent intent) {
		
	    super.onActivityResult(requestCode, resultCode, intent);
	   
	    if (resultCode == RESULT_OK) {	    	
		    // Request code 2 ends here, before the returned extras are read.
		    if(requestCode==2) {
				try {    		
					intent.getDataString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Request code 2 is not supported here
				return;
			}	
		    
			Log.d("nfcdebug", "onactivityresult liste");
			
			if (resultCode == RESULT_OK) {
				Log.d("nfcdebug", "onactivityresult OK");
				// The returned activity, group and parameter are only logged; nothing is stored
				// from them.
				Bundle returnedBundle = intent.getExtras();

				if (returnedBundle != null) {
					int activity = returnedBundle.getInt("ACTIVITY");
					int group = returnedBundle.getInt("GROUP");
					String parameter = returnedBundle.getString("PARAMETER");
					Log.d("nfcdebug", "Group: " + group + " ACTIVITY: " + activity + " Parameter: " + parameter);
				}
			}
	    }
	
	}   
}
