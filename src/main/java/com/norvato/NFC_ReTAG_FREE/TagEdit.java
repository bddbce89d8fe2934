/*
 * Drives the screen for editing one stored NFC tag: its title and uid header, its numbered cycles,
 * and the activities saved for the shown cycle, which it also packs into a beam payload. onCreate
 * works out which tag is meant, from the saved state, the "_id" extra, a scanned "UID" extra or an
 * edit-mode extra, leaving either tagRowId or pendingUid set. onResume then runs reloadTagState,
 * loadTagHeader and reloadActivities in that order; loadTagHeader can turn pendingUid into a
 * tagRowId. The static fields tagRowId, cycleId, cycleCount and payloadText are shared by all of
 * these and by the menu actions. Stored codes are turned into readable labels by
 * formatActivityText.
 */
package com.norvato.NFC_ReTAG_FREE;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.d_2;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class TagEdit extends android.support.v4.app.h implements NfcAdapter.CreateNdefMessageCallback, NfcAdapter.OnNdefPushCompleteCallback, android.support.v4.app.z {

	/**
	 * Null when the device has no NFC adapter; onResume fetches it again if it is still null.
	 */
	NfcAdapter nfcAdapter;
	/**
	 * Header views. uidView stays disabled unless the uid is empty, in which case loadTagHeader
	 * fills in a generated id and enables it.
	 */
	TextView titleView, uidView, cycleView;
	private ListView activityList;
	private TextView cycleCountView;
	private Button confirmButton;
	private Button addActivityButton;
	private ImageButton nextCycleButton;
	private ImageButton prevCycleButton;
	private ImageButton editTagButton;
	/**
	 * Replaced with a new instance by every reloadActivities call; the a(loader, cursor) method
	 * hands rows to whichever instance is current.
	 */
	public android.support.v4.d.m adapter;
	
	/**
	 * Kept in fields so onDestroy can dismiss whichever of them were created; onPause also
	 * dismisses addNameDialog.
	 */
	Dialog beamDialog,writeInfoDialog,addNameDialog,placeholdersDialog;
	AlertDialog pluginDialog;
	
	//filled with the returned data string
	static EditText scannedDataField;

	//unique ID of selected tag
	static public Long tagRowId; 	//is set initially in onCreate or by the uid lookup in loadTagHeader
	/**
	 * Filled from the "UID" extra or the saved "uid" value; loadTagHeader looks the uid up and
	 * copies the matching row id into tagRowId.
	 */
	private String pendingUid; 		//if the NFC-Tag is not found in DB (tagRowId = null then)

	//activity chosen in the context menu
	Long selectedActivityId;
	/**
	 * Opened in onCreate and again in onStart and onResume, and closed in onDestroy.
	 */
	TAGDBAdapter database;

	//cycle Id, cycle count
	static int cycleId, cycleCount;
	
	//Tag properties
	String tagLabel;
	/**
	 * Points at the text field of the most recently built add-name dialog.
	 */
	EditText tagNameField;
	
	//build the activity string
	private Uri cycleUri;
	/**
	 * Static, so it outlives the activity instance. It starts as "" in onCreate, is rebuilt by
	 * reloadTagState and is read by buildBeamRecord.
	 */
	private static String payloadText;
	/**
	 * Scratch values that buildPayloadString overwrites for each row.
	 */
	private String activityName, parameterValue;
	/**
	 * Used as the empty record id of the beam record.
	 */
	private static final byte[] emptyBytes = new byte[0];
	
	private PackageManager packageManager;
	
	//beam setting
	private int beamMode;
	/**
	 * The message last built by createNdefMessage; if beamMode is not 0, 1 or 2, the previous
	 * message is returned again.
	 */
	private NdefMessage ndefMessage; 
	SharedPreferences prefs;
	
	//parameter in plaintext
	private String[] activityOrderNames;
	private String[] mediaButtonNames;
	private String[] onOffNames;
	private String[] ringerNames;
	private String[] displayTimeoutNames;
	private String[] stayOnNames;
	private String[] discoverabilityNames;
	
	//activity codes whose parameter is an index into the on/off/toggle names
	private int[] activityTypeCodes={
            20,
            21,
            5,
            6,
            8,
            27,
            22,
            26,
            41};
	
    //admob
    private com.google.ads.h adView;
	
	/**
	 * Turns the raw text bound to a list row into a label, based on which view it is for. For the
	 * parameter view the input is "code#parameter", the activityandparameter column built in
	 * a(int, Bundle). Any NumberFormatException leaves the text as it stood when parsing failed.
	 */
	private String formatActivityText(TextView tv, String getString){
		String actText = getString;
		int s,actCode;
		String actCodelabel;
		switch (tv.getId()) {
		// The stored activity is an index into activityOrderNames; text that is not a number is
		// shown unchanged.
		case R.id.activity_text:
			try {
				actText = activityOrderNames[Integer.parseInt(actText)];
			} catch (NumberFormatException e) {e.printStackTrace();}
			break;
        case R.id.parameter_text:
        	// The limit of -1 keeps empty trailing parts, so "12#" still yields a code and an
        	// empty parameter.
        	String[] args = actText.split("#",-1);
        	actCodelabel=args[0];
            // Everything after the first '#' is kept, so a parameter may itself contain '#'.
            // Example: "12#3" gives code 12 and text "3", which becomes mediaButtonNames[3].
            actText =actText.substring(actCodelabel.length()+1);
        try {
			actCode=Integer.parseInt(actCodelabel);
			if (actCode == 12 ){ //button
				s=Integer.parseInt(actText);
				actText=mediaButtonNames[s];
		    }
		    else if (actCode == 7 ){ //Ringer
		    	s=Integer.parseInt(actText);
		    	actText=ringerNames[s];
			}
		   else if (actCode == 37) { //discoverability
		    	s=Integer.parseInt(actText);
		    	actText=discoverabilityNames[s];
		    }
		    else if (actCode == 31 ){
		    	s=Integer.parseInt(actText);
		    	actText= displayTimeoutNames[s];
		    }
		    else if (actCode == 32 ){
		    	s=Integer.parseInt(actText);
		    	actText= stayOnNames[s];
		    }
		   else if (actCode == 25 ){ //auto mode or value
			   s=Integer.parseInt(actText);
			   // The negative values -10, -20 and -30 are markers for auto off, on and toggle; any
			   // other number is shown as a plain value, e.g. 150 stays "150".
			   switch (s) {
				case -10: actText =  getString(R.string.sp_auto) + " " + getString(R.string.sp_off); break;
				case -20: actText =  getString(R.string.sp_auto) + " " + getString(R.string.sp_on); break;
				case -30: actText =  getString(R.string.sp_auto) + " " + getString(R.string.sp_toggle);break;
			 default: actText = String.valueOf(s);
			   }
		    }
	        else if (actCode == 9 ){ //app
	        	try {
	        		// Looks up the stored package name and shows the installed application's
	        		// label; if the package is not installed the name itself stays.
	        		ApplicationInfo ai = packageManager.getApplicationInfo(actText, PackageManager.GET_META_DATA);
	                actText = (String) packageManager.getApplicationLabel(ai);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
	        }
	        else if (actCode == 36 ){
	            try {
	            	// Shows the part after the first "/#/" separator. Without a separator,
	            	// strings[1] throws, the catch runs and the text stays as it was.
	            	String[] strings = actText.split("/#/",-1);
	            	actText = strings[1];
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	        else if (actCode == 40 || actCode == 38 || actCode == 39 ){ //file
	            actText = getString(R.string.file);
	        }
	        else if (actCode == 44 ){ //template
	        	s=Integer.parseInt(actText);
		    	actText= templateNameById(s);
		    }
	        else if (actCode == 33 ){ //masked value
	            // The first two characters give the length of the visible prefix. Example:
	            // "05abcdefgh" gives length 5, the text "abcde" and then " ***", so the rest is
	            // hidden.
	            int length = Integer.parseInt(actText.substring(0, 2));
	            actText = actText.substring(2, length+2);
	            actText += " ***";
	        }
	        else if (actCode == 42 || actCode == 43){
	            // The same two-digit length prefix as above. Example: "03abcXYZ" becomes "abc
	            // XYZ". A prefix of "-9" parses to -9 and selects a fixed label followed by
	            // everything after the prefix.
	            int length = Integer.parseInt(actText.substring(0, 2));
	            if (length == -9) actText = "ReTag BC " + actText.substring(2);
	            else actText = actText.substring(2, length+2) + " " + actText.substring(length+2);
	        }
	        else {
	        	// Codes listed in activityTypeCodes store an index into onOffNames; any other code
	        	// keeps its raw parameter text.
	        	for(int j=0; j < this.activityTypeCodes.length; j++)
	        		if (this.activityTypeCodes[j] == actCode) {
	        			s=Integer.parseInt(actText);
	        			actText= onOffNames[s];
		    	        break;
	        		}
	        }
		} catch (NumberFormatException e) {e.printStackTrace();}
		}
		return actText;
	}

	/**
	 * Returns the name of the template whose row id is codelabel. If no row matches, the id as
	 * text comes back, so 7 gives "7".
	 */
	private String templateNameById(int codelabel) {
		String parameter= String.valueOf(codelabel);
		Long rowid= Long.valueOf((long) codelabel);
		Cursor c;
		try {
		 c=database.queryTemplate(rowid);
	      if(c!=null) {
	      if(c.getCount() > 0) {
	    	  c.moveToFirst();
	          // getColumnIndexOrThrow throws IllegalArgumentException when the column is missing;
	          // the catch below then returns the numeric fallback.
	          parameter= c.getString(c.getColumnIndexOrThrow("template_name"));
	         }
	      }
		 c.close();
		}
		catch (IllegalArgumentException e) {e.printStackTrace();}
		return parameter;
	}

	/**
	 * Shows a rating prompt once enough whole days have passed since the date stored under mDay,
	 * mMonth and mYear, unless "dontask" is set. The pro package waits longer than the free one.
	 */
	private void showRatePromptIfDue(){
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		final boolean counting=prefs.getBoolean("counting", false); 
		Long diffDays;
		Boolean dontAsk=Boolean.valueOf(prefs.getBoolean("dontask", false));

		if (!dontAsk) {
		// get stored date
		int mD,mM,mY;
		
		// All three default to 0 when no date is stored, which sets the calendar to a date far in
		// the past, so the day difference is large and the prompt is due.
		mD=prefs.getInt("mDay", 0);
		mM=prefs.getInt("mMonth", 0);
		mY=prefs.getInt("mYear", 0);

		// set the calendar to the stored date
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.set(mY,mM,mD,0, 0, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);
		// Both calendars are cut to midnight, so the difference below is a whole number of days;
		// integer division by 86,400,000 ms drops any remainder.
		Calendar todayCalendar = Calendar.getInstance();
		todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
		todayCalendar.set(Calendar.MINUTE, 0);
		todayCalendar.set(Calendar.SECOND, 0);
		todayCalendar.set(Calendar.MILLISECOND, 0);
		//get the datediff in days
		diffDays = (todayCalendar.getTimeInMillis()-mCalendar.getTimeInMillis())/(24 * 60 * 60 * 1000);
		}
		else diffDays=Long.valueOf("0");
		
		if (dontAsk) {
			return;}
		else if (getPackageName().equals("com.norvato.NFC_ReTAG_PRO")){
			// More than 5 means at least 6 whole days for the pro package.
			if (diffDays > 5) {
				showProRateDialog();
			}
		}else {
			// More than 2 means at least 3 whole days. A date stored three days ago gives 3 and
			// shows the dialog.
			if (diffDays > 2) {
				showRateDialog();
			}
		   }
	}

	/**
	 * Free-package prompt. Rating and "don't ask" both set "dontask", which stops
	 * showRatePromptIfDue from ever prompting again; "remind later" only closes the dialog, so the
	 * prompt returns on the next onCreate.
	 */
	private void showRateDialog() {
		final Dialog askDialog = new Dialog(this);
		askDialog.setContentView(R.layout.askuser);
		askDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		askDialog.setTitle(R.string.thank_you);
		askDialog.setCancelable(true);
		Button b1=(Button) askDialog.findViewById(R.id.rate_button);
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Exceptions from starting the market view, such as no app handling the URI,
					// are swallowed; the flag below is still committed.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
					startActivity(i);
				} catch (Exception e) {
				}
				SharedPreferences.Editor editor = prefs.edit();
	        	editor.putBoolean("dontask",true);
	        	editor.commit();
			}
		});
		// This button only opens the market page for the pro package and does not dismiss the
		// dialog or set any flag.
		b1=(Button) askDialog.findViewById(R.id.gopro_button);
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norvato.NFC_ReTAG_PRO"));
					startActivity(i);
				} catch (Exception e) {}
			}
		});
		 b1=(Button) askDialog.findViewById(R.id.remindlater_button);
		 b1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					askDialog.dismiss();}
		});
		 b1=(Button) askDialog.findViewById(R.id.dontask_button);
		 b1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("dontask",true);
					editor.commit();
					askDialog.dismiss();}
		});
		askDialog.show();
	}
	
	/**
	 * Pro-package prompt. It has the same rate, later and don't-ask behaviour as showRateDialog,
	 * but offers no upgrade button.
	 */
	private void showProRateDialog() {
		final Dialog askDialog = new Dialog(this);
		askDialog.setContentView(R.layout.askuser_pro);
		askDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		askDialog.setTitle(R.string.thank_you);
		askDialog.setCancelable(true);
		Button b1=(Button) askDialog.findViewById(R.id.rate_pro_button);
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
					startActivity(i);
				} catch (Exception e) {
				}
				SharedPreferences.Editor editor = prefs.edit();
	        	editor.putBoolean("dontask",true);
	        	editor.commit();
			}
		});
		 b1=(Button) askDialog.findViewById(R.id.remindlater_pro_button);
		 b1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					askDialog.dismiss();}
		});
		 b1=(Button) askDialog.findViewById(R.id.dontask_pro_button);
		 b1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("dontask",true);
					editor.commit();
					askDialog.dismiss();}
		});
		askDialog.show();
	}

	/**
	 * Each listener gets this activity so it can call back into it; the listener classes are
	 * defined elsewhere.
	 */
	private void bindButtons() {
        confirmButton.setOnClickListener(new ConfirmClickListener2(this));
        prevCycleButton.setOnClickListener(new NextCycleClickListener(this));
        editTagButton.setOnClickListener(new EditTagClickListener2(this));
        nextCycleButton.setOnClickListener(new PrevCycleClickListener(this));
        addActivityButton.setOnClickListener(new AddActivityClickListener2(this));
         }
  	/**
  	 * Writes the header to the database. If tagRowId is null it inserts a new tag and then its
  	 * tech and stats rows; otherwise it updates the existing row. It refuses only when the title
  	 * and the uid are both empty.
  	 */
  	final void saveTagDetails() {
  		String title=titleView.getText().toString();
  		String uid=uidView.getText().toString();
  		Toast toast;
  		if (title.equals("") && uid.equals("")) {
  			toast = Toast.makeText(this, R.string.title_and_uid_are_empty, Toast.LENGTH_LONG);
  			toast.setGravity(Gravity.CENTER, 0, 0);
  			toast.show();
  		}else {
  			// tagRowId is set only when the insert returns a positive id, so a failed insert
  			// leaves the tag unsaved and the next call tries again.
  			if (tagRowId == null) { //new entry is created
				long id = database.insertTag(title, uid);
				if (id > 0) {
					tagRowId = Long.valueOf(id);
					
					//write to tech table
					long t;
					try {
						// Reads the tech string and the second id from static fields of another
						// class. Any exception counts as a failure and is only logged, so the tag
						// row stays even if this insert fails.
						t=database.insertTagTech(tagRowId.longValue(),NFC_ReTAG.tagTech,NFC_ReTAG.mifareUid);
					} catch (Exception e) {
						e.printStackTrace();
						t=-1L;
					}
					if (t<0) Log.d("NFC ReTAG","Error writing tech table");

					//write to stats table
					long s=database.insertTagStats(tagRowId.longValue());
					if (s<0) Log.d("NFC ReTAG","Error writing stats table");
				}
			}
			else {database.updateTag(tagRowId.longValue(), title, uid);      
			}
		  }
		}
	/**
	 * Starts the query for the current tag and cycle and attaches a fresh adapter that has no
	 * cursor yet. Rows arrive later through a(loader, cursor).
	 */
	final void reloadActivities() {
	// Cycle numbers start at 1, so anything lower is raised to 1 before it is used in a URI.
	if (cycleId<1) cycleId=1;
	
	if (tagRowId != null) { //Only when tag is saved in the DB
	        Bundle b = new Bundle();
		    b.putLong("KEY_ROWID", tagRowId);
		    b.putInt("KEY_CID", cycleId);
		    // The bundle keys and the id 1 match what a(int, Bundle) reads to build the query for
		    // id 1.
		    e().a(1, b, this);
		    
		    // Maps the activity column and the combined "code#parameter" alias onto the two text
		    // views that formatActivityText formats.
		    String[] from = new String[]{"activity_a" ,"activityandparameter"};
			int[] to = new int[] {R.id.activity_text,R.id.parameter_text};
			this.adapter  = new ActivityCursorAdapter(this,this.getApplicationContext(), R.layout.activity_row, null, from, to,2);
	        activityList.setAdapter(this.adapter);
	      }
        }
  	
	/**
	 * Packs payloadText into one NDEF record of the external type (TNF 4), with a UTF-8 type
	 * string, an empty id and the payload as UTF-8 bytes.
	 */
	private NdefRecord buildBeamRecord() throws UnsupportedEncodingException {
		String payload = payloadText;
		byte[] payloadBytes = payload.getBytes(Charset.forName("UTF-8"));
		Log.e("debug","Payload bytes: " + payloadBytes.length);
		byte[] mimeBytes = ("nfc_retag"+":"+"beam").getBytes(Charset.forName("UTF-8"));
		NdefRecord appRecord = new NdefRecord((short) 4, mimeBytes, emptyBytes, payloadBytes);
		Log.e("debug",appRecord.toString());
		return appRecord;
	}

	/**
	 * For id 1 it builds a content URI of the form CONTENT_URI/cycleId/rowId and returns a c
	 * object for it; any other id returns null.
	 */
	@Override
	public android.support.v4.a.d a(int id, Bundle b) {
    	Long rowId;
    	int cycleId;
        android.support.v4.a.c cl = null;
        switch(id){
        case 1:
        	rowId = b.getLong("KEY_ROWID");
            cycleId=b.getInt("KEY_CID");
            // The cycle comes before the tag in the path. For cycle 2 of tag 15 the URI ends in
            // "/2/15".
            Uri uri = Uri.withAppendedPath(TagDB_Provider.CONTENT_URI,String.valueOf(cycleId));
            String path_id = String.valueOf(rowId);		
    		uri=Uri.withAppendedPath(uri,path_id);
            // The last column joins code and parameter with '#' in SQL, giving the value that
            // formatActivityText splits again.
            String[] projection = new String[]{"activity_a", "parameter","_id","activity_cycle","activity_a||'#'|| parameter AS activityandparameter" };
            cl = new android.support.v4.a.c(getBaseContext(),uri, projection, null, null, null);
    		break;
        }
        return cl;
      }	

	
