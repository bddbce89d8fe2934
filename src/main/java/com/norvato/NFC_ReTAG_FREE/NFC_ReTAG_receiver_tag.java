/*
 * Handles tags that carry an NDEF message: it passes the payload of the first record, together
 * with the tag's UID, to automode, and finishes if automode returns RESULT_OK. The work happens in
 * onResume, which inspects the current intent; onNewIntent only stores a new intent with setIntent
 * so the next onResume sees it. After handling, the intent is replaced by an empty one, so
 * returning to the activity does not run the same tag again. readTagUid uses forward byte order
 * for tags whose description mentions Mifare and reversed order for all others.
 */
package com.norvato.NFC_ReTAG_FREE;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.Formatter;

public class NFC_ReTAG_receiver_tag extends FragmentActivity {
	
	static String packageName;
	private static String logTag = "NFC ReTag";
	static Boolean enabled = false;
	
	
	  
	  /**
	   * For a Mifare tag, returns the ID bytes in order and copies the tag description to
	   * NFC_ReTAG.tagInfo; other tags read the ID extra from the last byte back. So bytes 04 A1
	   * give "04A1" for Mifare and "A104" otherwise. A null tag, a missing ID extra or any
	   * exception yields the string "UID ERROR", which is then passed on as the UID.
	   */
	  private String readTagUid(Intent intent){
	    try {
		    Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		    if (tag != null) {  
		    	String t;
		    	t = tag.toString();
		  	  	if (t.contains("Mifare")) {
		  	  		NFC_ReTAG.tagInfo=t;
		  	  		byte[] myTag = tag.getId();
		  	  		StringBuilder tagId = new StringBuilder(myTag.length * 2);
		  	  		Formatter formatter = new Formatter(tagId);
		  	  		for (int i = 0; i < myTag.length; i++) {
		  	  			formatter.format("%02X", myTag[i]);
		  	  		}
		  	  		String s = tagId.toString();
		  	  		return s;
		  	  	}
			    byte[] raw_uid = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
			    if (raw_uid != null) {  
			    	// the ID extra is read in reverse byte order
			    	StringBuilder s = new StringBuilder(raw_uid.length * 2);
			        Formatter formatter = new Formatter(s);
			        for (int i = raw_uid.length-1; i > -1; i--) {
			            formatter.format("%02X", raw_uid[i]);
			        }
			    	return s.toString();
			    }
		    }
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    }
    	return "UID ERROR";
	  }
	  
	  
	  /**
	   * Reads only the first record of the first NDEF message and decodes its payload with the
	   * platform default charset. A missing message array or an empty record list throws, and
	   * onResume catches and prints the exception. The payload, the UID and an isTag flag of true
	   * go to automode as extras.
	   */
	  void handleNdefTag(Intent intent){
		  	Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		  	NdefMessage nDefMessage = (NdefMessage)rawMessages[0];
		    NdefRecord rec = nDefMessage.getRecords()[0];
		    String tagString = new String(rec.getPayload());
		    String uidFromTag = readTagUid(intent);
		  	Log.v(logTag, "Received nfc retag activity tag: " + tagString);
		  	Intent startAutoMode = new Intent(getBaseContext(), automode.class);
		  	startAutoMode.putExtra("isTag", true);
		  	startAutoMode.putExtra("TAG_STRING", tagString);
		  	startAutoMode.putExtra("UID_FROM_TAG", uidFromTag);
		  	startActivityForResult(startAutoMode, 11);
	  }
	  

	  @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	        super.onActivityResult(requestCode, resultCode, data);
	        // No request code is checked; any OK result ends this activity.
	        if (resultCode == RESULT_OK) {
	        	finish();
	        }
	  }
	    
	  
	  @Override
	  public void onConfigurationChanged(Configuration newConfig) {
	      super.onConfigurationChanged(newConfig);
	      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	  }
	    

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
            packageName = getPackageName();
	      if ((getIntent().getFlags()&Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)>0) { Log.v("flag","start from history"); /* LAUNCHED_FROM_HISTORY bit is set */ }else if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction()) &&
		    		  !NfcAdapter.ACTION_TECH_DISCOVERED.equals(getIntent().getAction())) {
		    	  NfcAdapter.ACTION_TAG_DISCOVERED.equals(getIntent().getAction());
	      }

	    }
	    
	    
	    
	  
	    
	  @Override
	  public void onNewIntent(Intent intent) {
			
			// Only stores the intent; onResume, which runs after onNewIntent, does the handling.
			setIntent(intent);
			if (intent.getByteArrayExtra(NfcAdapter.EXTRA_ID) != null){
				Log.i("Foreground dispatch", "Discovered tag with intent: " + intent);
			}
	  }
	  

	  
	    

	    @Override
	    public void onPause() {
	    	super.onPause();
	    	
	    }
	    
	    @Override
	    protected void onStart() {
	    	super.onStart();
	    }
	 
	    @Override
	    public void onResume() {
	    	super.onResume();
		      // Intents relaunched from recent apps are ignored so that an old scan is not
		      // replayed.
		      if ((getIntent().getFlags()&Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)>0) { Log.v("flag","start from history"); /* LAUNCHED_FROM_HISTORY bit is set */ }else{
	    		  if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
			    		try {
							handleNdefTag(getIntent());
							// Replacing the intent with an empty one stops a later resume from
							// handling the same tag again.
							setIntent(new Intent());
				    	} catch (Exception e) {
				    		e.printStackTrace();
				    	}
			    	}else{
			    		Log.v("flag dev ", "intent nicht erkannt");
			    	}
		      }
	    }
	 
	    @Override
	    public void onStop() {
	        super.onStop();
	    
	    }
	    
	    @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    }

	    
	    
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_button_menu, menu);
			return true;
		}
	     

	    @Override
	    public boolean onMenuItemSelected(int featureId, MenuItem item) {
			switch (item.getItemId()) {

				default:
				return super.onMenuItemSelected(featureId, item);
			}
		}
}
