/*
 * An Android screen for editing one stored tag: its title, uid, cycle numbers and the activities
 * stored for the cycle being viewed. onCreate works out which tag to show from saved state and
 * intent extras. onResume then runs reloadCursor, updateFields and loadActivityList in that order.
 * updateFields reads the tag through the content provider, or inserts a new one with saveTag when
 * only a uid is known. The activity list is filled by a loader with id 1, whose cursors reach the
 * list adapter through onLoadFinished. currentRowId, currentCycle and cycleCount are static, and
 * the menu handlers and the listener objects built here act on them.
 */
package com.norvato.NFC_ReTAG;

import app.listeners.ActionClickListener;
import app.listeners.ChoiceClickListener;
import app.listeners.ConstantDialogListener;
import app.listeners.TagEditGbMenuListener;
import app.listeners.DialogDismissListener;
import app.listeners.ListItemClickListener;
import app.listeners.TagEditGbClickListener;
import app.listeners.TagEditGbDialogListener;
import app.listeners.TagFieldAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;


import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import callbacks.CursorLoaderCallbacks;

import loader.AsyncDataLoader;
import loader.TagCursorLoader;

import helpers.DialogHelper;

/**
 * Implements CursorLoaderCallbacks, so LoaderManager calls onCreateLoader, onLoadFinished and
 * onLoaderReset here for the loader started in loadActivityList and reloadCursor.
 */
