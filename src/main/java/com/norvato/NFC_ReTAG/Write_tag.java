/*
 * Activity that writes one of four NDEF payloads to an NFC tag, chosen by the radio buttons.
 * onCreate wires the views, the database adapter and a single-top PendingIntent. onResume turns on
 * foreground dispatch with that intent, so a tag touched while this screen is in front arrives in
 * onNewIntent, and onPause turns dispatch off. onNewIntent checks that the tag supports NDEF and
 * is writable, then shows a confirmation dialog whose TagWriteDialogListener receives the tag and
 * a mode number for the checked button. The write methods build the message, connect, write and
 * close, and toast through the static appContext. The options menu opens info dialogs, settings,
 * the store listing and the main screen.
 */
package com.norvato.NFC_ReTAG;

import app.listeners.ConstantDialogListener;
import app.listeners.TagWriteDialogListener;
import app.listeners.WriteTagClickListener;
import app.listeners.WriteTagDialogListener;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.nio.charset.Charset;

import helpers.DialogHelper;

public class Write_tag extends FragmentActivity{
	public NfcAdapter nfcAdapter;
	public PendingIntent pendingIntent;
	public AlertDialog infoDialog;
	public AlertDialog pendingDialog;
	public Button write_button;
	public RadioButton radioUri;
	public RadioButton radioMessage;
	public RadioButton radioPackages;
	public RadioButton radioBasic;
	public TextView statusText;
	/**
	 * Both counters are set in onCreate; the status text shows byteCount.
	 */
	public int byteCount;
	public int maxBytes;		
	/**
	 * Static so the static write methods can reach the package name and a context for toasts. Both
	 * are assigned in onCreate, so those methods rely on an instance having been created first.
	 */
	public static String packageName;
	public static Context appContext;// static variable to get context 
	/**
	 * Opened in onCreate, onStart and onResume, and closed only in onDestroy.
	 */
	public TAGDBAdapter tagdb;	
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_retag_write_tag);

		// Assigned first because maxBytes and the menu choices below depend on it.
		packageName = this.getPackageName();
	    nfcAdapter = NfcAdapter.getDefaultAdapter(this);
	    write_button = (Button)findViewById(R.id.button_write_tag);
	    radioUri = (RadioButton) findViewById(R.id.rb_write_Uri);
		radioMessage = (RadioButton) findViewById(R.id.rb_write_Message);
		radioPackages = (RadioButton) findViewById(R.id.rb_write_Packages);
		radioBasic = (RadioButton) findViewById(R.id.rb_write_Basic);
		statusText = (TextView)findViewById(R.id.write_status);	 
		
		
		radioBasic.setChecked(true); // default selection
			    
	    tagdb = new TAGDBAdapter(this);
		tagdb.openDatabase();
	    
		new NFC_ReTAG();
		appContext = getBaseContext();
		
	   	// Derived from the package name length: a 22-character name gives 22 + 30 = 52.
	   	maxBytes = packageName.length()+30;
	   	// The status line starts from a fixed count, so it reads "Bytes: [99]" until something
	   	// else changes it.
	   	byteCount = 99;
		statusText.setText("Bytes: ["+byteCount+"]");		

		// The radio buttons and the write button share WriteTagClickListener and are told apart by
		// the number: 0 is the write button, 1 basic, 2 message, 3 packages and 4 URI.
		radioBasic.setOnClickListener(new WriteTagClickListener(this, 1));
		radioMessage.setOnClickListener(new WriteTagClickListener(this, 2));
		radioPackages.setOnClickListener(new WriteTagClickListener(this, 3));		
		radioUri.setOnClickListener(new WriteTagClickListener(this, 4));

	    int sdk = android.os.Build.VERSION.SDK_INT;
	    getActionBar().setDisplayHomeAsUpEnabled(true);		    	
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    
	    // From Android 12 (VERSION_CODES.S) a PendingIntent must declare its mutability. It has to
	    // be mutable because the NFC service fills the tag extras into it when dispatching.
	    // SINGLE_TOP delivers the intent to onNewIntent of this instance instead of starting a new
	    // one.
	    if(sdk>=Build.VERSION_CODES.S)  {
			pendingIntent = PendingIntent.getActivity(
				this,
				0,
				new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
					PendingIntent.FLAG_MUTABLE);
					// Mutable pending intent should be added
	    }else{
		// Releases before S take no mutability flag, so 0 keeps the platform default.
		pendingIntent = PendingIntent.getActivity(
					this,
					0,
					new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
						0);

	    }
		write_button.setOnClickListener(new WriteTagClickListener(this, 0));
	}
  	
	@Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {

	    // One builder serves every dialog case, and only the matching case configures and shows
	    // it. The created dialog is kept in infoDialog so onDestroy can dismiss it.
	    AlertDialog.Builder builder = new AlertDialog.Builder(this); // for Alert dialogue
  	
 		switch (item.getItemId()) {
    	case R.id.item_about:
    		builder.setMessage(
    			DialogHelper.startMessage(builder, R.string.retag_menu_program, true) 
    			.append(getString(R.string.retag_info_program))
    			.append("\n\n")
    			.append(getString(R.string.retag_program_by))
    			.append("\n\n")
    			.append(getString(R.string.retag_program_thanks))
    			.toString() 
				);
    		// WriteTagDialogListener gets a number per button: 0 here, 4 and 5 for help, 6 and 7
    		// for check, 8 for the password info, 10 for pro, 9 for packages, 2 and 3 for the
    		// plugin dialog, and 1 for basic.
    		builder.setPositiveButton(R.string.btn_dialog_ok, new WriteTagDialogListener(this, 0));

			infoDialog = builder.create();
			infoDialog.show();
			((TextView)infoDialog.findViewById(android.R.id.message)).setTextSize(14); // choose font size for your dialogue
   		return true;
   		
    	case R.id.item_help:
    		builder.setMessage(getString(R.string.write_tags_help) + "\n\n");
    		builder.setTitle(R.string.pro_version);
    		builder.setCancelable(true);
    	
    		builder.setNeutralButton(R.string.write_memory_story, new WriteTagDialogListener(this, 4));
    		builder.setPositiveButton(R.string.btn_dialog_ok, new WriteTagDialogListener(this, 5));
    	
    		infoDialog = builder.create();
    		infoDialog.show();
    		((TextView)infoDialog.findViewById(android.R.id.message)).setTextSize(14);
    		return true;
    	
    	case R.id.item_check:
    		builder.setMessage(getString(R.string.write_memory_story_info) + "\n\n" + getString(R.string.pro_text2));
    		builder.setTitle(R.string.pro_version);
    		builder.setCancelable(true);
    	
    		builder.setPositiveButton(R.string.download_pro, new WriteTagDialogListener(this, 6));
    		builder.setNegativeButton(R.string.btn_dialog_cancel, new WriteTagDialogListener(this, 7));
    	
    		infoDialog = builder.create();
    		infoDialog.show();
			((TextView)infoDialog.findViewById(android.R.id.message)).setTextSize(14);
    		return true;
    	
 		case R.id.d_set_pass:
	    	builder.setMessage(
	    			DialogHelper.startMessage(builder, R.string.m_update_retag_prefs, true) 
	    			.append(getString(R.string.set_pass_help))
	    			.append("\n\n")
	    			.toString()
					);
	    		builder.setPositiveButton(R.string.btn_dialog_ok, new WriteTagDialogListener(this, 8));
	    	

				infoDialog = builder.create();
				infoDialog.show();
				((TextView)infoDialog.findViewById(android.R.id.message)).setTextSize(14);
    		return true;

 		case R.id.menu_info_rate_app: // rate the app in the market
 			// The toast is centred and shown before the store is launched, so it appears even if
 			// the launch fails.
 			Toast rateToast = Toast.makeText(getApplicationContext(), R.string.loading_market, Toast.LENGTH_LONG);
 			rateToast.setGravity(Gravity.CENTER, 0, 0);
 			rateToast.show();
 			try {
 				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
 				// The market scheme with the app's own package name opens its store listing. If no
 				// app handles the scheme, startActivity throws, the exception is swallowed, and
 				// the item still counts as handled.
 				marketIntent.setData(Uri.parse("market://details?id=" + packageName));
 				startActivity(marketIntent);
 			}catch(Exception e) {
 			}
 			return true;
  	
 		case R.id.p_pro:
	    	builder.setMessage(
	    			DialogHelper.startMessage(builder, R.string.pro_version, true) 
	    			.append(getString(R.string.pro_versionsummary))
	    			.append("\n\n")
	    			.toString()
					);
	    		builder.setPositiveButton(R.string.btn_dialog_ok, new WriteTagDialogListener(this, 10));
			infoDialog = builder.create();
			infoDialog.show();
			((TextView)infoDialog.findViewById(android.R.id.message)).setTextSize(14);
    		return true;
    				
  	   	case R.id.d_packages:
	    	builder.setMessage(
    			DialogHelper.startMessage(builder, R.string.d_packages, true) 
    			.append(getString(R.string.d_packages_help))
    			.append("\n\n")
    			.toString()
				);
    		builder.setPositiveButton(R.string.btn_dialog_ok, new WriteTagDialogListener(this, 9));
			infoDialog = builder.create();
			infoDialog.show();
			((TextView)infoDialog.findViewById(android.R.id.message)).setTextSize(14);
    		return true;

  	   	case R.id.d_basicfix:
	    	builder.setMessage(R.string.dialog_basicfixed);
			builder.setTitle(R.string.title_dialog_basicfixed);
        	builder.setCancelable(true);	
			builder.setPositiveButton(R.string.download_plugin, new WriteTagDialogListener(this, 2));
			builder.setNegativeButton(R.string.btn_dialog_cancel, new WriteTagDialogListener(this, 3));
			infoDialog = builder.create();
			infoDialog.show();
			((TextView)infoDialog.findViewById(android.R.id.message)).setTextSize(14);
    		return true;
 	   	
    	case R.id.d_basic:
	    	builder.setMessage(
    			DialogHelper.startMessage(builder, R.string.do_basic, true) 
    			.append(getString(R.string.d_basic_help))
    			.append("\n\n")
    			.toString()
    	    	);
    		builder.setPositiveButton(R.string.btn_dialog_ok, new WriteTagDialogListener(this, 1));
			infoDialog = builder.create();
			infoDialog.show();
			((TextView)infoDialog.findViewById(android.R.id.message)).setTextSize(14);
    		return true;
 	   	

  	   	case R.id.menu_settings:
  	   		
  	    	Intent intent;
  	   		// The PRO variant goes through PCheck_norvato, which gets the target activity both as
  	   		// a preference and as an extra. The other variant opens the prefs screen directly.
  	   		if(packageName.equals("com.norvato.NFC_ReTAG_PRO")){ 
	  	    	SharedPreferences retag_prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
	      		SharedPreferences.Editor editor = retag_prefs.edit(); 
  	   	        
  	   	        editor.putString("start_activity", "ReTag_prefs.class");
  	   	        // commit() writes synchronously, so the start activity is stored before
  	   	        // PCheck_norvato starts.
  	   	        editor.commit();
  	    	   	intent = new Intent(this.getBaseContext(), PCheck_norvato.class);
  	    	   	intent.putExtra("ReTag_startActivity", "ReTag_prefs.class"); 
 	   		}else{
	    		intent = new Intent(this.getBaseContext(), ReTag_prefs.class);
  	   		}
  	   		startActivity(intent);
  	   		return true;
  	   		
  	   	case android.R.id.home:	   // the action bar home button
  	   		// CLEAR_TOP brings an existing NFC_ReTAG instance to the front and finishes the
  	   		// activities above it, this one included, instead of stacking a new copy.
  	   		Intent activity_main = new Intent(this, NFC_ReTAG.class);
  	   		activity_main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  	   		startActivity(activity_main);
  	   		return true;
           
    	default:
        	// Unhandled items are passed to the framework so its default handling still applies.
        	return super.onMenuItemSelected(featureId, item);
    	}
    }
	
	/**
	 * Writes a single URI record. The URL is 18 bytes, so the payload is 19 bytes: byte 0 holds
	 * the prefix code and bytes 1 to 18 hold the ASCII URL. If the tag has no NDEF support or is
	 * read-only, the method returns without writing or notifying.
	 */
	public static void writeTagUri(Write_tag writeTag, Tag tag) throws IOException, FormatException {
		String url = "vendor.example/tag";
	    byte[] uriField = url.getBytes(Charset.forName("US-ASCII"));
	    byte[] payload = new byte[uriField.length + 1];
	    payload[0] = 0x03; // prefixes http://
	    System.arraycopy(uriField, 0, payload, 1, uriField.length);
	    // A URI record uses the well-known type and an empty id; a reader rebuilds the full URI
	    // from the prefix code plus the remaining bytes.
	    NdefRecord uriRecord = new NdefRecord(
	            NdefRecord.TNF_WELL_KNOWN, 
	            NdefRecord.RTD_URI, 
	            new byte[0], 
	            payload);
	    NdefMessage message = new NdefMessage(new NdefRecord[]{uriRecord});
	    	    
	    Ndef ndef = Ndef.get(tag);
		// Closing in finally releases the tag connection even when the write throws. The
		// IOException or FormatException then reaches the caller and no toast is shown, so the
		// toast confirms only a completed write.
		if(ndef != null && ndef.isWritable()) {
			ndef.connect();
			try {
				ndef.writeNdefMessage(message);
			} finally {
				ndef.close();
			}
			Toast.makeText(appContext, R.string.write_uri_message, Toast.LENGTH_LONG).show();
		}		
	}
	
	/**
	 * The MIME record comes first so the tag is matched by its type. The application record for
	 * this app's package follows, so Android can start or offer this app when the tag is read.
	 */
	public static void writeTagMessage(Write_tag writeTag, Tag tag) throws IOException, FormatException {
	    NdefMessage msg = new NdefMessage(
	            new NdefRecord[] { createMimeRecord(), NdefRecord.createApplicationRecord(packageName) });
	    
	    Ndef ndef = Ndef.get(tag);
		if(ndef != null && ndef.isWritable()) {
			ndef.connect();
			try {
				ndef.writeNdefMessage(msg);
			} finally {
				ndef.close();
			}
			Toast.makeText(appContext, R.string.write_message, Toast.LENGTH_LONG).show();
		}				
	}
	
	/**
	 * Unlike the other writers, this is an instance method and reads getPackageName() directly.
	 * Both variants get an application record, with the running variant listed first. Android
	 * tries application records in order, so the first listed package that is installed is the one
	 * started.
	 */
	public final void writeTagWithPackages(Tag tag) throws IOException, FormatException {	
		
		NdefRecord[] records;
		if(getPackageName().equals("com.norvato.NFC_ReTAG_PRO")){ 
			records = new NdefRecord[]{ createMimeRecord(),
				NdefRecord.createApplicationRecord("com.norvato.NFC_ReTAG_PRO"),
				NdefRecord.createApplicationRecord("com.norvato.NFC_ReTAG_FREE")};		
		}else{
			records = new NdefRecord[]{ createMimeRecord(),
				NdefRecord.createApplicationRecord("com.norvato.NFC_ReTAG_FREE"),
				NdefRecord.createApplicationRecord("com.norvato.NFC_ReTAG_PRO")};					
		}
		NdefMessage msg = new NdefMessage(records);
	    
	    Ndef ndef = Ndef.get(tag);
		if(ndef != null && ndef.isWritable()) {
			ndef.connect();
			try {
				ndef.writeNdefMessage(msg);
			} finally {
				ndef.close();
			}
			
			Toast.makeText(appContext, R.string.write_packages_message, Toast.LENGTH_LONG).show();
		}		
	}
	
	/**
	 * Writes the MIME record alone, the smallest of the four messages.
	 */
	public static void writeTagBasic(Write_tag writeTag, Tag tag) throws IOException, FormatException {
	     NdefMessage msg = new NdefMessage(
	             new NdefRecord[] { createMimeRecord() });
	    
	     Ndef ndef = Ndef.get(tag);
		 if(ndef != null && ndef.isWritable()) {
			ndef.connect();
			try {
				ndef.writeNdefMessage(msg);
			} finally {
				ndef.close();
			}
			Toast.makeText(appContext, R.string.write_basic_message, Toast.LENGTH_LONG).show();
		}				
	}
	 
	/**
	 * Payload and id are empty, so the record carries nothing but its type, and a reader
	 * recognises the tag only by this MIME type.
	 */
	public static NdefRecord createMimeRecord() {
		byte[] mimeBytes = "NFC/ReTag".getBytes(Charset.forName("US-ASCII"));	// 9 characters
	    return new NdefRecord(NdefRecord.TNF_MIME_MEDIA, mimeBytes, new byte[0], "".getBytes(Charset.forName("US-ASCII")));
	}
	

	@Override
   	public final void onConfigurationChanged(Configuration newConfig) {
		
    	
   	    super.onConfigurationChanged(newConfig);
	    try {
	   		// Every configuration change requests portrait again; an exception from the request is
	   		// ignored.
	   		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 	    	
	    }catch(Exception e) {
	    }
	}
   
      
	@Override
	public final void onStart() {
	    super.onStart();
    	// Rebuilt if absent, then opened; onResume opens it again right after this.
    	if (tagdb == null) tagdb = new TAGDBAdapter(this);
	    tagdb.openDatabase();
	}	

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// load a different menu for the pro version
		if(packageName.equals("com.norvato.NFC_ReTAG_PRO")){ 
        	getMenuInflater().inflate(R.menu.retag_xl_main, menu);
		}else{
		    getMenuInflater().inflate(R.menu.retag_main, menu);
		}
		
        return true;
    }	
	
	@Override
    public final void onDestroy() {
	    super.onDestroy();

		// Dialogs are dismissed on destroy so a showing window is not leaked. The confirmation
		// dialogs from onNewIntent are not stored in these fields.
		tagdb.closeDatabase();
	    if(infoDialog != null) infoDialog.dismiss(); // make sure dialogs are closed
	    if(pendingDialog != null) pendingDialog.dismiss();
    }
	   
	@Override
	public final void onNewIntent(Intent intent) {
	    Toast toast;
	    // The tag arrives in the intent produced by the foreground dispatch enabled in onResume.
	    Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
	    Ndef ndefTag = Ndef.get(tag);
	    // These two checks only pick a toast; the shared show() after the branches displays it.
	    if(ndefTag == null) {
	    	toast = Toast.makeText(appContext, R.string.tag_info_06, Toast.LENGTH_LONG);
	    }else if(!ndefTag.isWritable()) {
	    	toast = Toast.makeText(appContext, R.string.tag_info_07, Toast.LENGTH_LONG);				    	
	    }else {
	    	// Each radio choice opens a confirmation dialog. Its OK listener gets the tag and a
	    	// mode (3 packages, 0 message, 1 basic, 2 URI), and its Cancel listener a constant
	    	// (20, 16, 18 and 19 respectively).
	    	if(radioPackages.isChecked()){
			  	AlertDialog.Builder builder = new AlertDialog.Builder(this);
				DialogHelper.prepareDialog(
				        builder, 
				        R.string.dialog_write_packages_tag, 
				        R.string.dialog_write_tag, 
				        true)
					.setPositiveButton(
							R.string.btn_dialog_ok, 
							new TagWriteDialogListener(this, tag, 3)
							)
						.setNegativeButton(R.string.btn_dialog_cancel, new ConstantDialogListener(20));
				  builder.create().show();
				}else if(radioMessage.isChecked()||radioBasic.isChecked()){
					if(radioMessage.isChecked()){  
					    	  // The tag is read and checked again here. On failure the toast is
					    	  // shown at once, because this path returns before the shared show().
					    	  ndefTag = Ndef.get(tag);
					    	  if(ndefTag == null || !ndefTag.isWritable()) {
					    		  toast = Toast.makeText(appContext, R.string.tag_info_06, Toast.LENGTH_LONG);	
					    		  toast.show();
					    	  }else{
							  	AlertDialog.Builder builder = new AlertDialog.Builder(this);
								DialogHelper.prepareDialog(
								        builder, 
								        R.string.dialog_write_memory_tag1, 
								        R.string.dialog_write_tag, 
								        true)
									.setPositiveButton(
											R.string.btn_dialog_ok, 
											new TagWriteDialogListener(this, tag, 0)
											)
										.setNegativeButton(R.string.btn_dialog_cancel, new ConstantDialogListener(16));
								  builder.create().show();
								  }
																
					}else {
		    	  ndefTag = Ndef.get(tag);
		    	  if(ndefTag == null || !ndefTag.isWritable()) {
		    		  toast = Toast.makeText(appContext, R.string.tag_info_06, Toast.LENGTH_LONG);	
		    		  toast.show();
		    	  }else{
					  	AlertDialog.Builder builder = new AlertDialog.Builder(this);
						DialogHelper.prepareDialog(
						        builder, 
						        R.string.dialog_write_memory_tag1, 
						        R.string.dialog_write_tag, 
						        true)
							.setPositiveButton(
									R.string.btn_dialog_ok, 
									new TagWriteDialogListener(this, tag, 1)
									)
								.setNegativeButton(R.string.btn_dialog_cancel, new ConstantDialogListener(18));
						  builder.create().show();
						  }
					}			
		        }else {
		        	// URI is the fallback: if none of the buttons is checked, an error is logged
		        	// and the URI write is still offered.
		        	if(!radioUri.isChecked()) Log.e("NFC_ReTag", "radio_group tag chooser ... nothing checked");     
		        	
					ndefTag = Ndef.get(tag);	    		
					if(ndefTag == null || !ndefTag.isWritable()) {
						toast = Toast.makeText(appContext, R.string.tag_info_06, Toast.LENGTH_LONG);	
						toast.show();
					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						DialogHelper.prepareDialog(
								builder, 
								R.string.dialog_write_memory_tag1, 
								R.string.dialog_write_tag, 
								true)
							.setPositiveButton(
									R.string.btn_dialog_ok, 
									new TagWriteDialogListener(this, tag, 2)
									)
								.setNegativeButton(R.string.btn_dialog_cancel, new ConstantDialogListener(19));
							builder.create().show();
							}
					}
	    	return;
	    }
	    // This line is reached only when the tag lacks NDEF or is read-only. Every other path
	    // returns above, so toast is always assigned here.
	    toast.show();
	}

	@Override
	public final void onResume(){
	    super.onResume();
	 
	    // The database is reopened on every resume, not only after onStart.
	    tagdb.openDatabase();	   

	    if (nfcAdapter != null) {  
	    	// Null filters and tech lists send every tag discovered while this activity is in
	    	// front to it. nfcAdapter is null on devices without NFC, hence the check.
	    	nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
	    }
	}
	 
	@Override
	public final void onPause(){
	    super.onPause();
	    if (nfcAdapter != null) {  
	    	// Paired with onResume: foreground dispatch must be turned off before the activity
	    	// leaves the foreground.
	    	nfcAdapter.disableForegroundDispatch(this); 
	    }
	}

	
}// end retag write
