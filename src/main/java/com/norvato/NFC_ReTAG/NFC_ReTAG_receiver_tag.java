/*
 * Receives an NDEF-discovered NFC intent and reads the first record of its first NDEF message,
 * plus the second record if one exists, as strings. It also builds a hex UID from the tag and
 * passes all three to the automode activity, then closes itself once automode returns RESULT_OK.
 * onResume does this work only when the activity was not relaunched from history, and onNewIntent
 * stores a newer intent for the next onResume to handle. onCreate saves the package name in a
 * static field, which the options menu reads to choose its layout.
 */
package com.norvato.NFC_ReTAG;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import java.util.Formatter;

public class NFC_ReTAG_receiver_tag extends FragmentActivity {

	public static String packageName;


	/**
	 * Record 0 supplies the main string and record 1, when present with a payload, the alternate
	 * one; otherwise the alternate stays empty. The payload bytes are decoded with the platform
	 * default charset.
	 */
	public final void handleTagIntent(Intent intent) {

		Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		NdefMessage msg = (NdefMessage) rawMsgs[0];

		String rawTagData = new String(msg.getRecords()[0].getPayload());

		String rawTagDataAlt = "";

		if(msg.getRecords().length>1) {
			if(msg.getRecords()[1].getPayload()!=null) {
				rawTagDataAlt = new String(msg.getRecords()[1].getPayload());
			}
		}

		
		// This placeholder reaches automode unchanged when the tag extra is missing, when a
		// non-Mifare intent carries no ID extra, or when reading the tag throws.
		String UID="UID ERROR";


		try {

			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			
			if(tag!=null) {
			
				// The Mifare choice rests on the text of tag.toString(); only this branch also
				// stores that text in NFC_ReTAG.tagInfo.
				if (tag.toString().contains("Mifare"))
					{
					
						NFC_ReTAG.tagInfo=tag.toString();
						
						final byte[] mfid = tag.getId();
				        
				        StringBuilder sb = new StringBuilder(mfid.length * 2);
				        Formatter formatter = new Formatter(sb);
				        // Bytes are formatted in array order, so an ID of {0x04, 0xA1} gives
				        // "04A1".
				        for (int i = 0; i < mfid.length; i++) {
				            formatter.format("%02X", mfid[i]);
				        }
				        UID = sb.toString();		        
				        formatter.close();
						
						
					}
					else
					{

						// other tags: UID from the ID extra, in reverse byte order
						byte[] idBytes = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);

						if (idBytes != null) {
							StringBuilder sb = new StringBuilder(idBytes.length * 2);
							Formatter formatter = new Formatter(sb);
							// The index runs from the last byte down to 0, so the same bytes
							// {0x04, 0xA1} give "A104" here instead of "04A1".
							for (int i = idBytes.length - 1; i > -1; i--) {
								formatter.format("%02X", idBytes[i]);
							}
							UID = sb.toString();
							formatter.close();
						}
					}
				
			
			}
		}
		catch (Exception e)
		{
			// The exception is printed and dropped, so the activity still starts with whatever UID
			// was set before the failure.
			e.printStackTrace();
		}


		Log.v("NFC ReTag","Received nfc retag activity tag: "+rawTagData+" "+ rawTagDataAlt);

		Intent i = new Intent(getBaseContext(), automode.class);
		i.putExtra("isTag",true);
		i.putExtra("TAG_STRING",rawTagData);
		i.putExtra("TAG_STRING_ALT",rawTagDataAlt);

		i.putExtra("UID_FROM_TAG",UID);

		// Request code 11 is returned to onActivityResult, which closes this activity only on
		// RESULT_OK.
		startActivityForResult(i,11);	//pass results of automode via onActivityResult

	}





	@Override
	public final void onResume() {
		super.onResume();

		Intent intent = null;
		String action = null;

		String lifecycleFlag = null;
		// We are doing things here only, if the app is not started from the history
		if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) > 0) {  
			lifecycleFlag = "start from history";
			Log.v("flag", lifecycleFlag);
		} else {


			intent = getIntent();
			action = intent.getAction();


			if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
				// The consumed intent is swapped for an empty one before handling. When automode
				// returns without RESULT_OK, onResume runs again but finds no NDEF action, so the
				// same tag is not sent twice.
				setIntent(new Intent());
				try {
					handleTagIntent(intent);//Tag stuff!
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			} else { 
				lifecycleFlag = "intent nicht erkannt";

				Log.v("flag safa ", lifecycleFlag);

			}

		}

	}
//#######################		end  Tag Receiver		#######################




//#######################		Activity Processes		#######################
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		// The static name is set here, before the system builds the options menu, which reads it.
		packageName = this.getPackageName();

		
		if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) > 0) { 
			Log.v("flag", "start from history");
			
			
		}else{
			
		
			Intent intent = getIntent();
			String action = intent.getAction();


			if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) || (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) || (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action))) {
				// NFC intents are handled in onResume
			}
		}
	}
	
	
	
	

	//#######################		Options Menue		#######################
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		
		int menuId=R.menu.menu;
		// Only this exact package name selects the pro menu; every other package gets the default
		// one.
		if(packageName.equals("com.norvato.NFC_ReTAG_PRO")) menuId=R.menu.menu_pro;
		
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(menuId, menu);
		
		
		return true;
	}


	@Override
	public final void onNewIntent(Intent intent) {
		
		// Storing the new intent lets the onResume that follows this call process it through
		// getIntent().
		setIntent(intent);
		
		if (intent.getByteArrayExtra(NfcAdapter.EXTRA_ID) != null) {
			Log.i("Foreground dispatch", "Discovered tag with intent: " + intent);
		}
		
	}


	@Override
	public final boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		int id = item.getItemId();
		
		return super.onMenuItemSelected(featureId, item);
	}
	
	
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any other result code leaves this activity open.
		if(resultCode==RESULT_OK) this.finish();
	}
	


	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		// keep portrait orientation, except on API 26

		super.onConfigurationChanged(newConfig);

		// Portrait is requested on every SDK level except 26. An exception from the request is
		// ignored, so the orientation stays unchanged.
		if (android.os.Build.VERSION.SDK_INT != 26) {
			try {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} catch (Exception e) {
				// Do nothing
			}
		}
	}




}
