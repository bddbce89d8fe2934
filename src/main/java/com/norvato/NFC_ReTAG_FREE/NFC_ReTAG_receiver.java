/*
 * Receives NFC tag scans, turns the tag's ID into a hexadecimal UID, and either runs the stored
 * automation for a known tag or offers to register an unknown one. A scan arrives at onCreate when
 * a tag intent launches the activity, or at onNewIntent through the foreground dispatch set up in
 * onResume. Both paths run readTag and then readTagId, which hands the reversed-order UID to
 * lookupTag. lookupTag queries the tag content provider: a match goes to startAutoMode, and no
 * match shows an add dialog whose confirm button runs checkTagLimit before the tag editor opens.
 * readTag also writes the forward-order UID and the tag description into static fields of
 * NFC_ReTAG.
 */
package com.norvato.NFC_ReTAG_FREE;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.CursorLoader;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.Formatter;

public class NFC_ReTAG_receiver extends FragmentActivity {
	
	static Boolean enabled = false;
	/**
	 * Reversed-order UID of the last scan, set by readTagId and used for the database lookup and
	 * the editor's UID extra.
	 */
	public String uid;
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;  
	/**
	 * Neither array is assigned in this class, so both stay null; enableForegroundDispatch with
	 * null filters and tech lists routes every tag to this activity while it is resumed.
	 */
	private IntentFilter[] techFilters;
	private String[][] techLists;
	private TAGDBAdapter tagDb;
	/**
	 * Set in onCreate and compared in checkTagLimit against the PRO package name to decide whether
	 * the tag limit applies.
	 */
	static String packageName;
	/**
	 * Kept in fields so a new scan or onDestroy can dismiss whichever dialog is still showing.
	 */
	AlertDialog addTagDialog, limitDialog;
    private SharedPreferences prefs;
	

	
	
	  @Override
	  public void onNewIntent(Intent intent) {
			
			// setIntent makes later getIntent calls return this scan rather than the intent that
			// first launched the activity.
			setIntent(intent);
			// A new scan closes any add prompt still open for an earlier tag, so only the latest
			// UID is offered.
			if(addTagDialog != null){
				addTagDialog.dismiss();
			}
			// Only intents carrying a tag ID are treated as scans; anything else is ignored here.
			if (intent.getByteArrayExtra(NfcAdapter.EXTRA_ID) != null){
				Log.i("Foreground dispatch", "Discovered tag with intent: " + intent);
				readTag(intent);
				readTagId(intent);
			}
	  }
	  
			
	    