public class TagEdit_GB extends FragmentActivity implements
		CursorLoaderCallbacks {
	
	public final int[] activityTypeIds = {20, 21, 5, 6, 8, 27, 22, 26, 41, 46, 47};

	/**
	 * Opened in onCreate, onStart and onResume and closed in onDestroy. It is used for direct
	 * deletes, cycle changes, tag inserts and template queries.
	 */
	public TAGDBAdapter dbAdapter;

	/**
	 * A null value means the tag has no database row yet; saveTag inserts one and stores its id
	 * here. Because the field is static, every instance shares it and it outlives the activity, so
	 * onCreate assigns it again each time.
	 */
	public static Long currentRowId;

	/**
	 * The 1-based cycle whose activities are shown. loadActivityList and reloadCursor raise any
	 * value below 1 to 1 before using it in a query.
	 */
	public static int currentCycle;
	/**
	 * Set from nr_of_cycles in updateFields. Adding a cycle moves currentCycle to cycleCount + 1,
	 * and deleting is allowed only when currentCycle equals this value.
	 */
	public static int cycleCount;

	/**
	 * Created in loadActivityList and fed by onLoadFinished. It is null until the first
	 * loadActivityList call, which is why both loader callbacks check it.
	 */
	public TagFieldAdapter activityAdapter;
	public SharedPreferences preferences;

	/**
	 * onCreate sets -10 as a "not set" marker, and saveTag stores that marker as 0. updateFields
	 * sets 5 when it generates a manual uid, and the default title in updateFields depends on this
	 * value.
	 */
	public int triggerType;
	public String triggerSsid;
	/**
	 * Each array is loaded in onCreate from the string-array resource assigned there, for example
	 * menuIds from display_timeout_array.
	 */
	public String[] menuIds;
	public String[] templateTypes;
	public String[] cycleNames;
	public String[] typeNames;
	public String[] unitNames;
	public String[] activityNames;
	public String[] wifiLabels;
	public String[] tagTypes;
	public String[] retagActions;
	public PackageManager pm;

	public ListView activityList;
	public TextView titleText;
	public TextView uidText;

	public TextView cycleText;
	public TextView cycleCountText;

	public Button addActivityButton;
	public Button addCycleButton;
	public ImageButton nextCycleButton;
	public ImageButton previousCycleButton;
	public ImageButton helpButton;

	/**
	 * Taken from saved state or the UID extra. While currentRowId is null, updateFields looks the
	 * tag up by this value.
	 */
	public String uid;
	public String tagTitle;

	/**
	 * Set by buildActivityString to the activity URI of the current cycle and row.
	 */
	public Uri currentUri;

	/**
	 * Dismissed in onPause and onDestroy. updateFields shows the name dialog again while the title
	 * is still empty.
	 */
	public AlertDialog nameDialog;
	/**
	 * Holds the last dialog opened from the options menu, so onDestroy can dismiss it.
	 */
	public AlertDialog currentDialog;

	/**
	 * Row id of the activity chosen from the context menu. Deleting an activity clears it, and
	 * onSaveInstanceState writes it out.
	 */
	public Long selectedActivityId;

	/**
	 * After buildActivityString finishes, this holds the activity_a value of the last row it read.
	 */
	public String lastActivityName;
	public String pendingText;

	/**
	 * Item ids of the long-press menu. They are added in onCreateContextMenu and matched in
	 * onContextItemSelected.
	 */
	private static final int CLICK_HOLD_ID_CHANGE = 2;
	private static final int CLICK_HOLD_ID_DELETE = 3;


	/**
	 * Only loader id 1 is supported, and its args must carry KEY_ROWID and KEY_CID; any other id
	 * returns null. The URI puts the cycle before the row id, so cycle 2 of tag 15 becomes
	 * activityTableUri/2/15.
	 */
	@Override
	public final AsyncDataLoader onCreateLoader(int id, Bundle args) {

      switch(id) {
      case 1: {

			final Uri activityUri;
			final String[] projection;

			Long curr_tag = args.getLong("KEY_ROWID");
			int curr_cycle_id = args.getInt("KEY_CID");

			activityUri = Uri.withAppendedPath(Uri.withAppendedPath(TagDB_Provider.activityTableUri,
					String.valueOf(curr_cycle_id)),String.valueOf(curr_tag));

			// The last entry is an SQL expression, not a column. It joins activity_a and parameter
			// with '#', so "X" and "Y" give "X#Y". Under SQLite's || rules, a NULL parameter makes
			// the whole value NULL.
			projection = new String[] {
			"activity_a",
			"parameter",
			"_id",
			"activity_cycle",
			"activity_a||'#'|| parameter AS activityandparameter"
			};

			return new TagCursorLoader(getBaseContext(),
		    activityUri,
			projection);
      }
      default:
          return null;
      }
	}

	/**
	 * Gives the new cursor to the adapter. The empty view is attached only when the adapter has
	 * zero rows; in every other case it is detached.
	 */
	@Override
	public final void onLoadFinished(AsyncDataLoader loader, Object data) {
		Cursor cursor = (Cursor) data;
		if (activityAdapter != null) {
			activityAdapter.swapCursor(cursor);

		  if (activityAdapter.getCount() == 0) {

		        activityList.setEmptyView(findViewById(android.R.id.empty));
		        return;
		      }
		}
		activityList.setEmptyView(null);
	}

	/**
	 * Passes a null cursor to the adapter, so the list keeps no reference to data the loader is
	 * releasing.
	 */
	@Override
	public final void onLoaderReset(AsyncDataLoader loader) {
		if (activityAdapter != null)
			activityAdapter.swapCursor(null);
	}

	/**
	 * Opens the liste screen with the tag id, the activity id and the current cycle. From the
	 * context menu, actId is the long-pressed activity row.
	 */
	public final void openActivityList(Long tagId,
			Long actId) {

		Intent intent = new Intent(getBaseContext(), liste.class);
		intent.putExtra("Tag_ID", tagId);
		intent.putExtra("Activity_ID", actId);
		intent.putExtra("mCycle_ID", currentCycle);
		startActivity(intent);

	}


	/**
	 * initLoader reuses an existing loader with id 1 and its old args. A changed cycle therefore
	 * needs reloadCursor, which calls restartLoader. Each call builds a new adapter that maps
	 * activity_a to the title view and the joined activityandparameter column to the parameter
	 * view.
	 */
	public final void loadActivityList() {

		//RELOAD ACTIVITY LIST
		if (currentCycle < 1) {
			currentCycle = 1;
		}

		if (currentRowId != null) {
			Bundle bundle = new Bundle();
			bundle.putLong("KEY_ROWID", currentRowId);
			bundle.putInt("KEY_CID", currentCycle);
			// Initialize the Loader with id '1'.
			LoaderManager.getInstance(this).initLoader(1, bundle, this);

			String[] columns = new String[] { "activity_a",
					"activityandparameter"};
			int[] to = new int[] { R.id.activity_title, R.id.item_parameter };

			activityAdapter = new TagFieldAdapter(this,
					getApplicationContext(), columns, to, 2);
			activityList.setAdapter(activityAdapter);

		}
	}

// ----String containing Activity Identifiers----------------------------//
	public final String buildActivityString() {
	    String str = "";
			if (currentRowId != null) {

				Uri activityUri = Uri.withAppendedPath(Uri.withAppendedPath(TagDB_Provider.activityTableUri,
						String.valueOf(currentCycle)),String.valueOf(currentRowId));

				currentUri = activityUri;

			String[] projection = new String[] {
					"_id",
					"activity_a",
					"parameter"
			};

				Cursor cur = getBaseContext().getContentResolver().query(activityUri, projection, null, null, null);

				        if (cur != null && cur.getCount()>0) {
					        cur.moveToFirst();

					        // The loop moves by position, and isLast decides whether a trailing
					        // separator is added, so the string never ends with "°".
					        for (int p = 0; p < cur.getCount(); p++) {
						        cur.moveToPosition(p);

						        lastActivityName = cur.getString(cur.getColumnIndexOrThrow("activity_a"));

						        // strip separator characters from the parameter
						        String parameter = cur.getString(cur.getColumnIndexOrThrow("parameter")).replace("°", "");

						        if (cur.isLast()) {
							        str = str + lastActivityName + "°" + parameter;
						        } else {
							        str = str + lastActivityName + "°" + parameter + "°";
						        }

					        }

				        }


			    if (cur != null)
			        cur.close();
		}
	 return str;
	}

	/**
	 * Runs two synchronous queries keyed by the tag's row id: the tag row from smallTagUri and the
	 * tech row from tagTechUri. It fills the stats dialog with the results and shows it.
	 */
	public final void showTagInfo() {

		String tagID;
		try {
			tagID = String.valueOf(currentRowId);
		  } catch (Exception e) {
			e.printStackTrace();
			tagID = "";
		  }

		//SELECT ONLY TAG INFO FIELDS

		String[] projection = new String[] {
				"a.title",
				"tag_type",
				"curr_cycle",
				"next_cycle",
				"nr_of_cycles",
				"last_scan",
				"created",
				"number_of_scans",
				"uid"
                };

		Uri tagUri = Uri.withAppendedPath(TagDB_Provider.smallTagUri, tagID);

		// Calling loadInBackground directly runs the query on the calling thread, outside
		// LoaderManager, and returns the cursor itself.
		Cursor tagCursor = new TagCursorLoader(getBaseContext(),
				tagUri,
				projection).loadInBackground();

		
		//SELECT TAGTECH FIELDS
		String[] techProjection = new String[] {
				"tagtech",
				"mifare_uid"
                 };

		Uri tagtechUri = Uri.withAppendedPath(TagDB_Provider.tagTechUri, tagID);

		Cursor techCursor = new TagCursorLoader(getBaseContext(),
				tagtechUri,
				techProjection).loadInBackground();


		final Dialog dlg = new Dialog(this);
		dlg.setContentView(R.layout.tag_stats_dialog);

		dlg.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		dlg.setTitle(getString(R.string.tag_details));
		dlg.setCancelable(true);

		View forwardButton = dlg.findViewById(R.id.forward_button);
		View backButton = dlg.findViewById(R.id.back_button);
		
        //tag stats dialog
		final TextView title_text = (TextView) dlg
				.findViewById(R.id.stats_title);
		final TextView cycle_text = (TextView) dlg
				.findViewById(R.id.stats_curr_cycle);
		final TextView next_cycle_text = (TextView) dlg
				.findViewById(R.id.stats_next_cycle);
		final TextView nr_of_cycles_text = (TextView) dlg
				.findViewById(R.id.stats_nr_of_cycles);
		final TextView last_scan_text = (TextView) dlg
				.findViewById(R.id.stats_last_scan);
		final TextView number_of_scans_text = (TextView) dlg
				.findViewById(R.id.stats_num_scans);
		final TextView created_text = (TextView) dlg
				.findViewById(R.id.stats_created);
		final TextView uid_text = (TextView) dlg
				.findViewById(R.id.stats_tag_uid);

		//tag tech dialog
		final TextView tagtech_text = (TextView) dlg
				.findViewById(R.id.stats_tag_tech);
		
		final TextView mifare_uid_text = (TextView) dlg
				.findViewById(R.id.stats_mifare_uid);

		final TextView tag_type_text = (TextView) dlg
				.findViewById(R.id.stats_tag_type);

		//-----------------------
		
		if (tagCursor != null && tagCursor.getCount()>0) {
		    tagCursor.moveToFirst();

		    // The projection asked for "a.title", but the value is read back under the bare name
		    // "title".
		    title_text.setText(tagCursor.getString(tagCursor
		    		.getColumnIndexOrThrow("title")));
			cycle_text.setText(tagCursor.getString(tagCursor
					.getColumnIndexOrThrow("curr_cycle")));
			next_cycle_text.setText(tagCursor.getString(tagCursor
					.getColumnIndexOrThrow("next_cycle")));
			nr_of_cycles_text.setText(tagCursor.getString(tagCursor
					.getColumnIndexOrThrow("nr_of_cycles")));
			last_scan_text.setText(tagCursor.getString(tagCursor
					.getColumnIndexOrThrow("last_scan")));
			created_text.setText(tagCursor.getString(tagCursor
					.getColumnIndexOrThrow("created")));
			number_of_scans_text.setText(tagCursor.getString(tagCursor
					.getColumnIndexOrThrow("number_of_scans")));
			String tag_uid = tagCursor.getString(tagCursor
					.getColumnIndexOrThrow("uid"));
			uid_text.setText(tag_uid);
			// The Mifare uid field starts with the tag uid. It is replaced below only when the
			// stored tech string names Mifare.
			mifare_uid_text.setText(tag_uid);
			tag_type_text.setText(tagCursor.getString(tagCursor
					.getColumnIndexOrThrow("tag_type")));
	 }
		
if (techCursor != null && techCursor.getCount()>0) {
	techCursor.moveToFirst();

	String tagtech = techCursor.getString(techCursor
			.getColumnIndexOrThrow("tagtech"));

	// A tech row whose tagtech value is null is shown as "not saved".
	if(tagtech == null){
		tagtech = "not saved";			
	 }
	
	tagtech_text.setText(tagtech);
	
	String mifare_uid = techCursor.getString(techCursor
			.getColumnIndexOrThrow("mifare_uid"));
	// contains is case-sensitive, so the tech string must include exactly "Mifare" for mifare_uid
	// to be shown.
	if(tagtech.contains("Mifare")) mifare_uid_text.setText(mifare_uid);
}	
	
	
	tagCursor.close();
	techCursor.close();
	//-----------------------

	forwardButton.setOnClickListener(new ActionClickListener(this, next_cycle_text, 3));
	backButton.setOnClickListener(new TagEditGbMenuListener(this, dlg, 0));

		Button cancelButton = (Button) dlg
				.findViewById(R.id.stats_ok_button);
		// The OK button gets a DialogDismissListener bound to this dialog.
		cancelButton.setOnClickListener(new DialogDismissListener(dlg, 1));

		dlg.show();
							
		Log.d("TagEdit", "rowid: "+tagID);

	}

	//-----------------------------------------//
	public final String formatTagLabel(String actTagInfo) {
		
		String tagName = actTagInfo;
		
		try {
		  String cycleLabel = actTagInfo.substring(0, 3);
		  
		  if("-99".equals(cycleLabel)) {
			  tagName = getString(R.string.reset_all_cycles);
		  } else {
				

				String rowId = actTagInfo.substring(3);
				
				Uri tagUri = Uri.withAppendedPath(TagDB_Provider.smallTagUri, rowId);

				String[] projection = new String[] {
						"title",
		                "a._id"
		              };
				
				Cursor cur = getBaseContext().getContentResolver().query(tagUri, projection, null, null,
		                null);

			           String tname = "N/A";
				            if ((cur != null) && cur.getCount()>0) {
					            cur.moveToFirst();

					            tname = cur.getString(cur
							            .getColumnIndexOrThrow("title"));

				            }
				            cur.close();

							tagName = tname + " C:" + cycleLabel;
				
			  }

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

		  return tagName;
	}

	//-----------------------------------------//

	public final void updateFields() {

		Cursor cur = null;
		
		if (currentRowId != null) {

			Uri tagUri = Uri.withAppendedPath(TagDB_Provider.smallTagUri, String.valueOf(currentRowId));
			
			String[] projection = new String[] {"a.title",
					"uid",
					"curr_cycle",
					"nr_of_cycles"
	                  };

		cur = getBaseContext().getContentResolver().query(tagUri, projection, null, null,
                null);

			if ((cur != null) && (cur.getCount() > 0) ) {
				cur.moveToFirst();

				titleText.setText(cur.getString(cur
						.getColumnIndexOrThrow("title")));
				uidText.setText(cur.getString(cur
						.getColumnIndexOrThrow("uid")));

				//load current cycle if id not already set
				if (currentCycle < 1) {
					currentCycle = cur.getInt(cur
							.getColumnIndexOrThrow("curr_cycle"));
				}
				cycleCount = cur.getInt(cur
						.getColumnIndexOrThrow("nr_of_cycles"));

				cycleText.setText(String.valueOf(currentCycle));
				cycleCountText.setText(String.valueOf(cycleCount));

			    }

			cur.close();

		  } else {
		  //NEW TAG
		  if (uid != null) {

			  Uri tagUri = Uri.withAppendedPath(TagDB_Provider.uidTagUri, uid);
					
					String[] projection = new String[] {"title",
							"a.uid",
							"a._id",
							"b._id",
							"rowid_t",
							"activity_a",
							"parameter",
							"parameter_name"
			                  };

			// Finding the uid here means the tag is already stored, so its _id becomes
			// currentRowId. Later calls then take the row-id branch.
			cur = new TagCursorLoader(getBaseContext(),
					tagUri,
					projection).loadInBackground();

				if (cur != null) {
					if (cur.getCount() > 0) {

					//update TAG data in case it has been edited on db
						cur.moveToFirst();
						currentRowId = cur.getLong(cur
								.getColumnIndexOrThrow("_id"));

						titleText.setText(cur.getString(cur
								.getColumnIndexOrThrow("title")));
						uidText.setText(uid);


					  } else {
	                //show initial data for the new tag
				      uidText.setText(uid);

				      // Type 3 gets "Wifi: ", and type 6 gets "BT: ". Both switch to the "_lost"
				      // form when the uid contains "_lost". Types 4 and 8 use the bare ssid. Any
				      // other type uses the ssid only when it is non-empty, and otherwise leaves
				      // the title empty.
				      if(triggerType == 3) {
						  titleText.setText("Wifi: "+triggerSsid);

						  if(uid.contains("_lost")){
							  titleText.setText("Wifi_lost: "+triggerSsid);
						  }
					  } else {
							  switch (triggerType) {
								  case 4:
									  titleText.setText(triggerSsid);
									  break;
								  case 6:
									  titleText.setText("BT: "+triggerSsid);
									  if(uid.contains("_lost")){
										  titleText.setText("BT_lost: "+triggerSsid);
									  }
									  break;
								  case 8:
									  titleText.setText(triggerSsid);
									  break;
								  default:
									  if(triggerSsid != null && !"".equals(triggerSsid)){
										  titleText.setText(triggerSsid);
									  }
									  break;
							  }
						  }

						  //save to database
						  saveTag();

				  }
			 }
			 cur.close();
		  }
		}


		//if the tag has no UID a manual one is generated
		int tag_local_uid_length = 8;


		String uid_string = uidText.getText().toString();

		// A manual uid is generated only when the uid view is empty. It is shown in the view and
		// made editable, but not written to the database here; saveTag stores it later.
		if ("".equals(uid_string)) {
			uidText.setEnabled(true);


			String tag_uid_beginning = "Man_";

			// all alphabet and number alternate
			String CHAR_LIST =
					"0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"
					+
					"0123456789abcdefghijklmnopqrstuvwxyz";

			// generate tag uid
			Random random = new Random();
			int randomNum;
			StringBuilder uidChars = new StringBuilder(tag_local_uid_length);

			for (int i = 0; i < tag_local_uid_length; i++) {
				char tempChar;

				// nextInt(72) returns 0 to 71, so every index is a valid position in CHAR_LIST.
				// Eight draws give a uid such as "Man_" followed by eight characters.
				randomNum = random.nextInt((CHAR_LIST.length()));
				tempChar = CHAR_LIST.charAt(randomNum);

				uidChars.append(tempChar);
			}

			String temp_tag_uid_string = tag_uid_beginning + uidChars.toString();

			// Marks the tag as one with a manually made uid. saveTag then stores "NON NFC" tech
			// info for it.
			triggerType = 5;
			uidText.setText(temp_tag_uid_string);

		} else {
			uidText.setEnabled(false);
		}

		String titelString = titleText.getText().toString();
		//if tag has no name ask for it now
		if ("".equals(titelString)) {
			showNameDialog();
		}

	}

	//----------------------AddingActivities-----------------//
	//-----------------------liste.class------------------//

	@Override
	public final void onActivityResult(int requestCode, int resultCode,
									Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode != RESULT_OK) {
			return;
		}

		if (requestCode == 2) {
			try {
				intent.getDataString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}

		Log.d("TagEdit", "onactivityresult liste");
		if (resultCode == RESULT_OK) {
			Log.d("TagEdit", "onactivityresult OK");
			Bundle bundle = intent.getExtras();

			if (bundle != null) {
				int input_a = bundle.getInt("ACTIVITY");
				int group = bundle.getInt("GROUP");
				String parameter = bundle.getString("PARAMETER");
				Log.d("TagEdit", "Group: " + group + " ACTIVITY: "
						+ input_a + " Parameter: " + parameter);
			}

		}
	}

	//---------------------------------------//
	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case CLICK_HOLD_ID_DELETE: {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();

			dbAdapter.database.delete("activity_table", "_id=" + info.id, null);
			selectedActivityId = null;

			reloadCursor();

			return true;
		}

		case CLICK_HOLD_ID_CHANGE: {

			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();

			selectedActivityId = info.id;
			openActivityList(currentRowId, selectedActivityId);

			return true;
		}

		}
		return super.onContextItemSelected(item);
	}
	
