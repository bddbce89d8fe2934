/*
 * Shows one template's name and id and the list of activities stored for it, and lets the user
 * rename, save, add, edit and delete them. onCreate wires the views, loads the string arrays used
 * for display names, and takes the template id from saved state or intent extras. onResume reopens
 * the database, restarts loader 1, reads the template row and builds the list adapter. The loader
 * queries the template-activities URI with an extra "activity_t#parameter" column, which
 * formatActivityText turns into readable text. Saving creates the row on first save and updates it
 * later; adding or editing an activity starts the liste screen with the template, row and cycle
 * ids.
 */
package com.norvato.NFC_ReTAG_FREE;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * This Activity is for viewing and editing a template.
 * The uidView shows the template id; it is disabled.
 * 
 * @see ActivityRowAdapter
 *
 */

public class TemplateEdit extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>  {
	
	/**
	 * Static, so it is shared by every instance of this screen. onCreate resets it to 1, and it is
	 * raised to at least 1 before any loader start.
	 */
	private static int cycleId;	
	/**
	 * Null until the template has a database row; saveTemplate fills it after a successful insert.
	 */
	Long templateId;
	/**
	 * Null means the liste screen is opened to add an activity; otherwise it holds the _id of the
	 * row being edited.
	 */
	Long activityId;
	private String tagUid;
	private TextView nameLabel;																																																								 	EditText nameEdit;
	private Button confirmButton;
	private Button addActivityButton;
	private TAGDBAdapter dbAdapter;
	private LinearLayout cycleLayout;
	private ListView activityList;
	TextView titleView;
	private TextView uidView;
	private PackageManager packageManager;
	private Cursor templateCursor;
	private String[] activityOrderNames;
	private String[] onOffToggleNames;
	private String[] ringerNames;
	private String[] displayTimeoutNames;
	private String[] stayOnNames;
	private String[] discoverabilityNames;
	private String[] mediaButtonNames;
	private AdView adView;
	private ImageButton editTagButton;
	public android.support.v4.d.m adapter;
	
	
	/**
	 * Groups whose parameter is shown with the on/off/toggle names.
	 */
	
	
	private int[] paramTypeCodes = {
			20, 
			21, 
			5, 
			6, 
			8, 
			27,
			22,
			26,
			41
	};
	
	
	
	
	/**
	 * Retrieves the template name from the database.
	 * 
	 * @param id  Template ID
	 * @return Template name
	 */
	
	private String getTemplateName(int id) {	
		
		// The fallback result is the id as text, so a template with no row is shown as, for
		// example, "7".
		String result = String.valueOf(id);
		// Widens the int to a Long because fetchTemplate takes that type.
		Long lngId = id + 0L;
		
		try{
			
			Cursor placeCursor = dbAdapter.fetchTemplate(lngId);
			
			if (placeCursor != null && placeCursor.getCount() > 0) {
				
				placeCursor.moveToFirst();
				
				// Only the first row is read.
				result=placeCursor.getString(placeCursor.getColumnIndexOrThrow("template_name"));
				
			}
			
			placeCursor.close();
			
		} catch (IllegalArgumentException e) {
		   
			// getColumnIndexOrThrow throws IllegalArgumentException when the column is missing;
			// catching it keeps the numeric fallback.
			e.printStackTrace();
		}
		
		return result;

	}
	