//////////Orientation/////////////////
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	  // Runs on every configuration change and pins the screen to portrait.
	  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
	}//set Portrait mode
	
	 /**
	  * Menu ids for the two context-menu entries, offset from Menu.FIRST.
	  */
	 private static final int ACTIVITY_ID = Menu.FIRST + 1;
	 private static final int DELETE_ID = Menu.FIRST + 2;
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, ACTIVITY_ID, 0, R.string.menu_edit);
		menu.add(0, DELETE_ID, 0, R.string.menu_delete);
		}
		
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Long id;
		switch(item.getItemId()) {
			case ACTIVITY_ID:
					// The id of the long-pressed row is the activity id; it is passed to liste
					// together with the tag id.
					id = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id;
					selectedActivityId=id;
					openActivityList(tagRowId,id);
					return true;
			case DELETE_ID:
					AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
					// Deletes the activity, clears the selection and restarts the list query,
					// which also rebuilds the beam payload.
					database.deleteActivity(info.id);
					selectedActivityId=null;
					reloadTagState();
					return true;
				}
		
			return super.onContextItemSelected(item);
		}
	
	/**
	 * Fills a details dialog from a tags cursor (c) and a tech cursor (d), closes both cursors and
	 * shows the dialog. Empty cursors leave their fields blank.
	 */
	public void showTagDetails(Cursor c, Cursor d) {
		final Dialog detailsDialog = new Dialog(this);
		detailsDialog.setContentView(R.layout.details_dialog);
		detailsDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		detailsDialog.setTitle(getString(R.string.tag_details));
		detailsDialog.setCancelable(true);
		
		ImageButton prev = (ImageButton) detailsDialog.findViewById(R.id.imageButton2);
		ImageButton next = (ImageButton) detailsDialog.findViewById(R.id.imageButton1);
		TextView statsTextTitle=(TextView) detailsDialog.findViewById(R.id.stats_text_title);
		TextView statsTextLastCycle=(TextView) detailsDialog.findViewById(R.id.stats_text_last_cycle);
		TextView statsTextNextCycle=(TextView) detailsDialog.findViewById(R.id.stats_text_next_cycle);
		TextView statsTextNrOfCycles=(TextView) detailsDialog.findViewById(R.id.stats_text_nr_of_cycle);
		TextView statsTextLastScan=(TextView) detailsDialog.findViewById(R.id.stats_text_last_scan);
		TextView statsTextNrofScan=(TextView) detailsDialog.findViewById(R.id.stats_text_nr_of_scans);
		TextView statsTextCreated=(TextView) detailsDialog.findViewById(R.id.stats_text_created);
		TextView statsTextReTagId=(TextView) detailsDialog.findViewById(R.id.stats_text_retag_id);
		TextView statsTextTech=(TextView) detailsDialog.findViewById(R.id.stats_text_tech);
		TextView statsTextUid=(TextView) detailsDialog.findViewById(R.id.stats_text_uid);
		
		String lab_retag_id;
	
	//fill in values of DB columns
		if (c!= null) {
        // The uid view first shows the tag uid; the tech cursor below may replace it.
        if(c.getCount() > 0) {
        c.moveToFirst();
        String frag=c.getString(c.getColumnIndexOrThrow("title"));
        statsTextTitle.setText(frag);
        frag=c.getString(c.getColumnIndexOrThrow("curr_cycle"));
        statsTextLastCycle.setText(frag);
        frag=c.getString(c.getColumnIndexOrThrow("next_cycle"));
        statsTextNextCycle.setText(frag);
        frag=c.getString(c.getColumnIndexOrThrow("nr_of_cycles"));
        statsTextNrOfCycles.setText(frag);
        frag=c.getString(c.getColumnIndexOrThrow("last_scan"));
        statsTextLastScan.setText(frag);
        frag=c.getString(c.getColumnIndexOrThrow("created"));
        statsTextCreated.setText(frag);
        frag=c.getString(c.getColumnIndexOrThrow("number_of_scans"));
        statsTextNrofScan.setText(frag);
        lab_retag_id= c.getString(c.getColumnIndexOrThrow("uid"));
        statsTextReTagId.setText(lab_retag_id);
        //replaced by the Mifare ID for Mifare chips
        statsTextUid.setText(lab_retag_id);
         }
	    }
		
			//fill in some more values from the tech table
			String t,mid;
		if (d!=null) {	
      	if(d.getCount() > 0) {
      	d.moveToFirst();
      	t=d.getString(d.getColumnIndexOrThrow("tagtech"));
      	// A null tech value is shown as "not saved". The chip-family check that follows then
      	// decides whether mifare_uid replaces the uid shown.
      	if (t==null) t="not saved";
      	statsTextTech.setText(t);
		mid=d.getString(d.getColumnIndexOrThrow("mifare_uid"));
		//shown only for Mifare chips
      	if (t!=null && t.contains("Mifare")) statsTextUid.setText(mid);
      		}
      	}
		// Both cursors are closed here, so the caller must not use them after this call.
		c.close();
		d.close();
		
		// The listener classes are defined elsewhere and get this activity together with the view
		// or dialog they act on.
		prev.setOnClickListener(new DetailsNextCycleListener(this,statsTextNextCycle));
		next.setOnClickListener(new CloseDetailsListener(this,detailsDialog));
		Button b1=(Button) detailsDialog.findViewById(R.id.confirm_details);
		b1.setOnClickListener(new ConfirmDetailsListener(this,detailsDialog));
		
		
		detailsDialog.show();
	}
	
	
	
	/**
	 * Called with a loader and no data; it clears the current adapter's rows by passing null to
	 * its b method.
	 */
	@Override
	public void a(android.support.v4.a.d loader) {
		  if (this.adapter != null){
			  this.adapter.b(null);
		  	}
		}

	/**
	 * Casts the untyped result to a Cursor and passes it to the typed overload below.
	 */
	@Override
	public void a(android.support.v4.a.d loader, Object cursor) {
		a((android.support.v4.a.d) loader, (Cursor) cursor);
		
	}
	
	/**
	 * Gives the cursor to the adapter and shows the empty view only when the adapter has no rows.
	 */
	public void a(android.support.v4.a.d loader, Cursor cursor) {
		if (this.adapter != null){
			this.adapter.b(cursor);
			if (this.adapter.getCount() == 0) {
					activityList.setEmptyView(findViewById(android.R.id.empty));
				}
			else  activityList.setEmptyView(null);
		}else activityList.setEmptyView(null);
	}	
				
	   /**
	    * Opens liste with the tag id, the activity id (null when adding a new one) and the current
	    * cycle id.
	    */
	   public void openActivityList(Long rowId, Long parentId) {
		 Intent openlist = new Intent(getBaseContext(), liste.class);
		  openlist.putExtra("Tag_ID", rowId);
		  openlist.putExtra("Activity_ID",parentId);
		  openlist.putExtra("mCycle_ID", cycleId);
		startActivity(openlist);
	   }

	   void openScreen(String preferences) {
			// The pro package goes through LChecker_norvato and leaves the target name in
			// "start_activity". The free package starts the screen directly, and an unknown name
			// starts nothing.
			if (getPackageName().equals("com.norvato.NFC_ReTAG_PRO")){
				SharedPreferences preferenceSettings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			   	SharedPreferences.Editor myEditor = preferenceSettings.edit();
			   	myEditor.putString("start_activity",preferences);
			   	myEditor.commit();
				startActivity(new Intent(getBaseContext(), LChecker_norvato.class));
			 }else {
				// The names are compared exactly and each check is separate, so at most one screen
				// starts for a given name.
				if(preferences.equals("ShowDB.class")) startActivity(new Intent(getBaseContext(), ShowDB.class));
		   		if(preferences.equals("ShowTemplate.class")) startActivity(new Intent(getBaseContext(), ShowTemplate.class));
		   		if(preferences.equals("ReTag_prefs.class")) startActivity(new Intent(getBaseContext(), ReTag_prefs.class));
		   		if(preferences.equals("Write_tag.class")) startActivity(new Intent(getBaseContext(), Write_tag.class));
		      }
			}
			
			/**
			 * On API 14 and up, beamMode decides the records. 0 adds an application record for the
			 * free package, 1 adds one for the pro package, and 2 sends only the payload record.
			 */
			@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			@Override
			public NdefMessage createNdefMessage(NfcEvent event) {
				if (VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH) {
						try {
							switch (beamMode) {
							case 0:
								ndefMessage = new NdefMessage(new NdefRecord[] {buildBeamRecord(),NdefRecord.createApplicationRecord("com.norvato.NFC_ReTAG_FREE")});
								break;
							case 1:
								ndefMessage = new NdefMessage(new NdefRecord[] {buildBeamRecord(),NdefRecord.createApplicationRecord("com.norvato.NFC_ReTAG_PRO")});
								break;
							case 2:
								ndefMessage = new NdefMessage(new NdefRecord[] {buildBeamRecord()});
								break;			
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}else {
						try {
							ndefMessage = new NdefMessage(new NdefRecord[] { buildBeamRecord() });
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				// This log assumes ndefMessage is set; it is null if no message has been built yet
				// and the build failed or beamMode was out of range.
				Log.e("debug msg", ndefMessage.toString());
				return ndefMessage;
			}
			
			/**
			 * Fills the header. A known tagRowId is read from the tags URI; otherwise pendingUid
			 * is looked up by uid and, if found, sets tagRowId. An empty uid then gets a generated
			 * one, and an empty title opens the add-name dialog.
			 */
			public void loadTagHeader() {
				Cursor c;
				if (tagRowId!=null) { //ReTag is scanned and found in the DB
				Uri uri = Uri.withAppendedPath(TagDB_Provider.TAGS_URI, String.valueOf(tagRowId));
        	    String[] from = new String[]{"a.title","uid","curr_cycle","nr_of_cycles"};
				 c = this.getBaseContext().getContentResolver().query(uri, from, null,null,null);
        	    if(c!=null) {
        	    if(c.getCount() > 0) {
        	    c.moveToFirst();
        	    titleView.setText(c.getString(c.getColumnIndexOrThrow("title")));
        	    uidView.setText(c.getString(c.getColumnIndexOrThrow("uid")));
        	    // Takes the stored current cycle only when cycleId is below 1; otherwise the cycle
        	    // already being shown is kept.
        	    if (cycleId < 1) cycleId = c.getInt(c.getColumnIndexOrThrow("curr_cycle"));
        	    cycleCount = c.getInt(c.getColumnIndexOrThrow("nr_of_cycles"));
        	    cycleView.setText(String.valueOf(cycleId));
        	    cycleCountView.setText(String.valueOf(cycleCount));
        	    
        	    }
        	    }
        	    c.close();
			} else if (pendingUid !=null) { //look up the tag by its uid
					
					String projection[] = new String[]{"title", "a.uid","a._id", "b._id","rowid_t", "activity_a", "parameter"};
				    // The uid lookup runs right away through f() and does not wait for a later
				    // callback.
				    Uri uri = Uri.withAppendedPath(TagDB_Provider.T_UID_URI, pendingUid);
				    c = new android.support.v4.a.c(
								getBaseContext(),
								uri,
								projection,
								null,
								null,
								null).f();
					      if(c!=null) {
					      if(c.getCount() > 0) {
					    	  c.moveToFirst();
					    	  // Once a match is found it sets tagRowId, so later calls take the
					    	  // first branch instead of searching by uid again.
					    	  tagRowId=c.getLong(c.getColumnIndexOrThrow("_id"));
					          titleView.setText(c.getString(c.getColumnIndexOrThrow("title")));
					    	  uidView.setText(pendingUid);
					         }
					      else {//new tag -> initialize with scanned uid
					     	  // A uid with no database row still fills the header, so
					     	  // saveTagDetails can insert it as a new tag.
					     	  uidView.setText(pendingUid);
					       }
					      }
					    c.close();  
				}
				
				//fill with fake id if ID is empty (NFC reTag empty and not initialized)
				if ("".equals(uidView.getText().toString())) {
			    	// Only a tag without a uid gets an editable uid field, filled with a generated
			    	// value the user can change.
			    	this.uidView.setEnabled(true);
			    	String fake_uid = this.generateFakeId();
					this.uidView.setText(fake_uid);
			    } else this.uidView.setEnabled(false);
			    
				//show add name dialog if empty
				if("".equals(titleView.getText().toString())){
					// The dialog cannot be cancelled, so a name has to be given or the dialog's
					// own cancel button used.
					this.showAddNameDialog();
				}
			}

			/**
			 * Builds "FakeID " followed by passwordLength*8/5 random characters, which is 5*8/5 =
			 * 8 characters from the 72-character alphabet, e.g. "FakeID a3K9zQ0b".
			 */
			public String generateFakeId() {
				//Create an ID for an NFC-tag that has no ID of its own
				String fake_uid;
				
				char password[] = ("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"
				   				+ "0123456789abcdefghijklmnopqrstuvwxyz").toCharArray();
				Random random = new Random();
				
					fake_uid="FakeID ";
					int passwordLength=5;
					// Characters are drawn independently with java.util.Random, so repeats are
					// possible and two calls can in theory return the same id.
					for (int x = 0; x < (passwordLength*8/5); x++) {
						fake_uid += password[ random.nextInt( password.length ) ];
						}
				return fake_uid;
		   }
		
			/**
			 * Restarts the activity query for the current tag and cycle through e().b and rebuilds
			 * payloadText. Without a tagRowId only the payload is rebuilt, which then comes out
			 * empty.
			 */
			public void reloadTagState() {//reloads the tag state.
			if (cycleId<1) cycleId=1;
			Bundle bundle = new Bundle();
			if (tagRowId!=null) {
        		bundle.putLong("KEY_ROWID", tagRowId);
    	        bundle.putInt("KEY_CID", cycleId);
    	         e().b(1, bundle, this);
				}
			// Runs even without a tag id, so the beam payload never keeps activities of a previous
			// tag.
			payloadText = buildPayloadString();
		}
				
			/**
			 * Runs the tag and tech queries right away through f() and passes both cursors to
			 * showTagDetails, which closes them.
			 */
			public void loadTagDetails(){
			String t_id ="";
			Uri uri;
			String[] from;
			Cursor c;
			
		    try {
				// String.valueOf turns a null tagRowId into "null", which then becomes part of
				// both URIs.
				t_id = String.valueOf(tagRowId);
			} catch (Exception e) {e.printStackTrace();}
		    
		    uri = Uri.withAppendedPath(TagDB_Provider.TAGS_URI, t_id);
    	    from = new String[]{"a.title","curr_cycle","next_cycle","nr_of_cycles","last_scan","created","number_of_scans","uid"};
    	    
    	    c = 
				new android.support.v4.a.c(
						getBaseContext(),
						uri,
						from,
						null,
						null,
						null).f();
		    
		    uri = Uri.withAppendedPath(TagDB_Provider.TAGTECH_URI, t_id);
    	    from = new String[]{"tagtech","mifare_uid"};
    	    
    	    Cursor d = 
				new android.support.v4.a.c(
						getBaseContext(),
						uri,
						from,
						null,
						null,
						null).f();
				
				showTagDetails(c, d);
		    
			Log.d("debug","rowid: "+t_id);
			}
			/**
			 * Builds a new add-name dialog each time and points tagNameField at its text field.
			 * The confirm and cancel listeners get this activity.
			 */
			public void showAddNameDialog() {
				addNameDialog = new Dialog(this);
				addNameDialog.setContentView(R.layout.add_name);
				addNameDialog.setTitle(R.string.tag_name);
				addNameDialog.setCancelable(false);
				tagNameField=(EditText) addNameDialog.findViewById(R.id.tag_name);
				Button cancel=(Button) addNameDialog.findViewById(R.id.cancel_add_name);
				cancel.setOnClickListener(new CancelNameListener(this));
				Button confirm=(Button) addNameDialog.findViewById(R.id.confirm_name);
				confirm.setOnClickListener(new ConfirmNameListener(this));
				
				addNameDialog.show();
			}
			
			/**
			 * Joins the current cycle's activities as code°parameter pairs separated by the same
			 * '°' character. Rows (5,"1") and (7,"2") give "5°1°7°2". Without a tag id it returns
			 * "".
			 */
			public String buildPayloadString() {
				String s = "";
				Cursor c;
				
				if (tagRowId != null) {	
				cycleUri = Uri.withAppendedPath(TagDB_Provider.CONTENT_URI,String.valueOf(cycleId));
				cycleUri=Uri.withAppendedPath(cycleUri,String.valueOf(tagRowId));
				String[] projection = new String[]{"_id","activity_a","parameter"};
				c=this.getBaseContext().getContentResolver().query(cycleUri, projection, null, null, null);
				
				if(c!=null) {
					if(c.getCount() > 0) {
						c.moveToFirst(); 
						// Each row adds its pair, and every row except the last adds a trailing
						// '°', so no empty entry is left at the end.
						for (int i=0; i < c.getCount(); i++) {
							c.moveToPosition(i);
							activityName=c.getString(c.getColumnIndexOrThrow("activity_a"));
							parameterValue=c.getString(c.getColumnIndexOrThrow("parameter"));
							//remove the delimiter character if it exists
							parameterValue = parameterValue.replace("°", "");
							// The '°' characters were stripped from the parameter above, so a
							// delimiter in the text cannot split one pair into two; the activity
							// value is not stripped.
							if(c.isLast()){//no trailing delimiter for the last entry
								s=s+activityName+"°"+parameterValue;
							}else {
								s=s+activityName+"°"+parameterValue+"°";								
							}
							}
						}
					}
				c.close();
				
				}
				return s;
		}
			
			/**
			 * For request 2 with RESULT_OK it copies the returned data string into the static
			 * scannedDataField. Any extras are only logged.
			 */
			@Override
			protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
				super.onActivityResult(requestCode, resultCode, intent);
				
				if (resultCode == RESULT_OK) {
					switch (requestCode) {
					case 2:
						String results = "";
		    			try {
							results = intent.getDataString();
		    			} catch (Exception e) {e.printStackTrace();}
						
						scannedDataField.setText(results);
						break;
					}
				
				Log.d("debug","onactivityresult liste");
	    		  // Already inside the outer RESULT_OK branch, so this check always passes here.
	    		  if (resultCode == RESULT_OK) {
	    			  Log.d("debug","onactivityresult OK");
	    		      Bundle extras = intent.getExtras();
	    		      if (extras!=null) {
	    		      int g=extras.getInt("ACTIVITY");
	    		      Log.d("debug", "Group: "+extras.getInt("GROUP")+ " ACTIVITY: "+g+" Parameter: "+extras.getString("PARAMETER"));
	    		      }
	    		   }
				}
			}
		
		/**
		 * Opens the database, loads the label arrays and views, then decides tagRowId and
		 * pendingUid. After that it checks the rating prompt, binds the buttons and context menu,
		 * sets up the action bar and ad view, and registers the beam callbacks.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    //Base database instance
	    	database = new TAGDBAdapter(this);
	      	database.open();
	      	
	      	// These arrays must be loaded before any row is bound, because formatActivityText
	      	// indexes them directly.
	      	activityOrderNames=getResources().getStringArray(R.array.activity_order);
			onOffNames=getResources().getStringArray(R.array.onofftoggle);
		    ringerNames=getResources().getStringArray(R.array.ringerarray);
		    mediaButtonNames=getResources().getStringArray(R.array.mediabuttons);
		    displayTimeoutNames= getResources().getStringArray(R.array.display_timeout_array);
	        stayOnNames= getResources().getStringArray(R.array.stay_on_array);
	        discoverabilityNames=getResources().getStringArray(R.array.bt_discoverability);
		    
		    packageManager = getBaseContext().getPackageManager();
		
		    setContentView(R.layout.tag_edit);
		    activityList = (ListView) findViewById(android.R.id.list);
		    activityList.setOnItemClickListener(new ActivityItemClickListener(this));
		    
		   //elements of layout
		    titleView = (TextView) findViewById(R.id.title);
		    uidView = (TextView) findViewById(R.id.uid);
		    cycleView = (TextView) findViewById(R.id.activity_cycle);
		    cycleCountView= (TextView) findViewById(R.id.activity_cycle_sum);
		    confirmButton = (Button) findViewById(R.id.confirm);
		    addActivityButton = (Button) findViewById(R.id.add_activity);
		    prevCycleButton = (ImageButton) findViewById(R.id.imageButton2);
		    nextCycleButton = (ImageButton) findViewById(R.id.imageButton1);
		    editTagButton = (ImageButton) findViewById(R.id.edit_tag);
		  
		    //Determine TagRowId and pendingUid
		    uidView.setEnabled(false);
		    titleView.setEnabled(false);
		    // Each new instance starts on cycle 1; loadTagHeader keeps it, since it only reads the
		    // stored cycle when cycleId is below 1.
		    cycleId=1;
		    // Saved state comes first: onSaveInstanceState stores tagRowId under "_id" and
		    // pendingUid under "uid".
		    tagRowId = (savedInstanceState == null) ? null :
		      (Long) savedInstanceState.getSerializable("_id");
		    if (tagRowId == null) {
		      Bundle extras = getIntent().getExtras();
		      tagRowId = extras != null ? extras.getLong("_id")
								    : null;
		      // A scanned uid that is not in the database arrives as the "UID" extra; tagRowId is
		      // then set to null so loadTagHeader searches by uid.
		      pendingUid = (savedInstanceState == null) ? null :
			      (String) savedInstanceState.getSerializable("uid");
			  if (pendingUid ==null) {
				  Bundle extrasuid = getIntent().getExtras();
				  if (extrasuid!= null && extrasuid.getString("UID")!=null ) {
					  //trying to open the tag edit from scanning a tag not assigned in the DB
					  //reTagRowId will be initially null
					  pendingUid = extrasuid.getString("UID");
					  tagRowId = null;		
				  }  
			  }
			  Bundle extrasedit = getIntent().getExtras();
			  // Edit mode overrides both values: the uid comes from "UID" and the row id is parsed
			  // from the "ROWID_EDIT" string. A non-numeric id only logs and keeps the earlier
			  // tagRowId.
			  if (extrasedit!= null && extrasedit.getString("EDITMODE")!=null ) {
				  //edit mode
				  pendingUid = extrasedit.getString("UID");
				  try {
					tagRowId = Long.parseLong(extrasedit.getString("ROWID_EDIT"));
					Log.e("debug", "editmode");
				} catch (NumberFormatException e) {e.printStackTrace();}
					}
				  
		      }
		    
		    // Reads the preferences and may open a rating dialog on top of this screen.
		    showRatePromptIfDue();   
		    
		    //Bind Buttons
		    bindButtons();
		    
		    //Bind listview
		    registerForContextMenu(activityList);
		    
		  //ActionBar
		    if (VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH) {
			    ActionBar actionBar = getActionBar();
			    actionBar.setDisplayHomeAsUpEnabled(true);
			    actionBar.setDisplayShowTitleEnabled(false);
		    }
		    
		 //Ads
		    if (!getPackageName().equals("com.norvato.NFC_ReTAG_PRO")){
		        // Create the adView.
		        adView = new com.google.ads.h(this, com.google.ads.g.a, "ADMOB_PUBLISHER_ID");

		        LinearLayout layout = (LinearLayout)findViewById(R.id.admob);

		        // Add the adView to it
		        layout.addView(adView);

		        // Initiate a generic request to load it with an ad
		        d_2 basereq = new d_2();
		        adView.a(basereq);
		    }	
		    
		    //NFC_Adapter
			payloadText="";
		    // Beam callbacks need API 14 and an adapter. The payload is built here so that a beam
		    // before onResume still has data.
		    nfcAdapter = NfcAdapter.getDefaultAdapter(this);
	    	if (VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH && nfcAdapter!=null) {
	    		// Register callbacks to set Beam message
	    		nfcAdapter.setNdefPushMessageCallback(this,this);
			    nfcAdapter.setOnNdefPushCompleteCallback(this, this);
		    	payloadText = buildPayloadString();
		    }
		  }
		
		/**
		 * Saves the header to the database before recording the ids, so a new tag gets a row id
		 * that can be restored in onCreate.
		 */
		@Override
		  protected void onSaveInstanceState(Bundle outState) {
		    saveTagDetails();
		    outState.putSerializable("_id", tagRowId);
		    outState.putSerializable("uid", pendingUid);
		    outState.putSerializable("selected_activity_id", selectedActivityId);
		    super.onSaveInstanceState(outState);
		  }
		
		/**
		 * Closes the database and dismisses every dialog held in a field so none stays attached to
		 * the finished activity.
		 */
		@Override
		  protected void onDestroy() {
		    super.onDestroy();
		    database.close();
		    if (addNameDialog!=null) addNameDialog.dismiss();
		    if (beamDialog!=null) beamDialog.dismiss();
		    if (writeInfoDialog!= null) writeInfoDialog.dismiss();
		    if (pluginDialog!=null) pluginDialog.dismiss();
		    if (placeholdersDialog!=null) placeholdersDialog.dismiss();
		  }
		
		/**
		 * Opens the database again when the activity becomes visible.
		 */
		@Override
		protected void onStart() {
			super.onStart();
			database.open();
		  }
		
		@Override
		protected void onStop() {
			super.onStop();
		  }
		
		/**
		 * Handles the options and action-bar items. Most open an info dialog with a close
		 * listener; the cycle items change the database and then reload the tag state, the header
		 * and the list in that order.
		 */
		@Override
		public boolean onMenuItemSelected(int featureId, MenuItem item) {
			Toast toast;
			Cursor v;
			
			switch (item.getItemId()) {
			case R.id.menu_bottom_prefs:
				openScreen("ReTag_prefs.class");
				return true;
			case R.id.menu_info_rate_app:
				toast = Toast.makeText(getApplicationContext(), R.string.loading_market,Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				try {
					// Failures to open the market view are ignored; the toast has already been
					// shown.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
					startActivity(i);
				} catch (Exception e) {}
				return true; 
			case R.id.menu_info_new:
				final Dialog alertDialogNew = new Dialog(this);
				alertDialogNew.setContentView(R.layout.new_text);
				alertDialogNew.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				alertDialogNew.setTitle(R.string.news);
				alertDialogNew.setCancelable(true);
				Button ok_button_new = (Button) alertDialogNew
						.findViewById(R.id.ok_new_button);
				ok_button_new.setOnClickListener(new CloseNewsListener(this,alertDialogNew));
				alertDialogNew.show();
				return true; 
			case R.id.menu_info_disclaimer:
				final Dialog ad2 = new Dialog(this);
				ad2.setContentView(R.layout.disclaimer_text);
				ad2.getWindow().setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				ad2.setTitle(R.string.disclaimer);
				ad2.setCancelable(true);
				Button ok_button_disclaimer= (Button) ad2.findViewById(R.id.ok_disclaimer_button);
				ok_button_disclaimer.setOnClickListener(new CloseDisclaimerListener(this,ad2));
				ad2.show();
				return true; 
			case R.id.menu_write_info:
				writeInfoDialog = new Dialog(this);
				writeInfoDialog.setContentView(R.layout.activitytag_text);
				writeInfoDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				writeInfoDialog.setTitle(R.string.why_writing_tags);
				writeInfoDialog.setCancelable(true);
				Button ok = (Button) writeInfoDialog.findViewById(R.id.ok_activitytag_button);
				CheckBox cb=(CheckBox) writeInfoDialog.findViewById(R.id.cb_activitytag_txt);
				cb.setVisibility(View.GONE);
				ok.setOnClickListener(new CloseActivityTagListener(this));
				writeInfoDialog.show();
				return true;
			case R.id.menu_plugin_info:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.message_expert_plugin)
				       .setTitle(R.string.title_AA_plugin)
				       .setCancelable(true)
				       .setPositiveButton(R.string.download_plugin, new DownloadPluginListener(this))
				       .setNegativeButton(R.string.cancel, new CancelPluginListener(this));
				pluginDialog = builder.create();
				pluginDialog.show();
				return true;
			
			case R.id.menu_para_placeholders:
				placeholdersDialog = new Dialog(this);
				placeholdersDialog.setContentView(R.layout.textbox_text);
				placeholdersDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				placeholdersDialog.setTitle(R.string.menu_para_placeholders);
				placeholdersDialog.setCancelable(true);
				TextView help_textbox_text=(TextView) placeholdersDialog.findViewById(R.id.textbox_text1);
				help_textbox_text.setText(R.string.placeholder_hint_txt);
				ok = (Button) placeholdersDialog.findViewById(R.id.ok_textbox_button);
				ok.setOnClickListener(new ClosePlaceholdersListener(this));
				placeholdersDialog.show();
				return true;
			case R.id.menu_bottom_help:
				final Dialog ad3 = new Dialog(this);
				ad3.setContentView(R.layout.help_text);
				ad3.getWindow().setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				ad3.setTitle(R.string.help);
				ad3.setCancelable(true);
				Button ok_button3= (Button) ad3.findViewById(R.id.ok_help_button);
				ok_button3.setOnClickListener(new CloseHelpListener(this,ad3));
				ad3.show();
				return true;
			case R.id.menu_bottom_pro:
				final Dialog ad4 = new Dialog(this);
				ad4.setContentView(R.layout.pro_text);
				ad4.getWindow().setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				ad4.setTitle(R.string.pro_version);
				ad4.setCancelable(true);
				Button ok_button4= (Button) ad4.findViewById(R.id.ok_pro_button);
				ok_button4.setOnClickListener(new CloseProListener(this,ad4));
				Button download_button4= (Button) ad4.findViewById(R.id.download_button);
				download_button4.setOnClickListener(new DownloadProListener2(this));
				ad4.show();
				return true;
	            case R.id.menu_add_cycle:
	                  // incrementCycles gets the current count. On success the new cycle is the
	                  // last one, so with 3 cycles cycleId becomes 4.
	                  if (database.incrementCycles(tagRowId,cycleCount)) {
	                	  // The notify comes before the reloads so anything watching the tag URI
	                	  // also picks up the new cycle count.
	                	  cycleId=cycleCount+1;
	                	  //notify Uri change of the tag
	                	  getContentResolver().notifyChange(Uri.withAppendedPath(TagDB_Provider.TAGS_URI, String.valueOf(tagRowId)), null);
	              	      //reload with the new cycle
	              	      reloadTagState();
	              	      // loadTagHeader reads the new nr_of_cycles into cycleCount and shows
	              	      // cycleId, which was set above.
	              	      loadTagHeader();
	              	      reloadActivities();
	              	      }
	                  return true;
	            case R.id.menu_delete_cycle:
	        		Uri cycleuri;
	            	//Keep at least one cycle
	            	if (cycleId==cycleCount && cycleId!=1) {
	                  // Only the last cycle can be removed, and never cycle 1, so the numbers stay
	                  // 1..n. With 4 cycles, deleting cycle 4 leaves cycleId 3.
	                  if(Boolean.valueOf(database.removeCycle(cycleId,tagRowId,cycleCount))){
	                	  cycleId--;
	                	  //notify change of the tag and the cycle
	                	  getContentResolver().notifyChange(Uri.withAppendedPath(TagDB_Provider.TAGS_URI, String.valueOf(tagRowId)), null);
	              	      // Built after the decrement, so the notification goes to the URI of the
	              	      // cycle now being shown.
	              	      cycleuri = Uri.withAppendedPath(TagDB_Provider.CONTENT_URI,String.valueOf(cycleId));
	              	      cycleuri=Uri.withAppendedPath(cycleuri,String.valueOf(tagRowId));
	                      getContentResolver().notifyChange(cycleuri, null);
	              	      //reload with the new cycle
	              	      reloadTagState();
	              	      loadTagHeader();
	              	      reloadActivities();
	            	}
	            	} else Toast.makeText(getApplicationContext(), R.string.you_can_only_delete_the_last_cycle, 0).show();
	            	// Duration 0 in the toast above is Toast.LENGTH_SHORT.
	            	return true;
				case R.id.menu_add_template:
					String title=titleView.getText().toString();
			  		String uid=uidView.getText().toString();
			  		// Unlike saveTagDetails, this needs both the title and the uid, because the
			  		// tag is saved before a template is added to it.
			  		if (title.equals("") || uid.equals("")) {
				  		toast = Toast.makeText(this, R.string.name_or_uid_empty, Toast.LENGTH_LONG);
				  		toast.setGravity(Gravity.CENTER, 0, 0);
				  		toast.show();
			  		}else {
			  			// Saving first gives a new tag a tagRowId before a template is applied to
			  			// it.
			  			saveTagDetails();
			  			v = database.queryTemplates();
			  			if(v!=null) {
			              ArrayList<String> store = new ArrayList<String>();
			              ArrayList<String> idstore = new ArrayList<String>();
			              // Builds two lists that match by position, so the chosen index finds
			              // both the template name and its id.
			              for (int i=0; i < v.getCount(); i++) {
				      		v.moveToPosition(i);
				      		String value = v.getString(v.getColumnIndexOrThrow("template_name"));
				      		String value_id = v.getString(v.getColumnIndexOrThrow("_id"));
				      		store.add(value);
				      		idstore.add(value_id);
				              }
			              final String[] items = store.toArray(new String[store.size()]);
			              final String[] item_ids = idstore.toArray(new String[store.size()]);
			              
			              builder = new AlertDialog.Builder(this);
			              builder.setTitle(R.string.choose_a_template_to_add_to_the_current_tag_and_cycle);
			              // The listener gets the two arrays, so the position the user picks
			              // selects the template id at that same position.
			              builder.setItems(items, new TemplateSelectListener(this,items,item_ids));
			              AlertDialog selectview = builder.create();
			              selectview.show();
						v.close();
			  			} else 	Toast.makeText(getApplicationContext(), R.string.no_template_found, Toast.LENGTH_SHORT).show();
			  			}
					return true;
				case R.id.menu_save_template:
					builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.do_you_want_to_save_this_tag_as_a_template)
				       .setTitle(R.string.save_template)
				       .setCancelable(true)
				       .setPositiveButton(R.string.ok, new SaveTemplateListener(this))
				       .setNegativeButton(R.string.cancel, new CancelSaveTemplateListener(this));
				       AlertDialog saveTemplate = builder.create();
				       saveTemplate.show();
					
					return true;
				// Sends the tag id, the name and the current cycle so the next screen can read the
				// same cycle's activities.
				case R.id.menu_write_activity_tag:
					String tag_name=titleView.getText().toString();
				    Intent write_activity_tag = new Intent(getBaseContext(), Write_ActivityTag.class);
				    write_activity_tag.putExtra("Tag_ID", tagRowId);
				    write_activity_tag.putExtra("Tag_NAME", tag_name);
				    write_activity_tag.putExtra("mCycle_ID", cycleId);
		            startActivity(write_activity_tag);
					return true;
				case R.id.menu_beam:
					beamDialog = new Dialog(this);
					beamDialog.setContentView(R.layout.beam_text);
					beamDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					beamDialog.setTitle(R.string.info_nfc_retag_beam);
					beamDialog.setCancelable(true);
					Button ok_button_beam = (Button) beamDialog.findViewById(R.id.ok_beam_button);
					ok_button_beam.setOnClickListener(new CloseBeamListener(this));
					beamDialog.show();
					return true;
				case R.id.menu_details:
					loadTagDetails();
					return true;
				// The up button returns to ShowDB, and FLAG_ACTIVITY_CLEAR_TOP closes screens
				// above an existing ShowDB instead of stacking another one.
				case android.R.id.home: {
						Intent intent = new Intent(this, com.norvato.NFC_ReTAG_FREE.ShowDB.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						return true;
		        	}
			}
			return super.onMenuItemSelected(featureId, item);
		}

		/**
		 * The options menu comes from menu_button_tagedit; its items are handled in
		 * onMenuItemSelected.
		 */
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_button_tagedit, menu);
			return true;
		}
		
	    /**
	     * Dismisses the add-name dialog. On APIs below 14 it also turns off the foreground push
	     * started in onResume; errors there are only logged.
	     */
	    @Override
	    protected void onPause() {
	        super.onPause();
	        if (addNameDialog!=null) addNameDialog.dismiss();
	            if(Build.VERSION.SDK_INT <14 && nfcAdapter != null) try {
	    			nfcAdapter.disableForegroundNdefPush(this);  
	            	} catch (Exception e) {e.printStackTrace();}
	        }

	    /**
	     * The callback may run off the main thread, so its work is posted with runOnUiThread.
	     */
	    @Override
		public void onNdefPushComplete(final NfcEvent event) {
			  runOnUiThread(new NdefPushCompleteListener(this));
  			}

		/**
		 * Reopens the database and reloads the tag, header and list. It then reads beamMode from
		 * the "beam_free_pro" preference and registers the beam callbacks, or on older APIs starts
		 * a foreground push.
		 */
		@Override
	    protected void onResume() {
	      super.onResume();
	      database.open();
	      // The order matters: reloadTagState first raises cycleId to at least 1, loadTagHeader
	      // can then resolve tagRowId from pendingUid, and reloadActivities uses that id.
	      reloadTagState();
	      loadTagHeader();
	      reloadActivities();
	      if (VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH){
		      prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		      // The preference is stored as a string, so "0", "1" or "2" becomes the int that
		      // createNdefMessage switches on; a non-numeric value throws NumberFormatException.
		      beamMode = Integer.parseInt(prefs.getString("beam_free_pro", "0"));
		      if(nfcAdapter != null) {
				    	  nfcAdapter.setNdefPushMessageCallback(this,this);
				    	  nfcAdapter.setOnNdefPushCompleteCallback(this, this);
			    	  }else{
			    		  // NFC may have been unavailable when onCreate ran, so the adapter is
			    		  // fetched again before the callbacks are registered.
			    		  nfcAdapter = NfcAdapter.getDefaultAdapter(this);
			    		  if(nfcAdapter != null) {
					    	  nfcAdapter.setNdefPushMessageCallback(this,this);
					    	  nfcAdapter.setOnNdefPushCompleteCallback(this, this);
				    	  }
			    	  }  
		      }	else if(Build.VERSION.SDK_INT <14) { 
		    	    	nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		    	    	if(nfcAdapter != null) {
		    				// Starts as a message with no records, so if building the beam record
		    				// fails the push still gets a message.
		    				NdefMessage msg = new NdefMessage(new NdefRecord[] {});
		    				try {
		    					msg = new NdefMessage(new NdefRecord[] {buildBeamRecord()});
		    				} catch (UnsupportedEncodingException e) {e.printStackTrace();}
		    				try {
		    					// Pushes the message while this screen is in front; onPause turns
		    					// it off again.
		    					nfcAdapter.enableForegroundNdefPush(this, msg);
		    				} catch (Exception e) {e.printStackTrace();}
		    		    }
		    	    }  
	    }
	}