//_OnCreate-------------------------------------------------------------------//

	@Override
	public final void onCreate(Bundle bundle) {

		super.onCreate(bundle);


		dbAdapter = new TAGDBAdapter(this);
		dbAdapter.openDatabase();

		templateTypes = this.getResources().getStringArray(R.array.activity_order);
		activityNames = this.getResources().getStringArray(R.array.onofftoggle);
		typeNames = this.getResources().getStringArray(R.array.ringerarray);
		cycleNames = this.getResources().getStringArray(R.array.mediabuttons);
		retagActions = this.getResources().getStringArray(R.array.date_time_modes);
		menuIds = this.getResources().getStringArray(R.array.display_timeout_array);
		unitNames = this.getResources().getStringArray(R.array.stay_on_array);
		wifiLabels  = this.getResources().getStringArray(R.array.bt_discoverability);
		tagTypes  = this.getResources().getStringArray(R.array.dnd_modes);

		setContentView(R.layout.tag_edit);

		pm = getBaseContext().getPackageManager();

		activityList = (ListView) findViewById(android.R.id.list);

		activityList.setOnItemClickListener(new ListItemClickListener(this, 4));

		titleText = (TextView) findViewById(R.id.title_view);
		uidText = (TextView) findViewById(R.id.uid_view);
		cycleText = (TextView) findViewById(R.id.current_cycle);
		cycleCountText = (TextView) findViewById(R.id.cycle_count);

		addActivityButton = (Button) findViewById(R.id.save_tag_button);
		addCycleButton = (Button) findViewById(R.id.add_activity_button);
		nextCycleButton = (ImageButton) findViewById(R.id.forward_button);
		previousCycleButton = (ImageButton) findViewById(R.id.back_button);
		helpButton = (ImageButton) findViewById(R.id.info_button);
		
		uidText.setEnabled(false);
		titleText.setEnabled(false);

		currentCycle = 1;
		triggerType = -10;
		triggerSsid = "";

		currentRowId = (bundle == null) ? null 
				: (Long) bundle.getSerializable("_id");

		if (currentRowId == null) {
			Bundle extras = getIntent().getExtras();
			currentRowId = extras != null ? Long.valueOf(extras.getLong("_id")) : null;
			if (extras != null && extras.getInt("CYCLE_ID")  != 0) {
				currentCycle = extras.getInt("CYCLE_ID");
			} else {
				currentCycle = 1;
			}

			uid = (bundle == null) ? null : (String) bundle.getSerializable("uid");

			if (uid == null) {
				Bundle extras2 = getIntent().getExtras();
				if (extras2 != null) {

					// A UID extra clears the row id, so updateFields finds the tag by uid instead.
					if (extras2.getString("UID") != null) {

						uid = extras2.getString("UID");
						currentRowId = null;

					  }
				}
			}

			Bundle mbundle = getIntent().getExtras();
			if (mbundle != null) {

				// In edit mode, the uid and trigger type come from the extras. A numeric
				// ROWID_EDIT restores the row id; a value that does not parse is logged, and the
				// row id from the UID step stays.
				if (mbundle.getString("EDITMODE") != null) {

					uid = mbundle.getString("UID");
					triggerType = mbundle.getInt("RETAG_TRIGGER_TYPE");

					try {
						if (!"".equals(mbundle.getString("ROWID_EDIT"))
								&& mbundle.getString("ROWID_EDIT") != null) {
							currentRowId = Long.parseLong(mbundle.getString("ROWID_EDIT"));
							Log.e("TagEdit", "editmode");
						}

					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

				}
			}

			Bundle mbundle_trig = getIntent().getExtras();

			if (mbundle_trig != null) {

				// getInt returns 0 for a missing key. So whenever extras exist without
				// RETAG_TRIGGER_TYPE, triggerType becomes 0 and triggerSsid becomes null.
				if (mbundle_trig.getInt("RETAG_TRIGGER_TYPE") > -1) {

					triggerType = mbundle_trig.getInt("RETAG_TRIGGER_TYPE");
					triggerSsid = mbundle_trig.getString("RETAG_TRIGGER_SSID");
					mbundle_trig.getInt("RETAG_TRIGGER_isCONNECTED");

				}

			}
		}

		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		preferences.getBoolean("counting", false);
		Boolean dontask = preferences.getBoolean("dontask", false);
		
		if(dontask == false) {

			// The stored day, month and year are passed to Calendar.set as they are, so the month
			// must be 0-based. If all three are missing, the defaults of 0 give a date far in the
			// past, and the dialog shows.
			int mDay = preferences.getInt("mDay",0);
			int mMonth = preferences.getInt("mMonth",0);
			int mYear = preferences.getInt("mYear",0);

			long diffDays;
			long todate;
			long swdate;

			Calendar fromDate = Calendar.getInstance();
			fromDate.set(mYear, mMonth, mDay, 0, 0, 0);
			fromDate.set(Calendar.MILLISECOND, 0);
			swdate = fromDate.getTimeInMillis();

			Calendar mC = Calendar.getInstance();

			mC.set(Calendar.HOUR_OF_DAY, 0);
			mC.set(Calendar.MINUTE, 0);
			mC.set(Calendar.SECOND, 0);
			mC.set(Calendar.MILLISECOND, 0);

			todate = mC.getTimeInMillis();

			// Both times are set to midnight before dividing by 86,400,000 ms per day. The
			// quotient is rounded, so that a daylight-saving hour between them costs no day.
			diffDays = Math.round((todate - swdate) / (24.0 * 60 * 60 * 1000));


			// The PRO package waits more than 5 days (6 or more), and other packages more than 2.
			// Example: a stored date of March 1 and today March 4 gives 3, which shows only the
			// non-PRO dialog.
			if(getPackageName().equals("com.norvato.NFC_ReTAG_PRO")) {
				if(diffDays>5) {


					final Dialog dlg = new Dialog(this);
					dlg.setContentView(R.layout.noticedialog_thanks_pro);
					dlg.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					dlg.setTitle(R.string.thank_you);
					dlg.setCancelable(true);


					Button donate = (Button) dlg.findViewById(R.id.ok_btn_pro);

					donate.setOnClickListener(new TagEditGbClickListener(this, 6));

					Button ok_btn = (Button) dlg.findViewById(R.id.ask2days_btn_pro);
					ok_btn.setOnClickListener(new TagEditGbMenuListener(this, dlg, 3));

					Button later = (Button) dlg.findViewById(R.id.never_btn_pro);
					later.setOnClickListener(new TagEditGbMenuListener(this, dlg, 4));

					//show counting info
					dlg.show();


				}
			} else {
				if(diffDays>2) {


					final Dialog dlg = new Dialog(this);
					dlg.setContentView(R.layout.noticedialog_two_months);
					dlg.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					dlg.setTitle(R.string.thank_you);
					dlg.setCancelable(true);


					Button donate = (Button) dlg.findViewById(R.id.ok_btn);
					donate.setOnClickListener(new TagEditGbClickListener(this, 4));

					Button google_play_btn = (Button) dlg.findViewById(R.id.cancel_btn);
					google_play_btn.setOnClickListener(new TagEditGbClickListener(this, 5));

					Button ok_btn = (Button) dlg.findViewById(R.id.ask2days_btn);
					ok_btn.setOnClickListener(new TagEditGbMenuListener(this, dlg, 1));

					Button later = (Button) dlg.findViewById(R.id.never_btn);
					later.setOnClickListener(new TagEditGbMenuListener(this, dlg, 2));

					dlg.show();
				}

			}

		}

		addActivityButton.setOnClickListener(new TagEditGbClickListener(this, 7));
		nextCycleButton.setOnClickListener(new TagEditGbClickListener(this, 0));
		helpButton.setOnClickListener(new TagEditGbClickListener(this, 1));
		previousCycleButton.setOnClickListener(new TagEditGbClickListener(this, 2));
		addCycleButton.setOnClickListener(new TagEditGbClickListener(this, 3));


		// Lets a long press on a list row call onCreateContextMenu.
		registerForContextMenu(activityList);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		
		
		// Runs only on devices that report an NFC adapter. The returned string is discarded; the
		// call only sets currentUri and lastActivityName.
		if(NfcAdapter.getDefaultAdapter(this)!= null)
		{
			buildActivityString();
		}

	}

//_OnCreate-------------End------------------------------------------//
	
	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		// FORCE PORTRAIT
		super.onConfigurationChanged(newConfig);
		try {

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		catch (Exception ex) {
		}
	}

/////////////////////////////////////////////////////////////////
	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.add(0, CLICK_HOLD_ID_CHANGE, 0, R.string.menu_edit);
		menu.add(0, CLICK_HOLD_ID_DELETE, 0, R.string.menu_delete);

	}


	//------------------Options Menu------------//

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
	    MenuInflater inflater;

		if(getPackageName().equals("com.norvato.NFC_ReTAG_PRO")){
			 inflater = getMenuInflater();
			inflater.inflate(R.menu.tagedit_menu_pro, menu);

		}  else {

			inflater = getMenuInflater();
			inflater.inflate(R.menu.tagedit_menu, menu);
    
		}
    	
		return true;

	}
	
	
	/**
	 * One AlertDialog.Builder is created per call and is used by whichever case builds a dialog.
	 * Every dialog case stores its dialog in currentDialog so onDestroy can dismiss it.
	 */
	@Override
	public final boolean onMenuItemSelected(int featureId, MenuItem item) {
	    // Handle presses on the action bar items
	 	Intent i;
	 	
	 	AlertDialog.Builder builder = new AlertDialog.Builder(this);

	 	switch (item.getItemId()) {
	 	
	 	// Opens ShowDB, clearing the activities above it in the task.
	 	case android.R.id.home:
	 		i = new Intent(this, ShowDB.class);
	 		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |  Intent.FLAG_ACTIVITY_CLEAR_TOP);
	 		startActivity(i);
	 		return true;

	 	case R.id.menu_bottom_help: {

			builder.setMessage(DialogHelper.beginMessage(builder, R.string.help, true).append(getString(R.string.help_text)).append("\n\n").toString());
			builder.setPositiveButton(R.string.ok, new TagEditGbDialogListener(this, 1));

			currentDialog = builder.create();
			currentDialog.show();

			((TextView) currentDialog.findViewById(android.R.id.message)).setTextSize(14.0F);

			return true;
	 	}
	 		
	 	case R.id.menu_bottom_prefs: {
	 		
	 		preferences = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
	 		
	 		// A false license flag sends the user to the PCheck_norvato screen, except in the FREE
	 		// package, which sets the flag to true.
	 		Boolean mIsRegistered = preferences.getBoolean("lic3nse_ok",false);
			
			// the free package always counts as registered
			if(getPackageName().equals("com.norvato.NFC_ReTAG_FREE")){
				mIsRegistered = true;
			} 
	 		
	 	    // A _PRO package name always goes through PCheck_norvato, whatever the stored flag.
	 	    // The extra names the screen to open afterwards.
	 	    if(getPackageName().equals("com.norvato.NFC_ReTAG_PRO") || !mIsRegistered)
	 	    {
	 	    	i = new Intent(getBaseContext(), PCheck_norvato.class);
	 	    	i.putExtra("ReTag_startActivity","ReTag_prefs.class");
	 	    }
	 	    else
	 	    	i = new Intent(getBaseContext(), ReTag_prefs.class);

	 	    startActivity(i);

	 	    return true;
	 	}
	 	    
	 	  //----------------------------------//		
	 	case R.id.menu_add_cycle:

	 		// Once the cycle is added, the new last cycle becomes the working one; with 3 cycles,
	 		// currentCycle becomes 4. The notify, loader restart, field refresh and list rebuild
	 		// then show the empty new cycle.
	 		if (dbAdapter.incrementCycles(currentRowId, cycleCount)) {
				currentCycle = cycleCount + 1;
				getContentResolver().
				notifyChange(Uri.withAppendedPath(TagDB_Provider.smallTagUri, String.valueOf(currentRowId)), null);

			    reloadCursor();
			    updateFields();
			    loadActivityList();
		    }

	 		return true;

	 		
	 		//----------------------------------//	
        case R.id.menu_delete_cycle:


			// Only the last cycle can be deleted, and never cycle 1. With cycleCount 3, deletion
			// works only while cycle 3 is shown, and afterwards cycle 2 is current.
			if (currentCycle != cycleCount || currentCycle == 1 ) {

				Toast.makeText(getApplicationContext(),
						R.string.delete_last_cycle_only,
						Toast.LENGTH_SHORT).show();

			} else  {
				//delete cycle here
				if (dbAdapter.deleteActivityCycle(currentCycle, currentRowId, cycleCount)) {

					// re-set the working currentcycle to last cycle making changes active
					currentCycle--;

					// Both the tag URI and the activity URI of the new current cycle are notified
					// before the reload.
					getContentResolver().
							notifyChange(Uri.withAppendedPath(TagDB_Provider.smallTagUri, String.valueOf(currentRowId)), null);

					Uri activityUri = Uri.withAppendedPath(Uri.withAppendedPath(TagDB_Provider.activityTableUri,
							String.valueOf(currentCycle)),String.valueOf(currentRowId));

					getContentResolver().
						notifyChange(activityUri, null);

					reloadCursor();
					updateFields();
					loadActivityList();

				}

		    }

			return true;
	 		
      // ----------------------------------//
	 	case R.id.menu_details:

	 		//tag stats dialog here
			showTagInfo();
	 		return true;
	 		
	 		//----------------------------------//	
	 		
	 	case R.id.menu_add_template: {
	 		
	 		// Needs a non-empty title and uid. saveTag runs first so the tag has a row before a
	 		// template is chosen.
	 		String title = titleText.getText().toString();
			String uid = uidText.getText().toString();
			
			//CANNOT SAVE TO DATABASE
			if(title.equals("") || uid.equals("")){

				Toast toast = Toast.makeText(this, R.string.name_or_uid_empty, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			} else {
			
				//write data to database
				saveTag();

				//add tag as a new tag_template?
				Cursor template_cur = dbAdapter.queryTemplates();
				
				if(template_cur != null) {
					
					//create array for menu

					ArrayList<String> menu_string = new ArrayList<String>();
					ArrayList<String> menu_ids = new ArrayList<String>();

					// Names and ids are collected into two lists at the same index, so the choice
					// listener can map a picked name back to its _id. A cursor with no rows yields
					// a dialog with no items.
					for(int j = 0; j < template_cur.getCount(); j++) {
						template_cur.moveToPosition(j);

						String template_name = template_cur.getString(template_cur.getColumnIndexOrThrow("template_name"));
						String ids = template_cur.getString(template_cur.getColumnIndexOrThrow("_id"));

						menu_string.add(template_name);
						menu_ids.add(ids);

					}



				String [] templateNames = menu_string.toArray(new String[menu_string.size()]);
				final String[] ids = menu_ids.toArray(new String[menu_string.size()]);
				  
				  builder.setTitle(R.string.choose_template_title); 
				  builder.setItems(templateNames, new ChoiceClickListener(this, templateNames, ids, 4)); 
				  currentDialog = builder.create();
				  currentDialog.show();

				  template_cur.close();

				} else {
					Toast.makeText(getApplicationContext(), 
				    		 R.string.no_template_found, Toast.LENGTH_SHORT)
				    		 .show();
				  }
		  	}
	 		
	 		return true;
	 	}
	 		
	 		//----------------------------------//	
	 	case R.id.menu_write_activity_tag: {

			String title_write = titleText.getText().toString();

			// Passes the row id, the current title and the current cycle to the tag-writing
			// screen.
			Intent writeIntent = new Intent(getBaseContext(), Write_ActivityTag.class);
			writeIntent.putExtra("Tag_ID", currentRowId);
			writeIntent.putExtra("Tag_NAME", title_write);
			writeIntent.putExtra("mCycle_ID", (currentCycle));
			startActivity(writeIntent);


	 		return true;
	 	}
	 		
	 		//----------------------------------//	
	 		
	 	case R.id.menu_beam: {

			builder.setMessage(DialogHelper.beginMessage(builder, R.string.beam_info_title, true).append(getString(R.string.beam_info_text)).append("\n\n").toString());
			builder.setPositiveButton(R.string.ok, new TagEditGbDialogListener(this, 11));

			currentDialog = builder.create();
			currentDialog.show();

			TextView message = (TextView) currentDialog.findViewById(android.R.id.message);
			message.setTextSize(14.0F);


			return true;
	 	}

	 		//----------------------------------//	
	 	case R.id.menu_bottom_pro: {

			builder.setMessage(getString(R.string.pro_text1) + "\n\n" + getString(R.string.pro_text2));
			builder.setTitle(R.string.pro_version);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.download_pro, new TagEditGbDialogListener(this, 6));
			builder.setNegativeButton(R.string.cancel, new TagEditGbDialogListener(this, 7));

			currentDialog = builder.create();
			currentDialog.show();

			((TextView) currentDialog.findViewById(android.R.id.message)).setTextSize(14.0F);

			return true;
	 	}

	 		//----------------------------------//	
	 	case R.id.menu_bottom_pro_features: {

			builder.setMessage(getString(R.string.pro_text3) + "\n\n");
			builder.setTitle(R.string.pro_version);
			builder.setCancelable(true);
			builder.setNeutralButton(R.string.pro_buy, new TagEditGbDialogListener(this, 4));
			builder.setPositiveButton(R.string.ok, new TagEditGbDialogListener(this, 5));

			currentDialog = builder.create();
			currentDialog.show();

			((TextView) currentDialog.findViewById(android.R.id.message)).setTextSize(14.0F);

			return true;
	 	}

	 		//----------------------------------//	
	 	case R.id.menu_info_disclaimer: {

			builder.setMessage(DialogHelper.beginMessage(builder, R.string.disclaimer, true)
					.append(getString(R.string.disclaimer_text1)).append("\n\n")
					.append(getString(R.string.disclaimer_text2)).append("\n\n")
					.append(getString(R.string.disclaimer_text3)).toString());
			builder.setPositiveButton(R.string.ok, new TagEditGbDialogListener(this, 0));

			currentDialog = builder.create();
			currentDialog.show();

			((TextView) currentDialog.findViewById(android.R.id.message)).setTextSize(14.0F);

			return true;
	 	}

	 		//----------------------------------//	
	 	case R.id.menu_info_new: {

			builder.setMessage(DialogHelper.beginMessage(builder, R.string.news_title, true).append(getString(R.string.news_text)).append("\n\n").toString());
			builder.setPositiveButton(R.string.ok, new TagEditGbDialogListener(this, 8));

			currentDialog = builder.create();
			currentDialog.show();

			((TextView) currentDialog.findViewById(android.R.id.message)).setTextSize(14.0F);

			return true;
	 	}

	 		//----------------------------------//	
	 	case R.id.menu_info_rate_app: {

			Toast toast = Toast.makeText(getApplicationContext(), R.string.loading_market, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

			// Any exception from starting the market intent, for example when no app handles it,
			// is ignored.
			try {
				Intent rateIntent = new Intent(Intent.ACTION_VIEW);
				rateIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
				startActivity(rateIntent);
			} catch (Exception e) {
			}

			return true;
	 	}

	 		//----------------------------------//	
	 	case R.id.menu_para_placeholders: {

			builder.setMessage(DialogHelper.beginMessage(builder, R.string.placeholders_title, true).append(getString(R.string.placeholders_text)).append("\n\n").toString());
			builder.setPositiveButton(R.string.ok, new TagEditGbDialogListener(this, 10));

			currentDialog = builder.create();
			currentDialog.show();

			((TextView) currentDialog.findViewById(android.R.id.message)).setTextSize(14.0F);

			return true;
	 	}

	 		//----------------------------------//	
	 	case R.id.menu_plugin_info: {

			builder.setMessage(R.string.plugin_info_text);
			builder.setTitle(R.string.plugin_info_title);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.download_plugin, new TagEditGbDialogListener(this, 2));
			builder.setNegativeButton(R.string.cancel, new TagEditGbDialogListener(this, 3));

			currentDialog = builder.create();
			currentDialog.show();

			((TextView) currentDialog.findViewById(android.R.id.message)).setTextSize(14.0F);

			return true;
	 	}

	 		//----------------------------------//	
	 	case R.id.menu_save_template: {

			DialogHelper.prepare(builder, R.string.save_template_question, R.string.save_template, true)
					.setPositiveButton(R.string.ok, new TagEditGbDialogListener(this, 12))
					.setNegativeButton(R.string.cancel, new ConstantDialogListener(10));

			currentDialog = builder.create();
			currentDialog.show();

			return true;
	 	}

	 		//----------------------------------//	
	 	case R.id.menu_write_info: {

			builder.setMessage(DialogHelper.beginMessage(builder, R.string.why_writing_tags, true).append(getString(R.string.why_writing_tags_text)).append("\n\n").toString());
			builder.setPositiveButton(R.string.ok, new TagEditGbDialogListener(this, 9));

			currentDialog = builder.create();
			currentDialog.show();

			((TextView) currentDialog.findViewById(android.R.id.message)).setTextSize(14.0F);

			return true;
	 	}

		default:
			return super.onMenuItemSelected(featureId, item);
	 	}
	}
	
	/**
	 * restartLoader drops the old loader and starts one with the current row id and cycle, which
	 * switching cycles requires. It is skipped while there is no row id, but buildActivityString
	 * runs in every case.
	 */
	public final void reloadCursor() {
		//RELOAD CURSOR
		if (currentCycle < 1) {
			currentCycle = 1;
		}

		Bundle bundle = new Bundle();
		if(currentRowId != null) {
			bundle.putLong("KEY_ROWID", currentRowId);
			bundle.putInt("KEY_CID", currentCycle);
			LoaderManager.getInstance(this).restartLoader(1, bundle, this);
		}

		buildActivityString();

	}
	
	/**
	 * Shows a toast when both title and uid are empty. It does nothing when only the title is
	 * empty. Otherwise it inserts a new row or updates the title and uid of the existing one. An
	 * update never changes the stored trigger type.
	 */
	public final void saveTag() {
		
		String title = titleText.getText().toString();
		String uid = uidText.getText().toString();
		
		if (title.equals("") && uid.equals("")) {
		    Toast toast = Toast.makeText(this, R.string.title_and_uid_are_empty, Toast.LENGTH_LONG);
		    toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		} else if (!title.equals("")) {
			if (currentRowId == null) {
				
				// an unknown trigger type is stored as 0
				if(triggerType == -10) triggerType = 0;

				long id = dbAdapter.insertTag(
						triggerType, 
						title,
						uid);
				
				// Tech and stats rows are added only when the insert returned a positive id.
				// Failures on either one are only logged.
				if (id > 0) {
					currentRowId = id;
					
					long id_t = -1;
					
					//insert default tech info
					try {

				// Trigger types 3, 4, 5, 6, 8, 9 and 10 store "NON NFC" with this uid. Any other
				// type takes the static tag info and uid held by NFC_ReTAG.
				if (triggerType == 3 ||
						triggerType == 4 ||
						triggerType == 5 ||
						triggerType == 6 ||
						triggerType == 8 ||
						triggerType == 9 ||
						triggerType == 10) {

					id_t = dbAdapter.insertTagTech(id, "NON NFC", uid);

			    } else {
						id_t = dbAdapter.insertTagTech(id, NFC_ReTAG.tagInfo, NFC_ReTAG.tagUid);
				      }

					} catch(Exception e) {
						e.printStackTrace();
					}
					
					if(id_t < 0) {
						Log.d("NFC ReTAG", "Error writing tech table");
					}
					
					long id_s = dbAdapter.insertTagStats(currentRowId);
					
                    if(id_s < 0) {
						Log.d("NFC ReTAG", "Error writing stats table");
					}
                    
				}
			} else {
				
				dbAdapter.updateTag(
						currentRowId,
						title,
						uid);

			}
		}
	}
	
	/**
	 * The dialog cannot be cancelled. After show(), the positive button's click listener is
	 * replaced with ActionClickListener. This bypasses AlertDialog's own handler, which would
	 * close the dialog after any click, so closing is left to that listener. The replacement must
	 * come after show(), since getButton returns the button only once the dialog has been created.
	 */
	public final void showNameDialog() {

		//show alert to get the name

		AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(this);

		LayoutInflater inflater = getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.name_dialog, null);
		dialogbuilder.setView(dialoglayout);
		dialogbuilder.setCancelable(false);

		final EditText mEditText = (EditText) dialoglayout.findViewById(R.id.name_edit);

		dialogbuilder.setTitle(R.string.tag_name);
		dialogbuilder.setCancelable(false);
		dialogbuilder.setNegativeButton(R.string.cancel, new TagEditGbDialogListener(this, 13));
		dialogbuilder.setPositiveButton(R.string.ok, new ConstantDialogListener(11));

		nameDialog = dialogbuilder.create();
		nameDialog.show();

		nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ActionClickListener(this, mEditText, 4));

	}

	/**
	 * Closes the database and dismisses any open dialog, so no dialog window outlives the
	 * activity.
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		dbAdapter.closeDatabase();
		if (nameDialog != null) {
			nameDialog.dismiss();
		}
		if (currentDialog != null) {
			currentDialog.dismiss();
		}
	}

	/**
	 * updateFields in onResume shows the name dialog again while the title is still empty.
	 */
	@Override
	public final void onPause() {
		super.onPause();
		if (nameDialog != null) {
			nameDialog.dismiss();
		}
	}

	/**
	 * For a new tag, reloadCursor skips the loader because there is no row id yet. updateFields
	 * may then insert the tag, and loadActivityList starts the loader with the new id.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		dbAdapter.openDatabase();
		reloadCursor();
		updateFields();
		loadActivityList();
	}

	/**
	 * Saves the tag first so that a titled new tag has a row id to store. onCreate reads "_id"
	 * back, and reads "uid" only when "_id" is null.
	 */
	@Override
	public final void onSaveInstanceState(Bundle bundle) {
		saveTag();
		bundle.putSerializable("_id", currentRowId);
		bundle.putSerializable("uid", uid);
		bundle.putSerializable("activity_id", selectedActivityId);
		super.onSaveInstanceState(bundle);
	}

	/**
	 * Opens the database again when the activity becomes visible. dbAdapter is closed in
	 * onDestroy.
	 */
	@Override
	public final void onStart() {
		super.onStart();
		dbAdapter.openDatabase();
	}

}