	/** 
	 * Translates a stored column value into the text shown in the list row
	 * 
	 * @param target The TextView the text should be set to
	 * @param value The activity index or the "group#parameter" value
	 * @return String containing the text representation of the value
	 */
	
	
	private String formatActivityText(TextView target, String value) {
		
		boolean groupMatch=false;
		
		// The target view's id picks the format. activity_text holds an index into
		// activityOrderNames, and parameter_text holds a "group#parameter" string.
		switch(target.getId()) {
		case R.id.activity_text:
			try{
				// For example, "3" becomes activityOrderNames[3]. Non-numeric text is left
				// unchanged.
				value = activityOrderNames[Integer.parseInt(value)];
			} catch (NumberFormatException e) {
				
				e.printStackTrace();
			}
			break;
		case R.id.parameter_text:
			
			// The parameter is cut from the original string after the first '#', so a parameter
			// that itself contains '#' stays whole. For example, "36#a/#/b" gives group "36" and
			// param "a/#/b".
			String[] parts = value.split("#",-1);
			String group = parts[0];
			String param = value.substring(group.length()+1);
			
			
			// A NumberFormatException from the group or the parameter in any branch lands in the
			// catch below, which shows the raw parameter.
			try {
				if(Integer.parseInt(group) == 12) {
					value=mediaButtonNames[Integer.parseInt(param)];
				}
			
				else if (Integer.parseInt(group) == 7) {
					
					value = ringerNames[Integer.parseInt(param)];
					
				}
				
				else if (Integer.parseInt(group) == 25) {
					
					int paramInt = Integer.parseInt(param);
					// Negative sentinels stand for auto on, off or toggle; any other value is
					// shown as a number, so "25#120" gives "120".
					switch(paramInt)
					{
					case -20:
							value = getString(R.string.sp_auto)+" "+getString(R.string.sp_on);
							break;
					case -10:
						value = getString(R.string.sp_auto)+" "+getString(R.string.sp_off);
						break;
					case -30:
						value = getString(R.string.sp_auto)+" "+getString(R.string.sp_toggle);
						break;
					default:
						value = String.valueOf(paramInt);
						break;
					}
				}
				
				else if (Integer.parseInt(group) == 37) {
					
					value = discoverabilityNames[Integer.parseInt(param)];
					
				}
				
				else if (Integer.parseInt(group) == 31) {
					
					value = displayTimeoutNames[Integer.parseInt(param)];
					
				}
				
				
				else if (Integer.parseInt(group) == 32) {
					
					value = stayOnNames[Integer.parseInt(param)];
					
				}
				
				
				else if (Integer.parseInt(group) == 9) {
					
					try {
						// Group 9 holds a package name and shows that app's label. An app that is
						// not installed shows the raw package name.
						ApplicationInfo appInfo = packageManager.getApplicationInfo(param, PackageManager.GET_META_DATA);
						String appName = (String) packageManager.getApplicationLabel(appInfo);
						value = appName;
					} catch (NameNotFoundException e) {
						
						e.printStackTrace();
						
						value=param;
					}
					
					
					
				}
				
				else if (Integer.parseInt(group) == 36) {
					
					try{
					// Shows the piece after the first "/#/", so "a/#/b" gives "b". Without the
					// separator, index 1 throws and the raw parameter is shown.
					String[] titleResult = param.split("/#/", -1);
					value = titleResult[1];
					}catch(Exception e) {
						
						e.printStackTrace();
						value=param;
					}
				}
				
				else if (Integer.parseInt(group) == 40 
						|| Integer.parseInt(group) == 38 
						|| Integer.parseInt(group) == 39) {
					
					// Groups 38, 39 and 40 show only the generic file label, not their parameter.
					value=getString(R.string.file);
				}
				
				else if (Integer.parseInt(group) == 33) {
					
					// The first two characters give the length of the visible part, and the rest
					// is masked. For example, "05Home1secret" gives to = 5 and substring(2, 7) =
					// "Home1", so the text is "Home1 ***".
					int from = 2;
					int to = Integer.parseInt(param.substring(0,2));
					param = param.substring(from, to + from) + " " + "***";
					value = param;
					
				}
				else if (Integer.parseInt(group) == 44) {
					
					// Group 44 holds another template's id, which is shown as that template's
					// name.
					int convertedParam = Integer.parseInt(param);
					param = getTemplateName(convertedParam);
					value = param;
					
				}
				else if (Integer.parseInt(group) == 42 || Integer.parseInt(group) == 43) {
					
					// Groups 42 and 43 start with a two-character code. A prefix of "-9" shows the
					// remainder after a fixed label. Otherwise the prefix is a length, as in group
					// 33, but the rest is shown too: "03abcdef" gives "abc def".
					int bcType = Integer.parseInt(param.substring(0,2));
					
					if(bcType == -9) {
					
						value = "ReTag BC " + param.substring(2);
					
					}
					
					else {
						
						int from = 2;
						int to = Integer.parseInt(param.substring(0,2));
						param = param.substring(from, to + from) + " " + param.substring(to + from);
						value = param;
						
					}
					
				}
				
				else {

					// Any other group listed in paramTypeCodes uses its parameter as an index into
					// onOffToggleNames. The labelled break stops at the first match, and unlisted
					// groups show the raw parameter.
					convertToOnOff:
					for (int i = 0; i < paramTypeCodes.length; i++) {
						
						if (paramTypeCodes[i] == Integer.parseInt(group)) {

							
							value = onOffToggleNames[Integer.parseInt(param)];
							groupMatch = true;
							
							break convertToOnOff;
							
						}
						
					}
					
					if (!groupMatch) {
						value = param;
					}
				}
				
				
			} catch (NumberFormatException e) {
				
				e.printStackTrace();
				value=param;
			}
			
			
			break;
		default:
			break;
		}
		
		// For any other view id the value is returned as given.
		return value;
	}
	