	  /**
	   * Formats the tag ID in byte order as two uppercase hex digits per byte, so ID bytes 04 A1
	   * give "04A1". Negative bytes print as their unsigned value, so 0xA1 becomes "A1". Does
	   * nothing if the intent holds no Tag.
	   */
	  public void readTag(Intent intent) {  
	    Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);  
	    if (tag != null) {  
	    	String t = tag.toString();
	    	NFC_ReTAG.tagInfo=t;
	    	byte[] myTag = tag.getId();
	    	StringBuilder tagId = new StringBuilder(myTag.length * 2);
	        Formatter formatter = new Formatter(tagId);
	        for (int i = 0; i < myTag.length; i++) {
	            formatter.format("%02X", myTag[i]);
	        }
	        String s = tagId.toString();
	        NFC_ReTAG.tagUid=s;
	  	  	Log.v("dev Tag discovered: ", t + " mifare tagid: " + s);
	    }
	  }
	  
	  /**
	   * Builds the UID starting from the last byte of the ID extra, so bytes 04 A1 give "A104",
	   * the reverse of what readTag stores. Without an ID extra the activity finishes, because
	   * there is nothing to look up.
	   */
	  public void readTagId(Intent intent){
	    byte[] raw_uid = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);  
	    if(raw_uid != null) {  
	    	// the ID extra is read in reverse byte order
	    	StringBuilder s = new StringBuilder(raw_uid.length * 2);
	        Formatter formatter = new Formatter(s);
	        for (int i = raw_uid.length-1; i > -1; i--) {
	            formatter.format("%02X", raw_uid[i]);
	        }
	        uid = s.toString();
	        lookupTag(uid);
	    }
	    else {
	    	finish();
	    }
	  }
	  
	  
	  /**
	   * Outside the PRO package, counts every row in the tag table and picks one of three
	   * outcomes. With 0 to 2 stored tags the editor opens at once. With exactly 3, a warning
	   * dialog appears whose OK still opens the editor. With 4 or more, a dialog offers only
	   * Cancel, which finishes the activity, or the store page. In the PRO package the editor
	   * always opens directly.
	   */
	  public void checkTagLimit (String uid) {

		if (!packageName.equals("com.norvato.NFC_ReTAG_PRO")) {
			Intent launchNextActivity;
			Uri tagUri = Uri.withAppendedPath(TagDB_Provider.tagTableUri, "");			
			String[] projection = new String[] {"title", "uid", "_id"};
			CursorLoader loader = new CursorLoader(getBaseContext(),tagUri,projection, null, null, null);
			// Calling loadInBackground directly runs the query synchronously on this thread; the
			// loader is never started through a LoaderManager.
			Cursor c = loader.loadInBackground();
			int anzTags = c.getCount();
			c.close();
			
			if ( anzTags < 3 ) {   // FREE limit
		        
				// API 14 and above opens TagEdit and older versions open TagEdit_GB; each branch
				// that opens the editor repeats this choice.
				if (Build.VERSION.SDK_INT >= 14) {
					launchNextActivity = new Intent(getBaseContext(), TagEdit.class);
				}else{
					launchNextActivity = new Intent(getBaseContext(), TagEdit_GB.class);
				}
								
    			launchNextActivity.putExtra("UID", uid);
    			startActivity(launchNextActivity);
				
				
				
			}else if ( anzTags < 4 ) {  // show warning for 4th Dialog and offer PRO upgrade
				AlertDialog.Builder builderLimit = new AlertDialog.Builder(this);
				// Above API 10, the builder is replaced by one using the Holo light theme.
				if (Build.VERSION.SDK_INT > 10) {
					builderLimit = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
				}
				builderLimit.setMessage(R.string.this_free_version_has_limit_of_re_used_tags)
				       .setTitle(R.string.limit)
				       .setCancelable(true)
				       .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
							Intent launchNextActivity;
							if (Build.VERSION.SDK_INT >= 14) {
								launchNextActivity = new Intent(getBaseContext(), TagEdit.class);
							}else{
								launchNextActivity = new Intent(getBaseContext(), TagEdit_GB.class);
							}
							launchNextActivity.putExtra("UID", uid);
							startActivity(launchNextActivity);
				           }
				       })
				       .setNeutralButton(R.string.download_button,new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   try {
				     			   Intent intent = new Intent(Intent.ACTION_VIEW);
				     			   intent.setData(Uri.parse("market://details?id=com.norvato.NFC_ReTAG_PAY"));
				     			   // Any failure starting the store is swallowed, so the dialog
				     			   // simply closes.
				     			   startActivityForResult(intent, 110);
				     		} catch (Exception e) {
				     		} 
				           }
				       })
				      ;
				AlertDialog alertLimit = builderLimit.create();
		    	alertLimit.show();
		    	
				
			}else{  // show block Dialog on 5th Dialog and show download PRO dialog 

				AlertDialog.Builder builderLimit = new AlertDialog.Builder(this);
				if (Build.VERSION.SDK_INT > 10) {
					builderLimit = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
				}
				// Because the dialog is not cancelable, Back does not dismiss it; the user must
				// pick Cancel or download.
				builderLimit.setMessage(R.string.sorry_tag_limit_reached)
				       .setTitle(R.string.limit)
				       .setCancelable(false)
				       .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	        finish();
				           }
				       })
				      .setNeutralButton(R.string.download_button,new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   try {
					     			   Intent intent = new Intent(Intent.ACTION_VIEW);
					     			   intent.setData(Uri.parse("market://details?id=com.norvato.NFC_ReTAG_PAY"));
					     			   startActivityForResult(intent, 110);
					     		} catch (Exception e) {
					     		} 
					           }
					       });
				      ;
				// Stored in limitDialog so onDestroy can dismiss it.
				limitDialog = builderLimit.create();
				limitDialog.show();
			}
		}else{
			Intent launchNextActivity;
			if (Build.VERSION.SDK_INT >= 14) {
				launchNextActivity = new Intent(getBaseContext(), TagEdit.class);
			}else{
				launchNextActivity = new Intent(getBaseContext(), TagEdit_GB.class);
			}
			launchNextActivity.putExtra("UID", uid);
			startActivity(launchNextActivity);
			
		}
	  }
	  
	  
	  /**
	   * Appends the UID as the last path segment of the UID URI and branches on the number of
	   * matching rows. Zero rows shows a toast and an add dialog that Back cannot dismiss. Any
	   * other count starts automation for that UID.
	   */
	  public void lookupTag(String uid){
		  
			Uri tagUidUri = Uri.withAppendedPath(TagDB_Provider.tagUidUri, uid);		
			String[] projection = new String[] {"uid"};
			@SuppressWarnings("deprecation")
			CursorLoader loader = new CursorLoader(getBaseContext(),tagUidUri,projection, null, null, null);
			Cursor c = loader.loadInBackground();
			if (c == null) { Log.v("cursor null retag ","gg"); }

			int anzTags = c.getCount();
			c.close();
			if (anzTags == 0) {  //tag is not in db
				
				String newTagMessage = getString(R.string.new_tag_detected_id_);
				String title = getString(R.string.nfc_retag);
				Toast toast = Toast.makeText(this, newTagMessage+uid, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();	
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					if (Build.VERSION.SDK_INT > 10) {
					    builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
					}
					builder.setMessage(newTagMessage+uid)
						.setTitle(title)
					       .setCancelable(false)
					       .setPositiveButton(R.string.alert_dialog_add,new DialogInterface.OnClickListener() {
					           // Add runs the free-limit check, which opens the editor or a limit
					           // dialog; Cancel only closes the prompt and leaves this activity
					           // open.
					           public void onClick(DialogInterface dialog, int id) {
					        	   
					        	   // check free tag limit
					        	   checkTagLimit (uid);
					           }
					       })
					       .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					           }
					       });
					// Kept in addTagDialog so a later scan or onDestroy can dismiss it.
					addTagDialog = builder.create();
					addTagDialog.show();

				} catch (Exception e) {
					Log.v("alert error ", "gg", e);
				}
				
				
			}else{
				startAutoMode(uid);
			}				
	  }
	  
	  
	  /**
	   * Starts automode for a known UID with CLEAR_TOP and waits for its result; onActivityResult
	   * finishes this activity if it returns RESULT_OK.
	   */
	  public void startAutoMode(String uid){
		  Intent intent = new Intent(this, automode.class);
		  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		  intent.putExtra("UID", uid);
		  startActivityForResult(intent, 66);
	  }
	  
	  
	  @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	        super.onActivityResult(requestCode, resultCode, data);
	        // No request code is checked, so an OK result from automode or from the store launch
	        // ends this activity.
	        if (resultCode == RESULT_OK) {
	        	finish();
	        }
	  }
	    
	  @Override
	  public boolean onMenuItemSelected(int featureId, MenuItem item) {
		  switch (item.getItemId()) {
		  default:
			  return super.onMenuItemSelected(featureId, item);
		  }
	  }
	  
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
		  MenuInflater inflater = getMenuInflater();
		  inflater.inflate(R.menu.menu_button_menu, menu);
		  return true;
	   }
	  
	  @Override
	  public void onConfigurationChanged(Configuration newConfig) {
	      super.onConfigurationChanged(newConfig);
	      // Locks the screen to portrait after any configuration change that reaches the activity.
	      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	  }
	    

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
            // Must be set before any scan is processed, because checkTagLimit reads it.
            packageName = getPackageName();
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            tagDb = new TAGDBAdapter(this);
	    	tagDb.open();
	    	
	    	prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    	boolean firstStart =  prefs.getBoolean("first_start_pref", true);
			String startActivity_preference =  prefs.getString("start_activity", "ReTag_prefs.class");
			Boolean counting = prefs.getBoolean("counting", false);
			final boolean dontAsk = prefs.getBoolean("dontask", false);
			final boolean no_alarm_show = prefs.getBoolean("no_alarm_show", false);
			final boolean tasker_fallback  = prefs.getBoolean("tasker_fallback", false);
			final boolean disable_HTTP_prefix  = prefs.getBoolean("disable_HTTP_prefix", false);
			final boolean alt_carmode_enabled  = prefs.getBoolean("alt_carmode_enabled", false);
				
	      // SINGLE_TOP makes the dispatch reuse this running instance, so scans made while it is
	      // resumed arrive in onNewIntent instead of starting a new activity.
	      pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
	      // When the activity is reopened from recent apps, the old launch intent still carries
	      // the tag, so it is not processed a second time.
	      if ((getIntent().getFlags()&Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)>0) { Log.v("flag","start from history"); /* LAUNCHED_FROM_HISTORY bit is set */ }else{
		      Intent intent = getIntent();
		      if ((NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()))||
		      		(NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction()))||
		      		(NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction()))) {
		      	readTag(intent);
		      	readTagId(intent);
		      }
	      }
	      
	      packageName.equals("com.norvato.NFC_ReTAG_PRO");
			
	    }
	    @Override
	    public void onPause() {
	    	super.onPause();
	    	// Foreground dispatch is turned off here and back on in onResume, since it may only be
	    	// active while the activity is in the foreground.
	    	if (nfcAdapter != null)
	    		nfcAdapter.disableForegroundDispatch(this);  
	    }
	    
	    @Override
	    protected void onStart() {
	    	super.onStart();
	    	// The database adapter is opened on each start and each resume, and closed only in
	    	// onDestroy.
	    	if(tagDb == null){
	    		tagDb = new TAGDBAdapter(this);		
	    	}
	    	tagDb.open();
	    }
	 
	    @Override
	    public void onResume() {
	    	super.onResume();
	    	if(tagDb == null){
	    		tagDb = new TAGDBAdapter(this);		
	    	}
	    	tagDb.open();
	    	if (nfcAdapter != null)
	    		nfcAdapter.enableForegroundDispatch(this, pendingIntent, techFilters, techLists);
	    }
	 
	    @Override
	    public void onStop() {
	        super.onStop();
	    
	    }
	    
	    @Override
	    protected void onDestroy() {
	    	// Dialogs still showing are dismissed so their windows do not outlive the destroyed
	    	// activity.
	    	tagDb.close();
	    	super.onDestroy();
	    	if(addTagDialog != null) {
	    		addTagDialog.dismiss();
	    	}
	    	if(limitDialog != null) {
	    		limitDialog.dismiss();
	    	}
	    }
}
