/*
 * Edits one stored NFC tag: its title, its UID and the numbered cycles of activities attached to
 * it, read and written through TAGDBAdapter and the TagDB_Provider content URIs. onCreate picks
 * the tag from saved state or intent extras, which carry a row id, a UID to look up, or an
 * edit-mode UID and row id pair. onResume then rebuilds the payload, fills the header fields and
 * attaches the activity list. The static tagRowId, currentCycle and cycleCount tie the methods
 * together: loader 1 reads the activities of currentCycle for tagRowId, formatActivityText turns
 * their stored codes into readable rows, and buildPayloadString joins them into payloadText, which
 * is pushed as a foreground NDEF message below API 14. Menu items add or remove cycles, apply or
 * save templates and open further screens, each followed by refresh calls so that the list, the
 * header and the payload agree.
 */
package com.norvato.NFC_ReTAG_FREE;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * Implements LoaderCallbacks so that loader id 1 feeds the activity list through onCreateLoader,
 * onLoadFinished and onLoaderReset.
 */
public class TagEdit_GB extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	TextView titleView;
	TextView uidView;
	TextView cycleView;
	private TextView cycleSumView;
	private ImageButton editTagButton;
	private ImageButton nextButton;
	private ImageButton prevButton;
	private Button confirmButton;
	private Button addActivityButton;
    EditText tagNameInput;
	
	/**
	 * Replaced with a new instance on every refreshCycleList call; it starts without a cursor
	 * until onLoadFinished swaps one in.
	 */
	public SimpleCursorAdapter cursorAdapter;
	
	/**
	 * Static, so onActivityResult can write the data string returned for request code 2 into it.
	 */
	static EditText dataField;

    /**
     * Row id of the list entry last clicked or chosen from the context menu; it is cleared after a
     * delete.
     */
    Long selectedItemId;

    /**
     * Database row id of the tag being edited, or null while the tag is not stored yet. saveTag
     * fills it after an insert, and loadTagFields fills it when a UID lookup finds a row. Static,
     * so every instance of this activity shares one value.
     */
    public static Long tagRowId;

    /**
     * Cycle URI built by buildPayloadString on each call; loader 1 builds its own URI inside
     * onCreateLoader.
     */
    private Uri cycleUri;
    
    /**
     * Activity codes whose parameter is an index into onOffNames. formatActivityText consults this
     * list only after none of the codes it handles explicitly has matched.
     */
    private int[] activityTypeCodes = {20,21,5,6,8,27,22, 26,41};
	
   	/**
   	 * Scratch values for the loop in buildPayloadString; each row overwrites them.
   	 */
   	private String activityName;
   	private String parameterValue;
   	/**
   	 * Label arrays loaded from resources in onCreate. formatActivityText indexes them with the
   	 * numbers stored in the activity rows.
   	 */
   	private String[] activityOrderNames;
   	private String[] onOffNames;
   	private String[] ringerNames;
   	private String[] mediaButtonNames;
   	private String[] displayTimeoutNames;
   	private String[] stayOnNames;
   	private String[] discoverabilityNames;
   	
   	/**
   	 * Used by formatActivityText to turn a stored package name into its installed application
   	 * label.
   	 */
   	private PackageManager packageManager;
   	
   	/**
   	 * 1-based cycle shown in cycleView. refreshPayload and refreshCycleList raise any value below
   	 * 1 to 1, and the next button can move it one past cycleCount.
   	 */
   	static int currentCycle;
   	/**
   	 * Number of cycles of the tag, read from nr_of_cycles by loadTagFields; the cycle buttons and
   	 * the cycle menu items check against it.
   	 */
   	static int cycleCount;
   	
   	/**
   	 * UID taken from saved state or the intent extras; loadTagFields uses it to look up a tag when
   	 * there is no row id yet.
   	 */
   	private String uidText;
	String cachedName;
	private ListView activityList;
	/**
	 * Used as the record id of the beam NDEF record, so the record carries no id.
	 */
	private static final byte[] emptyBytes = new byte[0];
	SharedPreferences prefs;
	/**
	 * Read from the beam_free_pro preference in onResume on API 14 and above.
	 */
	private int beamMode;
	/**
	 * Static payload text rebuilt by refreshPayload and onCreate; buildBeamRecord encodes it into
	 * the pushed record.
	 */
	private static String payloadText;
	/**
	 * The dialogs are kept in fields so that onDestroy, and onPause for addNameDialog, can dismiss
	 * any that are still showing.
	 */
	Dialog beamDialog;
	Dialog writeInfoDialog;
	AlertDialog pluginDialog;
	Dialog placeholdersDialog;
    NfcAdapter nfcAdapter;
	Dialog addNameDialog;
    
	//Admob
	private AdView adView;
	
    /**
     * Opened in onCreate, onStart and onResume, and closed in onDestroy; every insert, update,
     * delete and template call goes through it.
     */
    TAGDBAdapter dbAdapter;

	
    /**
     * Turns a raw cell value into display text, based on the row view it is bound to. For
     * activity_text the value is an index into activityOrderNames. For parameter_text it is the
     * computed "code#parameter" column from onCreateLoader, and the code selects how the parameter
     * is shown. Any other view returns the value unchanged; a parse failure returns the raw value
     * or the raw parameter.
     */
    private String formatActivityText(TextView txtView, String recordText) {
    	int splitPoint = 0;
 	int code = 0;
    	String activityParsed = recordText;
	String parameterParsed = "";

         switch(txtView.getId()) {
          case R.id.activity_text: 
         	int id = 0;
         	try {
 				id = Integer.parseInt(recordText);
 				activityParsed = activityOrderNames[id];
 			} catch (NumberFormatException e) {e.printStackTrace();}
         	     	 
         	 break;
          case R.id.parameter_text:  
         	 // This is the length of the text before the first '#', so the substring below keeps
         	 // everything after that first '#', including any later '#'. For example, "7#2" gives
         	 // splitPoint 1 and parameter "2".
         	 splitPoint = recordText.split("#", -1)[0].length();
         	 code = 0;
         	 parameterParsed = recordText.substring(splitPoint+1);

 			try {
 				// A non-numeric code throws here, and the outer catch then shows the raw
 				// parameter.
 				code = Integer.parseInt(recordText.split("#", -1)[0]); 

 				// Each branch below parses the parameter as an index into its label array and
 				// falls back to the raw parameter when it is not a number.
 				if(code==12) {
 					try {
 						id = Integer.parseInt(parameterParsed);
 						activityParsed = mediaButtonNames[id];
 					} catch (NumberFormatException e) {e.printStackTrace(); activityParsed = parameterParsed;}
 				} else if(code==7) {
 					try {
 						id = Integer.parseInt(parameterParsed);
 						activityParsed = ringerNames[id];
 					} catch (NumberFormatException e) {e.printStackTrace(); activityParsed = parameterParsed;}
 				} else if(code==25) {
 					try {
 						id = Integer.parseInt(parameterParsed);
 						// The negative values -10, -20 and -30 become the auto off, auto on and
 						// auto toggle labels; any other number is shown as itself.
 						switch(id) {
 						case -10:
 							activityParsed = getString(R.string.sp_auto) + " " + getString(R.string.sp_off);
 							break;
 						case -20:
 							activityParsed = getString(R.string.sp_auto) + " " + getString(R.string.sp_on);
 							break;							
 						case -30:
 							activityParsed = getString(R.string.sp_auto) + " " + getString(R.string.sp_toggle);
 							break;
 						default:
 							activityParsed = String.valueOf(id);
 							break;
 						}
 					} catch (NumberFormatException e) {e.printStackTrace(); activityParsed = parameterParsed;}
 				} else if(code==37) {
 					try {
 						id = Integer.parseInt(parameterParsed);
 						activityParsed = discoverabilityNames[id];
 					} catch (NumberFormatException e) {e.printStackTrace(); activityParsed = parameterParsed;}
 				} else if(code==31) {
 					try {
 						id = Integer.parseInt(parameterParsed);
 						activityParsed = displayTimeoutNames[id];
 					} catch (NumberFormatException e) {e.printStackTrace(); activityParsed = parameterParsed;}
 				} else if(code==32) {
 					try {
 						id = Integer.parseInt(parameterParsed);
 						activityParsed = stayOnNames[id];
 					} catch (NumberFormatException e) {e.printStackTrace(); activityParsed = parameterParsed;}
 				} else if(code==9) {
 					try {
 						// The parameter is a package name, and its installed label is shown; a
 						// package that is not installed shows the package name itself.
 						ApplicationInfo app = packageManager.getApplicationInfo(parameterParsed, PackageManager.GET_META_DATA);
 						activityParsed = (String) packageManager.getApplicationLabel(app);
 					} catch (NameNotFoundException e) {e.printStackTrace(); activityParsed = parameterParsed;}

 				} else if(code==36) { 
 					try {
 	 				// Shows the text after the first "/#/" separator; a parameter without that
 	 				// separator throws an index exception, which is caught here so the raw
 	 				// parameter is shown.
 	 				activityParsed = (String) parameterParsed.split("/#/", -1)[1];
 	 				} catch (Exception e) {e.printStackTrace(); activityParsed = parameterParsed;} 				 					
 				} else if((code==40) || (code == 38) || (code == 39)) { 
 						// These codes show a fixed "file" label instead of their parameter.
 						activityParsed = getString(R.string.file);
 				} else if(code==44) {
 						// The parameter is a template row id; getTemplateName returns that
 						// template's name, or the id as text when no row matches.
 						id = Integer.parseInt(parameterParsed);
 					activityParsed = getTemplateName(id);
 				} else if((code==33)) {
 					int split = 0;
			  		// The first two characters give a length N; the next N characters are shown
			  		// followed by " ***", and anything after them is not shown. For example,
			  		// "03abcdef" displays as "abc ***".
			  		split = Integer.parseInt(parameterParsed.substring(0, 2));
			  		activityParsed = parameterParsed.substring(2, split+2);
			  		activityParsed += " ***";
 				} else if((code==42) || (code == 43)) {
			  		// Uses the same two-character length prefix. The value -9 selects a form shown
			  		// as "ReTag BC " plus the rest; otherwise the first N characters and the
			  		// remainder are joined by a space, so "03abcxyz" displays as "abc xyz".
			  		int split = Integer.parseInt(parameterParsed.substring(0, 2));
			  	 	if (split == -9) {
				  		activityParsed = "ReTag BC " + parameterParsed.substring(2);
			  	 	} else {
				  		activityParsed = parameterParsed.substring(2, split+2) + " ";
				  		activityParsed += parameterParsed.substring(split+2); 				  		
			  		}
 				} else {
 					// Unknown codes show the raw parameter. Codes found in activityTypeCodes
 					// replace it with the onOffNames label at the parsed index, so "5#1" shows
 					// onOffNames[1].
 					activityParsed = parameterParsed;
 					for(int i=0;i<activityTypeCodes.length;i++) {
 						if(activityTypeCodes[i] == code) {
 							id = Integer.parseInt(parameterParsed);
 							activityParsed = onOffNames[id];
 							break;
 						}
 					}
 				}

 			} catch (NumberFormatException e) {e.printStackTrace(); activityParsed = parameterParsed;} 
    	// The parameter_text case falls through to here after its branch, which leaves the parsed
    	// result unchanged.
    	default: 
         break;
       }
         	 
         return activityParsed;
    }
    
    /**
     * Returns the template_name of the given template row. It falls back to the numeric id as text
     * when the query returns no rows or lacks that column.
     */
    private String getTemplateName(int templateID) {
    	String name = String.valueOf(templateID);
    	Long rowID = Long.valueOf(templateID);
    	try {
    		Cursor c = dbAdapter.queryTemplate(rowID);
    		if ((c != null) && (c.getCount() > 0)) {
        		c.moveToFirst();        		
        		int idx0 = c.getColumnIndexOrThrow("template_name");
        		name = c.getString(idx0);
    		}
    		c.close();
    	} catch (IllegalArgumentException e) {e.printStackTrace();}
    	return name;
    }
    
    /**
     * Counts whole days between the install date stored in the mDay, mMonth and mYear preferences
     * and today, both taken at midnight. It shows a rating dialog after more than 2 days for other
     * packages, or more than 5 days for the PRO package. For example, an install on the 1st
     * checked on the 4th gives 3 days, so the non-PRO dialog opens. Once dontask is true, nothing
     * is shown.
     */
    private void checkRatingPrompt() {
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean counting = prefs.getBoolean("counting", false);
		Boolean dontask = prefs.getBoolean("dontask", false);
		if (!dontask) {
			int day =0;
			int month =0;
			int year=0;
			day = prefs.getInt("mDay", 0);
		    month = prefs.getInt("mMonth", 0);
		    year = prefs.getInt("mYear", 0);
		    
        	Calendar installCal = Calendar.getInstance();
        	installCal.set(year, month, day, 0, 0, 0);
        	installCal.set(Calendar.MILLISECOND, 0);
        	Calendar now = Calendar.getInstance();
        	now.set(Calendar.HOUR_OF_DAY, 0);
        	now.set(Calendar.MINUTE, 0);
        	now.set(Calendar.SECOND, 0);
        	now.set(Calendar.MILLISECOND, 0);
        	long msDiff = now.getTimeInMillis() - installCal.getTimeInMillis();
			// Integer division by 86,400,000 ms drops partial days, so a difference of 2.9 days
			// counts as 2.
			long daysInstalled = msDiff / (1000 * 60 * 60 * 24);   		    
        	if (!getPackageName().equals("com.norvato.NFC_ReTAG_PRO")) {	        		
	        	if (daysInstalled > 2) {
	        		showRateDialog();}
        	} else {
	        	if (daysInstalled > 5) {
	        		showProRateDialog();}        		
        	}        		   		    
		}
	}
    
    /**
     * Each store button sets dontask before it opens the store page, so the prompt does not come
     * back. "Later" only dismisses the dialog, so checkRatingPrompt shows it again on the next
     * onCreate.
     */
    private void showRateDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.askuser);
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialog.setTitle(R.string.thank_you); 
		dialog.setCancelable(true);
		
		Button rateButton = (Button) dialog.findViewById(R.id.rate_button);
		rateButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Editor editor = prefs.edit();
				editor.putBoolean("dontask", true);
				editor.commit();
 			 	try	{
 			 		// A failure to start the store intent is caught and printed, so the click does
 			 		// not crash the screen.
 			 		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norvato.NFC_ReTAG_FREE"));
 			 		startActivity(marketIntent);
 			 	} catch (Exception e) {e.printStackTrace();}
			}
		});
		Button goProButton = (Button) dialog.findViewById(R.id.gopro_button);
		goProButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Editor editor = prefs.edit();
				editor.putBoolean("dontask", true);
				editor.commit();
 			 	try	{
 			 		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norvato.NFC_ReTAG_PRO"));
 			 		startActivity(marketIntent);
 			 	} catch (Exception e) {e.printStackTrace();
 			 	}
 			}
		});
		Button later = (Button)dialog.findViewById(R.id.remindlater_button);
		later.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button dontask = (Button)dialog.findViewById(R.id.dontask_button);
		dontask.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Editor editor = prefs.edit();
				editor.putBoolean("dontask", true);
				editor.commit();				
				dialog.dismiss();
			}
		});
		dialog.show();
		
    }    	
    /**
     * Same flow as showRateDialog, but with the PRO layout and a single store button that points
     * to the PRO package.
     */
    private void showProRateDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.askuser_pro);
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialog.setTitle(R.string.thank_you); 
		dialog.setCancelable(true);
		
		Button rateButton = (Button) dialog.findViewById(R.id.rate_pro_button);
		rateButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Editor editor = prefs.edit();
				editor.putBoolean("dontask", true);
				editor.commit();
 			 	try	{
 			 		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norvato.NFC_ReTAG_PRO"));
 			 		startActivity(marketIntent);
 			 	} catch (Exception e) {e.printStackTrace();}
			}
		});
		Button later = (Button)dialog.findViewById(R.id.remindlater_pro_button);
		later.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		Button dontask = (Button)dialog.findViewById(R.id.dontask_pro_button);
		dontask.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Editor editor = prefs.edit();
				editor.putBoolean("dontask", true);
				editor.commit();				
				dialog.dismiss();

			}
		});
		dialog.show();
		
    }
    
	/**
	 * Wires the confirm, previous, edit, next and add-activity buttons; onCreate must call it
	 * after the views have been looked up.
	 */
	private void setButtonListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
        		// Saves before finishing and notifies TAG_STATS_URI so that observers of the tag
        		// list reload.
        		saveTag();
        		getContentResolver().notifyChange(TagDB_Provider.TAG_STATS_URI, null);
        		finish();
			}
        });

		prevButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// The previous button stops at cycle 1, but it still rewrites cycleView.
				if (currentCycle > 1) {
        			currentCycle =  currentCycle - 1;						       			
	       			refreshPayload();
	       			refreshCycleList();
				}
	       		cycleView.setText(String.valueOf((currentCycle)));		            		
			}});

        editTagButton.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
				// The enabled state of the UID field doubles as the edit-mode flag: when it is
				// enabled the user is editing, so this tap saves the fields, locks them and
				// reloads.
				if (uidView.isEnabled()) {
					uidView.setEnabled(false);
					titleView.setEnabled(false);
					saveTag();
					refreshPayload();
					
					loadTagFields();
					getContentResolver().notifyChange(TagDB_Provider.TAG_STATS_URI, null);
					// Notifies both the whole stats URI and this tag's own URI, so list observers
					// and single-tag observers both refresh.
					getContentResolver().notifyChange(Uri.withAppendedPath(TagDB_Provider.TAG_STATS_URI, String.valueOf(tagRowId)), null);	       			


					editTagButton.setImageResource (R.drawable.ic_action_edit);
				} else {
					uidView.setEnabled(true);
					titleView.setEnabled(true);
					editTagButton.setImageResource (R.drawable.ic_action_done);	
				}

	       		cycleView.setText(String.valueOf(currentCycle));
			}});
        
        nextButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// Below the last cycle, the next button advances and reloads. On the last cycle it
				// only moves the counter to cycleCount + 1, without a reload, so the add-activity
				// button then targets that next number. Beyond that the button does nothing.
				if(currentCycle <= cycleCount) {
					if(currentCycle < cycleCount) {
						currentCycle =  currentCycle + 1;						       			
						refreshPayload();
						refreshCycleList();
					} else {
						currentCycle =  currentCycle + 1;						       			
					}
		       		cycleView.setText(String.valueOf((currentCycle)));		            		
       	}}});
        
        addActivityButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// Sends edit_list 0 for a new activity; a list item click in onCreate sends 1
				// together with the Activity_ID of the row.
				Intent intent1 = new Intent(getBaseContext(), AutoNumber.class);
				intent1.putExtra("Tag_ID", tagRowId);
				intent1.putExtra("Cycle_ID", currentCycle);
				intent1.putExtra("edit_list", 0);
				startActivity(intent1);
	   }});
	}
	
    /**
     * Stores the title and UID. It refuses when both are empty, inserts when tagRowId is null and
     * otherwise updates. After a successful insert (id > 0) it also writes a tech row from
     * NFC_ReTAG.lastTagTech and lastTagMifareUid, plus a stats row; failures there are only
     * logged, and the tag row stays in place.
     */
    final void saveTag() {
    	String title = titleView.getText().toString();
    	String uid = uidView.getText().toString();

        // save new tag
    	if (title.equals("") && uid.equals("")) {
			Toast ackTapToast = Toast.makeText(this, R.string.title_and_uid_are_empty, Toast.LENGTH_LONG);
    		ackTapToast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
			ackTapToast.show();
    	} else if (tagRowId == null) {
    		long id = dbAdapter.insertTag(title, uid);
    		if (id > 0) {
    			tagRowId = id;
    			long t_id;
				try {
					t_id = dbAdapter.insertTagTech(tagRowId.longValue(), NFC_ReTAG.lastTagTech, NFC_ReTAG.lastTagMifareUid);
				} catch (Exception e) {
					e.printStackTrace();
					t_id = -1;
				}
				if (t_id < 0) {
    				Log.d("NFC ReTAG", "Error writing tech table");
				} 
				long statID = dbAdapter.insertTagStats(tagRowId.longValue());				
				if (statID < 0) {
    				Log.d("NFC ReTAG", "Error writing stats table");
				}
			}
    	} else {
    		dbAdapter.updateTag(tagRowId.longValue(), title, uid);
    	}
    }
	    
    /**
     * Attaches the activity list for currentCycle. Without a tag row id nothing is attached, which
     * is why the name dialog calls this again after saveTag.
     */
    final void refreshCycleList(){
    	if (currentCycle < 1) {currentCycle = 1;} 
    	if (tagRowId != null) {
    	    Bundle bundle = new Bundle();
    	    bundle.putLong("KEY_ROWID", tagRowId);
    	    bundle.putInt("KEY_CID", currentCycle);
    	    // initLoader reuses an existing loader 1 and ignores the new bundle, so switching to
    	    // another cycle relies on the restartLoader call in refreshPayload.
    	    getSupportLoaderManager().initLoader(1, bundle, TagEdit_GB.this);

    		String fieldsToDB[] = {"activity_a", "activityandparameter"};
    		// rows show readable activity and parameter names instead of the stored codes
    		cursorAdapter = new SimpleCursorAdapter(getApplicationContext(),
    								R.layout.activity_row, null, 
    								fieldsToDB, 
    								new int[] {R.id.activity_text, R.id.parameter_text},
    								SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
    			@Override
    			public void setViewText(TextView v, String text) {
    				super.setViewText(v, formatActivityText(v, text));
    			}
    		};
    		// The adapter starts with a null cursor; onLoadFinished swaps in the loader result.
    		activityList.setAdapter(cursorAdapter);
        }
    }
    
    /**
     * Wraps payloadText as one NFC Forum external-type record of type "nfc_retag:beam" with an
     * empty id. onResume pushes it as a foreground NDEF message below API 14.
     */
    private NdefRecord buildBeamRecord() throws UnsupportedEncodingException {
        byte[] textBytes = payloadText.getBytes(Charset.forName("UTF-8"));
        Log.e("retag_debug", "Payload bytes: " + textBytes.length);   
        NdefRecord rec = new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, "nfc_retag:beam".getBytes(Charset.forName("UTF-8")), emptyBytes, textBytes);
        Log.e("retag_debug", rec.toString());
    	return rec;
    }
    
	/**
	 * Only loader id 1 exists. Its arguments carry KEY_ROWID and KEY_CID, and it queries
	 * CYCLE_ACTIVITIES_URI/<cycle>/<tag row>. Any other id returns null.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = null;
	    // The computed activityandparameter column joins activity_a, '#' and parameter into the
	    // form that formatActivityText splits. _id gives the row id used by list clicks and the
	    // context menu.
	    String[] fieldToActivityTable = {"activity_a", "parameter", "_id", "activity_cycle", "activity_a||'#'|| parameter AS activityandparameter"};
	    Uri cycleUri;
	    switch (id) {
        case 1:
    		Long rowId = args.getLong("KEY_ROWID");
    		int cycyleID = args.getInt("KEY_CID");
    	    cycleUri = Uri.withAppendedPath(Uri.withAppendedPath(TagDB_Provider.CYCLE_ACTIVITIES_URI, String.valueOf(cycyleID)), String.valueOf(rowId));
    	    cursorLoader = new CursorLoader(getBaseContext(),
	            						   cycleUri, 
	            						   fieldToActivityTable, 
	            						   null, 
	            						   null, 
	            						   null);
	        return cursorLoader;
	    default:
	        // An invalid id was passed in
	        return null;
	    }
	}	

    /**
     * Fills the details dialog from the first row of each cursor and then closes both cursors. The
     * UID field shows the stored uid, or mifare_uid when the tech string contains "Mifare". A null
     * tech value shows "not saved".
     */
    public void showDetailsDialog(Cursor tagCursor, Cursor techCursor) {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.details_dialog);
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialog.setTitle(getString(R.string.tag_details)); 
		dialog.setCancelable(true);
		
	    ImageButton prev = (ImageButton) dialog.findViewById(R.id.imageButton2);
	    ImageButton next = (ImageButton) dialog.findViewById(R.id.imageButton1);
	    
		TextView title = (TextView) dialog.findViewById(R.id.stats_text_title);
		TextView curr_cycle = (TextView) dialog.findViewById(R.id.stats_text_last_cycle);
		final TextView next_cycle = (TextView) dialog.findViewById(R.id.stats_text_next_cycle);
		TextView max_cycles = (TextView) dialog.findViewById(R.id.stats_text_nr_of_cycle);
		TextView last_scan = (TextView) dialog.findViewById(R.id.stats_text_last_scan);
		TextView nr_of_scans = (TextView) dialog.findViewById(R.id.stats_text_nr_of_scans);
		TextView date_of_creation = (TextView) dialog.findViewById(R.id.stats_text_created);
		TextView retag_id = (TextView) dialog.findViewById(R.id.stats_text_retag_id);		
		TextView tag_tech = (TextView) dialog.findViewById(R.id.stats_text_tech);
		TextView uid = (TextView) dialog.findViewById(R.id.stats_text_uid);		

		if ((tagCursor != null) && (tagCursor.getCount() > 0)) {
			tagCursor.moveToFirst();
			title.setText(tagCursor.getString(tagCursor.getColumnIndexOrThrow("title")));
	       	curr_cycle.setText(tagCursor.getString(tagCursor.getColumnIndexOrThrow("curr_cycle")));
	       	next_cycle.setText(tagCursor.getString(tagCursor.getColumnIndexOrThrow("next_cycle")));
	       	max_cycles.setText(tagCursor.getString(tagCursor.getColumnIndexOrThrow("nr_of_cycles")));
	       	last_scan.setText(tagCursor.getString(tagCursor.getColumnIndexOrThrow("last_scan")));
	       	date_of_creation.setText(tagCursor.getString(tagCursor.getColumnIndexOrThrow("created")));
	       	nr_of_scans.setText(tagCursor.getString(tagCursor.getColumnIndexOrThrow("number_of_scans")));
	       	String tagUID = tagCursor.getString(tagCursor.getColumnIndexOrThrow("uid"));
	       	// The same stored uid goes into both the ReTag id field and the UID field; the Mifare
	       	// check below may overwrite only the UID field.
	       	retag_id.setText(tagUID);
	       	uid.setText(tagUID);
		}
	       	
		if ((techCursor != null) && (techCursor.getCount() > 0)) {
			techCursor.moveToFirst();
			String t = techCursor.getString(techCursor.getColumnIndexOrThrow("tagtech"));
			if (t==null) {t = "not saved";} 
	       	tag_tech.setText(t);
        	String mUID = techCursor.getString(techCursor.getColumnIndexOrThrow("mifare_uid"));
        	if (t != null && t.contains("Mifare")) {uid.setText(mUID);} 
		}
		
		tagCursor.close();		
		techCursor.close();
		// In this dialog, the previous button writes currentCycle into the next-cycle field, and
		// the next button only closes the dialog.
		prev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				next_cycle.setText(String.valueOf((currentCycle)));
				}
			});
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				}
			});
		Button confirm = (Button)dialog.findViewById(R.id.confirm_details);
		confirm.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Drops the adapter's cursor so the adapter no longer reads the cursor that the loader is
	 * releasing.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (cursorAdapter != null) {
			cursorAdapter.swapCursor(null);} 
	}

	/**
	 * Swaps in the new cursor. The empty view is set only when there are no rows, so a filled list
	 * hides the placeholder.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (cursorAdapter != null) {
			cursorAdapter.swapCursor(data);
			if (cursorAdapter.getCount() == 0) {
				activityList.setEmptyView(findViewById(android.R.id.empty));	
			} else {
				activityList.setEmptyView(null);
			}
	    } else {
	    	activityList.setEmptyView(null);
	    }
	}

    /**
     * Opens the liste screen for one activity of the tag and passes the current cycle as
     * mCycle_ID.
     */
    public void openListActivity(Long tagId, Long activityId) {
        Intent editTag = new Intent(getBaseContext(), liste.class);
        editTag.putExtra("Tag_ID", tagId);
        editTag.putExtra("Activity_ID", activityId);
        editTag.putExtra("mCycle_ID", currentCycle);
        startActivity(editTag);
    }
	
	/**
	 * The PRO package routes every screen through LChecker_norvato, passing the target name in the
	 * "start_activity" preference. Otherwise the name must match one of the four strings exactly,
	 * and any other name does nothing.
	 */
	void openScreen(String screen) {	
    	if (getPackageName().equals("com.norvato.NFC_ReTAG_PRO") ) {	
    		Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
    		editor.putString("start_activity", screen);
    		editor.commit();
	    	startActivity(new Intent(getBaseContext(), LChecker_norvato.class));
		} else if (screen.equals("ShowDB.class")) {
		    startActivity(new Intent(getBaseContext(), ShowDB.class));
		} else if (screen.equals("ShowTemplate.class")) {
		    startActivity(new Intent(getBaseContext(), ShowTemplate.class));
		} else if (screen.equals("ReTag_prefs.class")) {
		    startActivity(new Intent(getBaseContext(), ReTag_prefs.class));
		} else if (screen.equals("Write_tag.class")) {
		    startActivity(new Intent(getBaseContext(), Write_tag.class));
		}		
	}
	
	
    /**
     * Fills the header fields. With a row id, it reads the title, uid, curr_cycle and nr_of_cycles
     * from TAG_STATS_URI/<id>, and takes currentCycle from the row only while it is below 1.
     * Without a row id but with uidText, it looks the UID up and adopts the _id it finds, or just
     * shows the UID for a new tag. Afterwards an empty UID gets a generated FakeID and stays
     * editable, and an empty title opens the name dialog.
     */
    public void loadTagFields() {
	    if (tagRowId != null) {
	        Uri tagUri = Uri.withAppendedPath(TagDB_Provider.TAG_STATS_URI, String.valueOf(tagRowId));
	        String[] projection = new String[] {
	                "a.title", // ambiguous column
	                "uid",
	                "curr_cycle",
	                "nr_of_cycles"};
	        Cursor tagCursor = this.getBaseContext().getContentResolver().query(tagUri, projection, null, null, null);
	        if ((tagCursor != null) && (tagCursor.getCount() > 0)) {
	            tagCursor.moveToFirst();
	            titleView.setText(tagCursor.getString(tagCursor.getColumnIndexOrThrow("title")));
	            uidView.setText(tagCursor.getString(tagCursor.getColumnIndexOrThrow("uid")));
	            if (currentCycle < 1) {currentCycle = tagCursor.getInt(tagCursor.getColumnIndexOrThrow("curr_cycle"));}
	            cycleCount = tagCursor.getInt(tagCursor.getColumnIndexOrThrow("nr_of_cycles")); //cycleCount -> this code runs only when tag exists
	            cycleView.setText(String.valueOf(currentCycle));
	            cycleSumView.setText(String.valueOf(cycleCount));
	        }
	        tagCursor.close();
	    } else {
	        if (uidText != null) {
	            Uri tagUri = Uri.withAppendedPath(TagDB_Provider.TAG_BY_UID_URI, uidText);
	            String[] projection = new String[] {
	                "title",
	                "a.uid", "a._id", "b._id", "rowid_t",
	                "activity_a", "parameter", "parameter_name"};
	            CursorLoader cursorLoader = new CursorLoader(
	                    getBaseContext(), 
	                    tagUri, 
	                    projection, 
	                    null, 
	                    null, 
	                    null);
	            // loadInBackground runs the query at once on the calling thread; this loader is
	            // never registered with LoaderManager.
	            Cursor tagCursor = cursorLoader.loadInBackground();
	            if (tagCursor != null) {
	                if (tagCursor.getCount() > 0) {
	                    tagCursor.moveToFirst();
	                    // A matching row makes this an existing tag, so later saves update that
	                    // row instead of inserting a new one.
	                    tagRowId = tagCursor.getLong(tagCursor.getColumnIndexOrThrow("_id"));
	                    titleView.setText(tagCursor.getString(tagCursor.getColumnIndexOrThrow("title")));
	                    uidView.setText(uidText);
	                } else {
	                    uidView.setText(uidText);
	                }
	            }
	            tagCursor.close();
	        }
	    }
	    // A tag without a UID gets a random FakeID and stays editable so the user can replace it.
	    if ("".equals(uidView.getText().toString())) {
	        uidView.setEnabled(true);
	        uidView.setText(generateFakeId());
	    } else {
	        uidView.setEnabled(false);
	    }
	    // A stored tag needs a title, so an empty one forces the name dialog, which cannot be
	    // cancelled.
	    if ("".equals(titleView.getText().toString())) {
	        showAddNameDialog();
	    }
    }
    
    /**
     * Returns "FakeID " followed by 8 random characters. The 72-character alphabet lists the
     * digits twice, so each digit is twice as likely as each letter.
     */
    public String generateFakeId() {
    	String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
    			"0123456789abcdefghijklmnopqrstuvwxyz";
    	int len = CHARS.length(); 
    	Random random = new Random();
    	String result = "FakeID ";
    	for (int i = 0; i < 8; i++) {
    		result += CHARS.charAt(random.nextInt(len)); 
    	}
    	return result;
    }
    
    /**
     * Raises the cycle to at least 1 and restarts loader 1 so that a changed cycle or tag takes
     * effect, which initLoader would not do. It then rebuilds payloadText with a query on the
     * calling thread.
     */
    public void refreshPayload() {

    	if (currentCycle < 1) {currentCycle = 1;} 
        Bundle bundle = new Bundle();
        if (tagRowId != null) {
        	bundle.putLong("KEY_ROWID", tagRowId);
        	bundle.putInt("KEY_CID", currentCycle);
        	getSupportLoaderManager().restartLoader(1, bundle, TagEdit_GB.this);
        }
    	payloadText = buildPayloadString();
    	}
    
    /**
     * Queries the stats and tech rows for tagRowId on the calling thread and passes both cursors
     * to showDetailsDialog, which closes them.
     */
    public void showTagDetails() {
    	String rowId = "";
    	try {
			rowId = String.valueOf(tagRowId);
		} catch (Exception e) {e.printStackTrace();}
	    Uri tagUri = Uri.withAppendedPath(TagDB_Provider.TAG_STATS_URI, rowId);
	    String[] projection = new String[] {"a.title",
	            "curr_cycle", "next_cycle", "nr_of_cycles", "last_scan",
	            "created", "number_of_scans", "uid"};
	    CursorLoader cursorLoader = new CursorLoader(
	    		getBaseContext(),
	            tagUri, 
	            projection, 
	            null, 
	            null, 
	            null);
	    Cursor tagCursor = cursorLoader.loadInBackground();

	    Uri techUri = Uri.withAppendedPath(TagDB_Provider.TAG_TECH_URI, rowId);
	    String[] techProjection = new String[] {"tagtech", "mifare_uid"}; 
	    CursorLoader techCursorLoader = new CursorLoader(
	    		getBaseContext(),
	    		techUri, 
				techProjection, 
				null, 
				null, 
				null);
	    Cursor techCursor = techCursorLoader.loadInBackground();	    
	    showDetailsDialog(tagCursor, techCursor);
	    Log.d("retag_debug", "rowid: " + rowId);
    }
    
	/**
	 * The dialog cannot be cancelled, so the user must either name the tag or leave the screen
	 * through the cancel button, which finishes the activity.
	 */
	public void showAddNameDialog() {
		addNameDialog = new Dialog(this);
		addNameDialog.setContentView(R.layout.add_name);
		addNameDialog.setTitle(R.string.tag_name); 
		addNameDialog.setCancelable(false);
        tagNameInput = (EditText)addNameDialog.findViewById(R.id.tag_name);
		Button cancel = (Button)addNameDialog.findViewById(R.id.cancel_add_name);
		cancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});

		Button confirm = (Button)addNameDialog.findViewById(R.id.confirm_name);
		confirm.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Confirming copies the name, and saveTag then inserts a new tag so that tagRowId
				// exists before refreshCycleList attaches the list.
				titleView.setText(tagNameInput.getText());
				saveTag();
				refreshCycleList();
				final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				// Hides the soft keyboard that was opened for the name field before the dialog
				// closes.
				imm.hideSoftInputFromWindow(tagNameInput.getWindowToken(), 0);
				addNameDialog.dismiss();
			}
		});
		addNameDialog.show();
	}
    public String buildPayloadString() {
        String completeActivityParameterString = "";
	    if (tagRowId != null) {
	        cycleUri = Uri.withAppendedPath(Uri.withAppendedPath(TagDB_Provider.CYCLE_ACTIVITIES_URI, String.valueOf(currentCycle)), String.valueOf(tagRowId));
	        String[] fieldToActivityTable = {"_id", "activity_a", "parameter"};
	        Cursor loopActivityTableCursor = this.getBaseContext().getContentResolver().query(cycleUri, fieldToActivityTable, null, null, null);
	        if (loopActivityTableCursor != null && loopActivityTableCursor.getCount() > 0){
	            loopActivityTableCursor.moveToFirst();
	            for (int i = 0; i < loopActivityTableCursor.getCount(); i++) {
	            	loopActivityTableCursor.moveToPosition(i);
	            	activityName = loopActivityTableCursor.getString(loopActivityTableCursor.getColumnIndexOrThrow("activity_a"));
	            	parameterValue = loopActivityTableCursor.getString(loopActivityTableCursor.getColumnIndexOrThrow("parameter"));
	            	String cleanParameter = parameterValue.replace("\u00b0", "");
	            	if(loopActivityTableCursor.isLast()) {completeActivityParameterString = completeActivityParameterString + activityName + "\u00b0" + cleanParameter;
	            	} else 
	            	{completeActivityParameterString = completeActivityParameterString + activityName + "\u00b0" + cleanParameter + "\u00b0";}
	            }
	        }
	        loopActivityTableCursor.close();
	    } 
	    return completeActivityParameterString;
    }     

    /**
     * For request code 2, the returned data string goes into dataField. Any result extras (GROUP,
     * ACTIVITY, PARAMETER) are only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	if(resultCode==RESULT_OK) {
    		if (requestCode == 2) {
	    		String URLpath;
	        	URLpath = "";
				try {
					URLpath = intent.getDataString();
				} catch (Exception e) {e.printStackTrace();}
	        	dataField.setText(URLpath);
    		}
	        Log.d("retag_debug","onactivityresult liste");
	        if (resultCode==RESULT_OK) {
	            Log.d("retag_debug", "onactivityresult OK");
	        	Bundle extras = intent.getExtras();
	            if(extras != null) {
	            int grp = extras.getInt("GROUP");
		        int act = extras.getInt("ACTIVITY");
		        String param = extras.getString("PARAMETER");
		        Log.d("retag_debug","Group: "+grp+" ACTIVITY: "+act+" Parameter: "+param);
	            }
	        }
    	}
    }
    
  	/**
  	 * Reasserts portrait orientation whenever a configuration change reaches the activity.
  	 */
  	@Override 
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } 

	/**
	 * Menu ids 2 and 3 match the items added in onCreateContextMenu; ainfo.id is the _id of the
	 * pressed row.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo ainfo;
		switch (item.getItemId()) {
			case 2:
	            ainfo = (AdapterContextMenuInfo) item.getMenuInfo();
	            selectedItemId = ainfo.id;
	            openListActivity(tagRowId, selectedItemId);
	            return true;
			case 3:
	            ainfo = (AdapterContextMenuInfo) item.getMenuInfo();
	        	// After the delete, refreshPayload restarts the loader so the row leaves the list
	        	// and the payload drops it.
	        	dbAdapter.deleteActivity(ainfo.id);
	            selectedItemId = null;
	       		refreshPayload();
	            return true;}	
		return super.onContextItemSelected(item);
	}	
	
	
	/**
	 * Opens the database, loads the label arrays and views, resolves which tag to edit, and then
	 * wires the buttons. List and header data are loaded later, in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dbAdapter = new TAGDBAdapter(this);
        dbAdapter.open();
        
		this.activityOrderNames = getResources().getStringArray(R.array.activity_order);
		this.onOffNames = getResources().getStringArray(R.array.onofftoggle);
		this.ringerNames = getResources().getStringArray(R.array.ringerarray);
	    this.mediaButtonNames = getResources().getStringArray(R.array.mediabuttons);
		this.displayTimeoutNames = getResources().getStringArray(R.array.display_timeout_array);
		this.stayOnNames = getResources().getStringArray(R.array.stay_on_array);
		this.discoverabilityNames = getResources().getStringArray(R.array.bt_discoverability);

	    setContentView(R.layout.tag_edit);
		
		packageManager = this.getBaseContext().getPackageManager();

		activityList = (ListView) findViewById(android.R.id.list);
		activityList.setOnItemClickListener(new OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	        // arg3 is the row id supplied by the cursor adapter, i.e. the activity's _id.
	        selectedItemId = arg3;
	        Intent intent = new Intent(getBaseContext(), AutoNumber.class);
	        intent.putExtra("Activity_ID", selectedItemId);
	        intent.putExtra("Tag_ID", tagRowId);
	        intent.putExtra("mCycle_ID", currentCycle);
	        intent.putExtra("edit_list", 1);
	        Log.d("retag_debug","item click list");
	        startActivity(intent);
	  	}});
		
        titleView = (TextView) findViewById(R.id.title);
        uidView = (TextView) findViewById(R.id.uid);
		cycleView = (TextView) findViewById(R.id.activity_cycle);
		cycleSumView = (TextView) findViewById(R.id.activity_cycle_sum);
        confirmButton = (Button) findViewById(R.id.confirm);
        addActivityButton = (Button) findViewById(R.id.add_activity);
        prevButton = (ImageButton) findViewById(R.id.imageButton2);
        nextButton = (ImageButton) findViewById(R.id.imageButton1);
        editTagButton = (ImageButton) findViewById(R.id.edit_tag);
		// The title and UID stay locked until the edit button enables them.
		uidView.setEnabled(false);
		titleView.setEnabled(false);
		
		// currentCycle is static, so each new screen resets it to cycle 1.
		currentCycle = 1;
        tagRowId = (savedInstanceState == null) ? null : (Long) savedInstanceState.getSerializable("_id");
        if (tagRowId == null) {
        	Bundle extras = getIntent().getExtras();
            // Bundle.getLong returns 0 when "_id" is absent, so any extras bundle yields a
            // non-null id unless a UID below clears it again.
            tagRowId = (extras != null) ? extras.getLong("_id") : null;
            uidText = (savedInstanceState == null) ? null : (String) savedInstanceState.getSerializable("uid");
            if (uidText == null) {
            	Bundle extras1 = getIntent().getExtras();
                uidText = (extras1 != null) ? extras1.getString("UID") : null;
                // A UID extra means the tag has to be resolved by UID, so any row id taken from
                // the extras is dropped.
                if (uidText !=null) tagRowId = null;
            }
        	Bundle extras1 = getIntent().getExtras();
            // Edit mode supplies both the UID and the row id as a string; a row id that is not a
            // number leaves tagRowId as it was.
            if ((extras1 != null) && (extras1.getString("EDITMODE") != null)) {
            	uidText = extras1.getString("UID");
            	try {
					tagRowId = Long.parseLong(extras1.getString("ROWID_EDIT"));
					Log.e("retag_debug","editmode");
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
            }
        }
        checkRatingPrompt();
        setButtonListeners();
        registerForContextMenu(activityList);
		// The home-as-up arrow is shown on API 14 and above; onMenuItemSelected handles it.
		if (android.os.Build.VERSION.SDK_INT >= 14) {   
			  getActionBar().setDisplayHomeAsUpEnabled(true);
			  getActionBar().setDisplayShowTitleEnabled(false);
		}
		
		// The banner is added only when the package is not the PRO package.
		if (!getPackageName().equals("com.norvato.NFC_ReTAG_PRO") ) {	
			adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
	    	LinearLayout layout = (LinearLayout)findViewById(R.id.admob);
	        layout.addView(adView);
	        AdRequest adRequest = new AdRequest();
	        adView.loadAd(adRequest);}		
		
		payloadText = "";

		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// The payload is built here only when NFC is present on API 14 and above; with no tag row
		// id yet it stays "".
		if (android.os.Build.VERSION.SDK_INT >= 14 && nfcAdapter!=null) {
			 payloadText = buildPayloadString();		
		}

	}


	/**
	 * Ids 2 and 3 are the edit and delete actions that onContextItemSelected handles.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
        menu.add(0, 2, 0, R.string.menu_edit);
        menu.add(0, 3 , 0, R.string.menu_delete);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_button_tagedit, menu);   
	    return true;
	}

	/**
	 * Closes the database and dismisses any dialogs still showing, so that no dialog window
	 * outlives the activity.
	 */
	@Override
    protected void onDestroy() {
		super.onDestroy();
		 dbAdapter.close();
		if (addNameDialog != null) {addNameDialog.dismiss();} 
		if (beamDialog != null) {beamDialog.dismiss();}
		if (writeInfoDialog != null) {writeInfoDialog.dismiss();}
		if (pluginDialog != null) {pluginDialog.dismiss();}
		if (placeholdersDialog != null) {placeholdersDialog.dismiss();}
	}
	
	/**
	 * Handles the options and action-bar items. Items that change cycles or templates refresh the
	 * payload, the header and the list afterwards.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		// Goes back to ShowDB with CLEAR_TOP, so activities above an existing ShowDB are removed.
		case android.R.id.home: {
		  Intent intent = new Intent(this, ShowDB.class);
		  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
		                  Intent.FLAG_ACTIVITY_CLEAR_TOP);
		  startActivity(intent);
		  return true;		
		}
		case R.id.menu_details:
			showTagDetails();
			return true;
		case R.id.menu_para_placeholders:
			placeholdersDialog = new Dialog(this);
			placeholdersDialog.setContentView(R.layout.textbox_text);
			placeholdersDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			placeholdersDialog.setTitle(R.string.menu_para_placeholders); 
			placeholdersDialog.setCancelable(true);
			TextView isi1 = (TextView) placeholdersDialog.findViewById(R.id.textbox_text1);
			isi1.setText(R.string.placeholder_hint_txt);
			Button dismiss=(Button)placeholdersDialog.findViewById(R.id.ok_textbox_button);
			dismiss.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
		    	    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		    		Editor editor = prefs.edit();
		    		// On OK, stores a note in the KEY_NOTE_GEN preference listing the tag id,
		    		// title, UID, current cycle and cycle count, one per line.
		    		editor.putString(NFC_ReTAG.KEY_NOTE_GEN, "\n" +
		    				getString(R.string.placeholder_value1) + " " + String.valueOf(tagRowId) + "\n" +
		    				getString(R.string.placeholder_value3) + " " + titleView.getText().toString() + "\n" +
		    				getString(R.string.placeholder_value2) + " " + uidView.getText().toString() + "\n" +
		    				getString(R.string.placeholder_value4) + " " + cycleView.getText().toString() + "\n" +
		    				getString(R.string.placeholder_value5) + " " + cycleSumView.getText().toString() + "\n");
		    		editor.commit();
					placeholdersDialog.dismiss();
				}
			});
			placeholdersDialog.show();	
			return true;
		case R.id.menu_plugin_info: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	           builder.setMessage(R.string.message_expert_plugin)
	                    .setTitle(R.string.title_AA_plugin)
	                    .setCancelable(true)
	                    .setPositiveButton(R.string.download_plugin, new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int id) {
			 			 	// A failure to open the store page is caught and printed.
			 			 	try	{
			 			 		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.twofortyfouram.locale.platform"));
			 			 		startActivity(marketIntent);
			 			 	} catch (Exception e) {e.printStackTrace();} 

	                        }
	                    })
	                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int id) {
	                             dialog.cancel();
	                        }
	                    });
	             pluginDialog = builder.create();
	             pluginDialog.show();	
	             return true;
		}
			case R.id.menu_info_disclaimer: {
				final Dialog dialog = new Dialog(this);
				dialog.setContentView(R.layout.disclaimer_text);
				dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				dialog.setTitle(R.string.disclaimer); 
				dialog.setCancelable(true);
                
				Button ok = (Button)dialog.findViewById(R.id.ok_disclaimer_button);
				ok.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						dialog.dismiss();

					}
				});
				dialog.show();	
				return true;			
			}
			case R.id.menu_bottom_help: {
				final Dialog dialog = new Dialog(this);
				dialog.setContentView(R.layout.help_text);
				dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				dialog.setTitle(R.string.help); 
				dialog.setCancelable(true);
                
				Button ok2 = (Button)dialog.findViewById(R.id.ok_help_button);
				ok2.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();
				return true;
			}
			case R.id.menu_bottom_pro: {
				final Dialog dialog = new Dialog(this);
				dialog.setContentView(R.layout.pro_text);
				dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				dialog.setTitle(R.string.pro_version); 
				dialog.setCancelable(true);
                
				Button okPro = (Button)dialog.findViewById(R.id.ok_pro_button);
				okPro.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				Button dlPro = (Button)dialog.findViewById(R.id.download_button);
				dlPro.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
			 			 	try	{
								Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norvato.NFC_ReTAG_PRO"));
								startActivity(marketIntent);
							} catch (Exception e) {e.printStackTrace();} 
					}
				});

				dialog.show();
				return true;
			}
			case R.id.menu_bottom_prefs:
				openScreen("ReTag_prefs.class");
				return true;
			case R.id.menu_info_new: {
				final Dialog dialog = new Dialog(this);
				dialog.setContentView(R.layout.new_text);
				dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				dialog.setTitle(R.string.news); 
				dialog.setCancelable(true);
                
				Button okNew = (Button)dialog.findViewById(R.id.ok_new_button);
				okNew.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();	
				return true;			
			}
			case R.id.menu_info_rate_app:
				// The toast appears before the store intent starts; a failure to start it is
				// silently ignored.
				Toast ackToast = Toast.makeText(getApplicationContext(), R.string.loading_market, Toast.LENGTH_LONG);
		 		ackToast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
				ackToast.show();
				try	{
			 		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +getPackageName()));
			 		startActivity(marketIntent);
			 	} catch (Exception e) {} 
				return true;				
			case R.id.menu_delete_cycle:
				// Only the last cycle can be removed, and never cycle 1. For example, with 3
				// cycles on cycle 3, the removal succeeds and the screen moves to cycle 2.
				if((currentCycle == cycleCount) && (currentCycle != 1)) {
					Boolean fin = dbAdapter.removeCycle(currentCycle, tagRowId, cycleCount); 
					if(fin) {
						currentCycle --;
						getContentResolver().notifyChange(Uri.withAppendedPath(TagDB_Provider.TAG_STATS_URI, String.valueOf(tagRowId)), null);
						Uri cycleUri = Uri.withAppendedPath(Uri.withAppendedPath(TagDB_Provider.CYCLE_ACTIVITIES_URI, String.valueOf(currentCycle)), String.valueOf(tagRowId));
						getContentResolver().notifyChange(cycleUri, null);
						refreshPayload();
						loadTagFields();
						refreshCycleList();
					}
				} else {   	
					Toast.makeText(getApplicationContext(), R.string.you_can_only_delete_the_last_cycle, Toast.LENGTH_SHORT).show();
		    	}
				return true;
			case R.id.menu_add_cycle:
				// On success the screen jumps to the new last cycle: with cycleCount 2,
				// currentCycle becomes 3 before loadTagFields rereads nr_of_cycles.
				boolean grad = dbAdapter.incrementCycles(tagRowId, cycleCount);
				if (grad == true) {
					currentCycle = cycleCount + 1;
					Uri tagUri = Uri.withAppendedPath(TagDB_Provider.TAG_STATS_URI, String.valueOf(tagRowId)); 
					getContentResolver().notifyChange(tagUri, null);
					refreshPayload();
					loadTagFields();
				refreshCycleList();
				}
				return true;
			case R.id.menu_add_template: {
				String title = titleView.getText().toString();
			    String uid = uidView.getText().toString();
				
			    // Unlike saveTag, which needs only one of the two, applying a template needs both
			    // the name and the UID.
			    if (title.equals("") || uid.equals("")) {
					Toast ackToast3 = Toast.makeText(this, R.string.name_or_uid_empty, Toast.LENGTH_LONG);
					ackToast3.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
					ackToast3.show();
		       	} else {
		    
		    	// Saving first makes sure the tag row exists before a template is copied into it.
		    	saveTag();

	        	String[] items;
	            Cursor c = dbAdapter.queryTemplates();
		        if (c != null){
	            	List<String> temptitle = new ArrayList<String>();
	            	List<String> tempID = new ArrayList<String>();
		            for (int i = 0; i < c.getCount(); i++) {
		            	c.moveToPosition(i);
		            	String tempName = c.getString(c.getColumnIndexOrThrow("template_name"));
		            	String tempPos = c.getString(c.getColumnIndexOrThrow("_id"));
		            	temptitle.add(tempName);
		            	tempID.add(tempPos);
		            }
		            items = temptitle.toArray(new String[temptitle.size()]);
		            // itemID parallels items, so the index of the chosen name gives the template
		            // _id; both arrays are copied before the cursor is closed below.
		            final String[] itemID = tempID.toArray(new String[temptitle.size()]);
		            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		            builder1.setTitle(R.string.choose_a_template_to_add_to_the_current_tag_and_cycle)
		                   .setItems(items, new DialogInterface.OnClickListener() {
		                       public void onClick(DialogInterface dialog, int which) {
		                			long tempID = Long.valueOf(itemID[which]);
		                			long id = -1;
		                			try {
		                				id = dbAdapter.insertTemplateToTagCycle(tempID, tagRowId, currentCycle);
		                			} catch (Exception e) {e.printStackTrace();}
		                			// An id of -1, either returned by the adapter or left after an
		                			// exception, shows the template_no_full toast.
		                			if (id > -1) {
		                				Toast ackToast3 = Toast.makeText(getApplicationContext(), getString(R.string.added_template) + itemID[which], Toast.LENGTH_SHORT);
										ackToast3.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
										ackToast3.show();
										getContentResolver().notifyChange(TagDB_Provider.TAG_STATS_URI, null);
				            	       	refreshCycleList();
				            	       	refreshPayload();
		                			} else {
		                				Toast ackToast3 = Toast.makeText(getApplicationContext(), R.string.template_no_full, Toast.LENGTH_SHORT);
										ackToast3.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
										ackToast3.show();
		                			}
		                       }
		                });
		            builder1.create().show();
		            c.close();
		        } else {Toast.makeText(getApplicationContext(), R.string.no_template_found, Toast.LENGTH_SHORT).show();}
		        }
				return true;
			}
		case R.id.menu_save_template: {
			AlertDialog.Builder builderS = new AlertDialog.Builder(this);
            builderS.setMessage(R.string.do_you_want_to_save_this_tag_as_a_template)
                    .setTitle(R.string.save_template)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                    		long temp = -1;
                        	try {
								// A negative result shows template_no_full, and an exception shows
								// template_save_fail.
								temp = dbAdapter.saveTag_as_Template(tagRowId, currentCycle, titleView.getText().toString());
								if (temp < 0) {
		                        	Toast.makeText(getApplicationContext(), R.string.template_no_full, Toast.LENGTH_SHORT).show();
		                        	}
							} catch (Exception e) {
								Toast.makeText(getApplicationContext(), R.string.template_save_fail, Toast.LENGTH_SHORT).show();
								temp = -1; 
                       		e.printStackTrace();}
                                             }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
             AlertDialog alert = builderS.create();
             alert.show();	
				return true;
		}
		case R.id.menu_write_activity_tag: {
			String keyTitle = titleView.getText().toString();
	        // Passes the tag id, name and current cycle to Write_ActivityTag.
	        Intent intent = new Intent(getBaseContext(), Write_ActivityTag.class);
	        intent.putExtra("Tag_ID", tagRowId);
	        intent.putExtra("Tag_NAME", keyTitle);
	        intent.putExtra("mCycle_ID", currentCycle);
	        startActivity(intent);
			return true;
		}
		case R.id.menu_beam:
			beamDialog = new Dialog(this);
			beamDialog.setContentView(R.layout.beam_text);
			beamDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			beamDialog.setTitle(R.string.info_nfc_retag_beam); 
			beamDialog.setCancelable(true);

			Button okBeam = (Button)beamDialog.findViewById(R.id.ok_beam_button);
			okBeam.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
				 	// OK opens the system wireless settings and then closes the dialog.
				 	startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				 	beamDialog.dismiss();
				}
			});
			beamDialog.show();	

			return true;
		case R.id.menu_write_info:
			writeInfoDialog = new Dialog(this);
			writeInfoDialog.setContentView(R.layout.activitytag_text);
			writeInfoDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			writeInfoDialog.setTitle(R.string.why_writing_tags); 
			writeInfoDialog.setCancelable(true);
            
			Button okWI = (Button)writeInfoDialog.findViewById(R.id.ok_activitytag_button);
			CheckBox ncb = (CheckBox) writeInfoDialog.findViewById(R.id.cb_activitytag_txt);
			// The checkbox in the shared layout is hidden for this dialog.
			ncb.setVisibility(View.GONE);
			okWI.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					writeInfoDialog.dismiss();
				}
			});
			writeInfoDialog.show();	
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
		
	    /**
	     * Dismisses the name dialog and, below API 14, stops the foreground NDEF push that
	     * onResume started.
	     */
	    @Override
	    protected void onPause() {
	        super.onPause();
			if (addNameDialog != null) {addNameDialog.dismiss();} 
	        if (!(android.os.Build.VERSION.SDK_INT >= 14) && (nfcAdapter != null)) {
				try {
					nfcAdapter.disableForegroundNdefPush(this);
				} catch (Exception e) {e.printStackTrace();}
	        
	        }
	    }
	    
	    /**
	     * Reopens the database and then refreshes in order: the payload (restarting loader 1), the
	     * header fields, which may resolve tagRowId, and the list, which needs that id.
	     */
	    @Override
	    protected void onResume() {
	        super.onResume();
	        dbAdapter.open();
	        refreshPayload();
	        loadTagFields();
	        refreshCycleList();

	        if (android.os.Build.VERSION.SDK_INT >= 14) {
		        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		        beamMode = Integer.parseInt(prefs.getString("beam_free_pro", "0"));       	
	        }

	        if (!(android.os.Build.VERSION.SDK_INT >= 14)) {
	        	nfcAdapter = NfcAdapter.getDefaultAdapter(this);
	        	if (nfcAdapter != null) {

		        // Starts as a message with no records, so a failure in buildBeamRecord still
		        // leaves a message to push.
		        NdefMessage ndefMessage = new NdefMessage(new NdefRecord[0]);

		        	try {
		        		ndefMessage = new NdefMessage(new NdefRecord[] {
		        				buildBeamRecord()
	        				});
					} catch (UnsupportedEncodingException e) {e.printStackTrace();}
		        	try {
						nfcAdapter.enableForegroundNdefPush(this, ndefMessage);
					} catch (Exception e) {e.printStackTrace();
					} 
	        	}
	        }		  
	    }
		
	    /**
	     * Saves first, so that a new tag has a row id before "_id" is written into the state
	     * bundle.
	     */
	    @Override
	    protected void onSaveInstanceState(Bundle outState) {
	        saveTag();
	        outState.putSerializable("_id", tagRowId);
	        outState.putSerializable("uid", uidText);
	        outState.putSerializable("selected_item_id", selectedItemId);
	        super.onSaveInstanceState(outState);
	    }
	    
	    /**
	     * Reopens the database whenever the activity becomes visible again.
	     */
	    @Override
	    protected void onStart() {
	        super.onStart();
	        dbAdapter.open();
	    }
	    
	    @Override
	    protected void onStop() {
	        super.onStop();
	    }
}