	/**
	 * Sets OnclickListeners for buttons
	 */
	
	
	private void setClickListeners() {
		
		// finish runs even when saveTemplate only showed the empty-title toast, so in that case
		// nothing is stored.
		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				

				saveTemplate();
				finish();

			}

		});
		
		
		editTagButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		
				showNameDialog();

				
			}

		});
		
		
		addActivityButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		
					// Clearing activityId makes the list screen open for a new activity rather
					// than for an existing row.
					activityId = null;
					openActivityList(templateId, activityId);


				
			}

		});

	}
	
	/**
	 * Saves template to the database
	 */
	
	final void saveTemplate() {
		
		// The title comes from the disabled titleView, not directly from the dialog's EditText.
		String title=titleView.getText().toString();

		
		if(title.equals("")) {
			
			Toast toast = Toast.makeText(TemplateEdit.this, R.string.title_is_empty, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			
			toast.show();
		}
		else {
		
		
		// The first save inserts a row. The id > 0 check leaves templateId null when
		// createTemplate returns a non-positive id, and later saves update the existing row.
		if(templateId == null) {
			long id = dbAdapter.createTemplate(title);
			if (id > 0) {
				templateId = id;
			}
		}
		else {
			dbAdapter.updateTemplate(templateId, title);
		}
		}
	}
	
	/**
	 * Initializes CursorAdapter
	 */		
	
	private void initActivityList() {
		
		// Keeps the cycle id passed to the loader at 1 or above.
		if(cycleId < 1)
		cycleId=1;	
		
		// Without a template id, no loader is started and no adapter is created, so the list stays
		// empty.
		if(templateId!=null) {
		
			Bundle args = new Bundle();
			args.putLong("KEY_ROWID", templateId);
			args.putInt("KEY_CID", cycleId);
						
			getSupportLoaderManager().a(1, args, this);
			
			
			// Maps activity_t to activity_text and the combined alias "activityandparameter" from
			// the loader projection to parameter_text.
			String[] columns = new String[] { "activity_t", 
					"activityandparameter"
					};
		
			
			// The adapter is created with a null cursor; rows appear when loader 1 delivers its
			// result.
			adapter = new ActivityRowAdapter(this, 
					getApplicationContext(),
					R.layout.activity_row, null, 
					columns, new int[] 
					{ R.id.activity_text,
					R.id.parameter_text }, 
					2);


			activityList.setAdapter(adapter);	
			
}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = null;
		
		switch(id) {
		
		case 1:
		// Only loader id 1 is handled; any other id returns null. Only the template id is read
		// from args, and it is appended to the URI.
		Long tempId = args.getLong("KEY_ROWID");
		Uri baseUri = Uri.withAppendedPath(TagDB_Provider.CONTENT_URI_TEMPLATE_ACTIVITIES, String.valueOf(tempId));
		// The SQL concatenation builds the "group#parameter" string that formatActivityText
		// splits.
		String[] projection = new String[] {"_id",
				"template_id",
				"activity_t",
				"parameter",
				"activity_t||'#'|| parameter AS activityandparameter"};
		
		cursorLoader = new CursorLoader(getBaseContext(), baseUri,
						projection, null, null, null);
		break;
		
		}
		
		return cursorLoader;
		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// adapter stays null until initActivityList runs with a template id, so the result is
		// ignored before then.
		if(adapter!=null)
			adapter.b(null);
		
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cur) {
		
		if(adapter!=null)
			adapter.b(cur);
		
	}

	public void openActivityList(Long tagId, Long rowId) {
		
		// Passes the template id, the row id (null for a new activity), the cycle id and a
		// template flag as extras.
		Boolean selectTemplate = true;
		
		Intent intent = new Intent(getBaseContext(), liste.class);
		intent.putExtra("Tag_ID", tagId);
		intent.putExtra("Activity_ID", rowId);
		intent.putExtra("mCycle_ID", cycleId);
		intent.putExtra("TEMPLATE", selectTemplate);


		startActivity(intent);


	}
	
	
	public void loadTemplate(){
		
		
		if (templateId != null) {

			Uri templateUri = Uri.withAppendedPath(TagDB_Provider.CONTENT_URI_TEMPLATE,
					String.valueOf(templateId));

			String[] templateProjection = new String[] {
					"template_name", "_id" };

			// Reads the template's name and _id through the content provider. The _id is shown in
			// the disabled uidView.
			templateCursor = getBaseContext().getContentResolver().query(
					templateUri, templateProjection, null, null, null);

			if (templateCursor != null && templateCursor.getCount() > 0) {
				templateCursor.moveToFirst();

				String title = templateCursor
						.getString(templateCursor
								.getColumnIndexOrThrow("template_name"));

				titleView.setText(title);
				
				String uid = templateCursor
						.getString(templateCursor
								.getColumnIndexOrThrow("_id"));



				uidView.setText(uid);



			}
			
			// The cursor is closed right after reading; onDestroy closes the field again if it is
			// set.
			if (templateCursor != null) {
				templateCursor.close();
			}
		}
		
		// An empty title, as for a new template or a missing row, opens the name dialog straight
		// away.
		if("".equals(titleView.getText().toString())) {
			showNameDialog();
		}
	
	}
	
	
	public void restartLoader() {
		

		if(cycleId < 1)
			cycleId=1;
		Bundle args = new Bundle();
		if(templateId!=null) {
			args.putLong("KEY_ROWID", templateId);
			args.putInt("KEY_CID", cycleId);
			// Restarts only when a template id exists, with the same arguments as
			// initActivityList.
			getSupportLoaderManager().b(1, args, this);
			
		}
	}
	
	public void showNameDialog () {
		
		
		final Dialog addDialog = new Dialog(this);
		addDialog.setContentView(R.layout.add_name);
		addDialog.setTitle(R.string.tag_name);
		// Not cancelable, so only the two buttons close the dialog.
		addDialog.setCancelable(false);
		
		// nameEdit is package-visible, so other classes in the package can read the field set
		// here.
		nameEdit = (EditText) addDialog.findViewById(R.id.tag_name);
		nameLabel = (TextView) addDialog.findViewById(R.id.tag_txt1);
		

		nameLabel.setText(R.string.template_name);
		nameEdit.setHint(R.string.set_template_name);
		
		Button cancel = (Button) addDialog.findViewById(R.id.cancel_add_name);
		
		
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				addDialog.dismiss();
				
				// Cancelling while no title exists closes the whole screen instead of leaving an
				// unnamed template open.
				if("".equals(titleView.getText().toString())) {
					finish();
				}
				
				
			}
			});
		
		Button confirm = (Button) addDialog.findViewById(R.id.confirm_name);
		
		
		// Confirmation is handled by ConfirmNameClickListener, which gets this activity and the
		// dialog.
		confirm.setOnClickListener(new ConfirmNameClickListener(TemplateEdit.this,addDialog));

		addDialog.show();
		
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
	  super.onActivityResult(requestCode, resultCode, data);  
	  

	    	if (resultCode == RESULT_OK) {  
	    		
	    		// Request code 2 writes the returned data string into a static field of TagEdit on
	    		// Ice Cream Sandwich and later, or of TagEdit_GB on older versions.
	    		if (requestCode == 2) {
	    			
	    			String text = "";
	    			
	    			try {
	    				
	    				text = data.getDataString();
	    				
	    				
	    			}
	    			catch(Exception e) {
	    				
	    				e.printStackTrace();
	    				
	    			}
	    			
	    			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	    				
	    				TagEdit.scannedDataField.setText(text);
	    				
	    			} else {
	    				
	    				TagEdit_GB.dataField.setText(text);
	    				
	    			}
	    			
	    		}
	    		
	    		Log.d("TemplateEdit", "onactivityresult liste");
	    		// Repeats the outer check. The returned extras are only logged and are not stored.
	    		if (resultCode == RESULT_OK) {
	    			
	    			Log.d("TemplateEdit", "onactivityresult OK");
	    			
	    			Bundle temp = data.getExtras();
	    			
	    			if(temp != null) {
	    				
	    				int selectedTemplateId = temp.getInt("ACTIVITY");
	    				
	    				String param = temp.getString("PARAMETER");
	    				
	    				int group = temp.getInt("GROUP");
	    				
	    				Log.d("TemplateEdit", "Group: " + group + " ACTIVITY: " + selectedTemplateId + " Parameter: " + param);
	    			
	    				
	    				
	    			}
	    			
	    		}
	    		
	    		
	    	}
	    	


	 }
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// After any configuration change, the screen is locked to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		switch(item.getItemId()) {
		
		
		// Item ids 3 and 2 match the delete and edit entries added in onCreateContextMenu. info.id
		// is the _id of the chosen cursor row.
		case 3:
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
			
			dbAdapter.deleteActivity(info.id);

			activityId = null;
			
			// Re-queries so the deleted row disappears from the list.
			restartLoader();

			return true;
			
			
		case 2:
			
			AdapterContextMenuInfo info_edit = (AdapterContextMenuInfo) item.getMenuInfo();
			activityId = info_edit.id;
			openActivityList(templateId, activityId);		
					
			return true;
		}
		
		return super.onContextItemSelected(item);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dbAdapter = new TAGDBAdapter(this);
		// The adapter is also opened in onStart and onResume, so it is reopened on every return to
		// the screen.
		dbAdapter.open();
		
		activityOrderNames = getResources().getStringArray(R.array.activity_order);
		onOffToggleNames = getResources().getStringArray(R.array.onofftoggle);
		ringerNames = getResources().getStringArray(R.array.ringerarray);
		mediaButtonNames = getResources().getStringArray(R.array.mediabuttons);
		displayTimeoutNames = getResources().getStringArray(R.array.display_timeout_array);
		stayOnNames = getResources().getStringArray(R.array.stay_on_array);
		discoverabilityNames = getResources().getStringArray(R.array.bt_discoverability);
		
		packageManager = getBaseContext().getPackageManager();
		
		setContentView(R.layout.tag_edit);
		setTitle(R.string.template_activity);
		
		activityList = (ListView) findViewById(android.R.id.list);
		activityList.setOnItemClickListener(new ListItemClickListener (this));
		
		titleView = (TextView) findViewById(R.id.title);
		uidView = (TextView)  findViewById(R.id.uid);
		cycleLayout = (LinearLayout) findViewById(R.id.cyclelayout);
		
		confirmButton = (Button) findViewById(R.id.confirm);
		addActivityButton = (Button) findViewById(R.id.add_activity);
		editTagButton = (ImageButton) findViewById(R.id.edit_tag);
		
		// Both fields are display-only; the name changes only through the dialog.
		uidView.setEnabled(false);
		titleView.setEnabled(false);
		
		// The cycle selector is hidden, and cycleId is fixed at 1 below.
		cycleLayout.setVisibility(View.GONE);

		cycleId = 1;

		// Saved state takes priority over the intent. If the extras bundle exists but has no
		// "_id", Bundle.getLong returns 0L, not null.
		templateId = (savedInstanceState == null) ? null : (Long) savedInstanceState.getSerializable("_id");
		if (templateId == null) {
			Bundle extras = getIntent().getExtras();
			templateId = extras != null ? extras.getLong("_id") : null;
			
			tagUid = savedInstanceState == null ? null : (String) savedInstanceState.getSerializable("uid");
			if (tagUid == null) {

				Bundle extras1 = getIntent().getExtras();
				// A "UID" extra clears templateId, so the screen starts as a new template.
				if (extras1 != null && extras1.getString("UID") != null) {
					tagUid = extras1.getString("UID");
					templateId = null;
				}

			}
		}
		
		setClickListeners();
		
		registerForContextMenu(activityList);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setDisplayShowTitleEnabled(false);
			
		}
		
		// The ad view is added only when the package name is not the PRO package.
		if(!getPackageName().equals("com.norvato.NFC_ReTAG_PRO")) {
			
			adView = new AdView(this, AdSize.a,
		      "YOUR_AD_UNIT_ID");
		  LinearLayout admob = (LinearLayout) findViewById(R.id.admob);
		  admob.addView(adView);
		  adView.loadAd(new AdRequest());
		 
		  
		}

		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, v, menuInfo);
		// The item ids here are the ones onContextItemSelected switches on.
		menu.add(0, 2, 0, R.string.menu_edit);
		menu.add(0, 3, 0, R.string.menu_delete);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Returns true without adding any items.
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbAdapter.close();
		
		if (templateCursor != null) {
			templateCursor.close();
			}
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch(item.getItemId()) {
		
		case android.R.id.home:
		     // Go to the next level up.
			Intent i = new Intent(this, ShowTemplate.class);
		     // CLEAR_TOP returns to an existing ShowTemplate instance and removes activities above
		     // it.
		     i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		     startActivity(i);

		     return true;
		     
		default:
			
			return super.onMenuItemSelected(featureId, item);
			
		}
		
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Order matters. The database is reopened first, the loader is restarted, loadTemplate
		// reads the title (and may open the name dialog), and then initActivityList creates the
		// adapter that receives the cursor.
		dbAdapter.open();
		restartLoader();
		loadTemplate();
		initActivityList();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving first gives a new template its id before the id is put into the bundle.
		// "activity_id" is written but onCreate does not read it back.
		saveTemplate();
		outState.putSerializable("_id", templateId);
		outState.putSerializable("uid", tagUid);
		outState.putSerializable("activity_id", activityId);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reopens the adapter closed in onDestroy of a previous instance or after a stop.
		dbAdapter.open();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	
}
	
}
