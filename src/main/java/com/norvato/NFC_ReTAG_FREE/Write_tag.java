/*
 * Writes an app marker message to a tag held to the phone while this activity is in front, and
 * picks which warning to show from the small-tag check box and the platform level. Foreground
 * dispatch is enabled in onResume and disabled in onPause, and each tag arrives through
 * onNewIntent on this same instance. onNewIntent rejects non-NDEF and read-only tags with a toast,
 * and otherwise opens one of three confirmation dialogs whose listeners receive the tag. Three
 * package-visible write methods build different messages from buildFallbackRecord,
 * buildLegacyRecord and an application record, and write them with the same connect, write and
 * close sequence. The options menu, openActivity and onDestroy work as in the smarttag writer.
 */
package com.norvato.NFC_ReTAG_FREE;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.nio.charset.Charset;

public class Write_tag extends FragmentActivity {

	static Boolean flag = false;
	private NfcAdapter nfcAdapter;
	/**
	 * Neither techLists nor intentFilters is assigned here, so both reach enableForegroundDispatch
	 * as null, which makes the activity receive every discovered tag while it is resumed.
	 */
	private String[][] techLists;
	private IntentFilter[] intentFilters;
	/**
	 * Relaunches this activity with SINGLE_TOP, so a dispatched tag arrives through onNewIntent on
	 * the running instance.
	 */
	private PendingIntent pendingIntent;	
	private TAGDBAdapter dbAdapter;
	
	/**
	 * Read at each tag event rather than cached, so changing the box between taps changes which
	 * dialog appears.
	 */
	private CheckBox smallTagCheckBox;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.retag_write);
        
    	// packageName is used for the application record, the store link and the branch in
    	// openActivity; context is used by every toast.
    	packageName = getPackageName();
        // getDefaultAdapter returns null without NFC hardware, which onPause and onResume check
        // for.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);	// NFC ReTAG Normal
        smallTagCheckBox = (CheckBox)findViewById(R.id.cb_smalltag);
        dbAdapter = new TAGDBAdapter(this);
        dbAdapter.open();
             
        
        NFC_ReTAG reTag0 = new NFC_ReTAG();
		context = getBaseContext();
		// Show the Up button in the action bar.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		

		if (Build.VERSION.SDK_INT >= 14) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
	    }
		
		// Built once here and reused by every onResume.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(
                this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
                
        reserved();
    }

    @Override
    public void onNewIntent(Intent intent) {
    	
     	// Four outcomes: a non-NDEF tag gets the "blocked" toast, and a read-only NDEF tag gets
     	// the "nothing done" toast. A checked small-tag box gets the override warning. Otherwise
     	// the platform level chooses between the Android 4 warning (below API 14) and the delete
     	// confirmation.
     	Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        Ndef ndef = Ndef.get(tag);

        if (ndef == null) {
            Toast.makeText(context, R.string.tag_is_write_protected_blocked, Toast.LENGTH_LONG).show();
            }
         else {
       	      if (!ndef.isWritable()) {      
                  Toast.makeText(context, R.string.tag_is_write_protected_nothing_done, Toast.LENGTH_LONG).show(); 
       	         }
       	           else {
       	        	     // The small-tag path skips the API level test entirely.
       	        	     if (smallTagCheckBox.isChecked()) {
       	        	    	  showOverrideWarning(tag);
       	        	     }
       	        	      else {
       	               	    	 // NdefRecord.createApplicationRecord, used by writeAarTag, first
       	               	    	 // appears in API 14; below that level the user sees a warning
       	               	    	 // with a "let me try" option instead.
       	               	    	 if (Build.VERSION.SDK_INT < 14) {
       	               	    		showAndroid4Warning(tag);
       	               	    	 }   
       	               	         	else { 
       	               	         		  handleWriteProtectedOrConfirm(tag);
       	               	         	     } 
       	        	    	 }              
       	           }  
        }
    }
 	
   private void showOverrideWarning(Tag tag) {
	      // No tag I/O happens here: the OK listener receives the tag, and cancel gets only the
	      // activity.
	      AlertDialog.Builder builder = new AlertDialog.Builder(this);
	      builder.setMessage(R.string.this_will_override_all_previous_stored_data_on_the_tag)
               .setTitle(R.string.warning)
	           .setCancelable(true)
		       .setPositiveButton(R.string.ok, new TagOverrideConfirmListener(this, tag))
	           .setNegativeButton(R.string.cancel,new TagOverrideCancelListener(this));
	      AlertDialog alert = builder.create();
          alert.show();
   }  
	     
   private void showAndroid4Warning(Tag tag) {
	   	      // Same pattern as showOverrideWarning, with a "let me try" positive button that
	   	      // receives the tag.
	   	      AlertDialog.Builder builder = new AlertDialog.Builder(this);
	   	      builder.setMessage(R.string.sorry_this_feature_needs_android_4_0)
	   	           .setTitle(R.string.warning)
	   	           .setCancelable(true)
	   		       .setPositiveButton(R.string.letmetry, new TagLetMeTryListener(this, tag))
	   	           .setNegativeButton(R.string.cancel,new TagLetMeTryCancelListener(this));
	   	      AlertDialog alert = builder.create();
	             alert.show();
	   }  
	      
   private void handleWriteProtectedOrConfirm(Tag tag) {
			// Repeats the NDEF and writable checks on the same tag; when reached from onNewIntent
			// both checks have already passed, so the delete confirmation is shown. Both failure
			// cases here use the "blocked" message.
			Ndef ndef = Ndef.get(tag);
	
		    if (ndef == null) {
		           Toast.makeText(context, R.string.tag_is_write_protected_blocked, Toast.LENGTH_LONG).show();
		        }
		     else {
		       	 if (!ndef.isWritable()) {      
		             Toast.makeText(context, R.string.tag_is_write_protected_blocked, Toast.LENGTH_LONG).show(); 
			   	    }
				   	  else {
						   	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
						   	 builder.setMessage(R.string.this_will_delete_all_previous_stored_data_on_the_tag)
						   		    .setTitle(R.string.warning)
					        	    .setCancelable(true)
						 	        .setPositiveButton(R.string.ok, new TagDeleteConfirmListener(this, tag))
					        	    .setNegativeButton(R.string.cancel,new TagDeleteCancelListener(this));
						   	 AlertDialog alert = builder.create();
					    	 alert.show();
				   	  	} 
		       	 }
   	      }
   
   /**
    * Package-private and final, so other classes in the package can call it. Writes two records in
    * order: the empty MIME record, then an Android Application Record naming this package. Like
    * the other writers, it does nothing for non-NDEF or read-only tags and lets IOException and
    * FormatException escape.
    */
   final void writeAarTag(Tag tag) throws FormatException, IOException {
           NdefRecord mimeRecord = buildFallbackRecord();
           NdefRecord appRecord = NdefRecord.createApplicationRecord(packageName);
           NdefMessage message = new NdefMessage(new NdefRecord[] { mimeRecord, appRecord });
           Ndef ndef = Ndef.get(tag);
           if (ndef != null) {
               if (ndef.isWritable()) {
                     ndef.connect();
                     // close in finally releases the connection even when writeNdefMessage throws;
                     // the toast after it runs only on success.
                     try {
                         ndef.writeNdefMessage(message);
                     } finally {
                         ndef.close();
                     }
                     Toast.makeText(context, R.string.congratulation_nfc_retag_aar_tag_written, Toast.LENGTH_LONG).show();
               } 
           }
    }
   
   final void writeBetaTag(Tag tag) throws FormatException, IOException {
           // One record of type application/com.norvato.nfc_retag with a text payload and no
           // application record, so no API 14 call is involved.
           NdefRecord mimeRecord = buildLegacyRecord();
           // A single record, built from the 33-byte MIME type and the 10-byte payload set in
           // buildLegacyRecord.
           NdefMessage message = new NdefMessage(new NdefRecord[] { mimeRecord });
           Ndef ndef = Ndef.get(tag);
           if (ndef != null) {
               if (ndef.isWritable()) {
                     ndef.connect();
                     try {
                         ndef.writeNdefMessage(message);
                     } finally {
                         ndef.close();
                     }
                     Toast.makeText(context, R.string.congratulation_nfc_retag_tag_written_beta_pre_ics, Toast.LENGTH_LONG).show();
               } 
           }
    }
   
   /**
    * The smallest of the three messages: one record with a 9-byte type and no payload.
    */
   final void writeSmallestTag(Tag tag) throws FormatException, IOException {
           NdefRecord mimeRecord = buildFallbackRecord();
           NdefMessage message = new NdefMessage(new NdefRecord[] { mimeRecord });
           Ndef ndef = Ndef.get(tag);
           if (ndef != null) {
               if (ndef.isWritable()) {
                     ndef.connect();
                     try {
                         ndef.writeNdefMessage(message);
                     } finally {
                         ndef.close();
                     }
                     Toast.makeText(context, R.string.congratulation_smallest_nfc_retag_tag_written_fallback, Toast.LENGTH_LONG).show();
               } 
           }
    }  
      
    private void reserved() {
	     		     	
    	}
    
    /**
     * Used only by writeBetaTag. MIME type "application/com.norvato.nfc_retag" is 33 ASCII bytes,
     * the ID is empty, and the payload "NFC ReTAG!" is 10 bytes.
     */
    private NdefRecord buildLegacyRecord() {
    	short tnf = NdefRecord.TNF_MIME_MEDIA;
    	byte[] mimeType = "application/com.norvato.nfc_retag".getBytes(Charset.forName("US-ASCII"));
    	byte[] id = new byte[0];
    	byte[] payload = "NFC ReTAG!".getBytes(Charset.forName("US-ASCII"));
    	NdefRecord mimeRecord = new NdefRecord(tnf, 
    		mimeType, id, payload);                    

    	return mimeRecord;
    	}
    
    
    private NdefRecord buildFallbackRecord() {                        // TNF_MIME_MEDIA with empty payload
    	short tnf = NdefRecord.TNF_MIME_MEDIA;
    	// The type "NFC/ReTag" is 9 ASCII bytes. With an empty ID and payload this is the shortest
    	// record built here, and both writeAarTag and writeSmallestTag use it.
    	byte[] mimeType = "NFC/ReTag".getBytes(Charset.forName("US-ASCII"));
    	byte[] id = new byte[0];                
    	byte[] payload = "".getBytes(Charset.forName("US-ASCII"));
    	NdefRecord mimeRecord = new NdefRecord(tnf, 
    		mimeType, id, payload);

    	return mimeRecord;
    	}    
    
   /**
    * In the package com.norvato.NFC_ReTAG_PRO, the target name is saved under "start_activity" and
    * LChecker_norvato starts instead. Otherwise the name is matched against four class names, and
    * any other name does nothing.
    */
   void openActivity(String ourActivity) {
		// Compared with the package name read in onCreate, so the branch depends on the installed
		// build.
		if (packageName.equals("com.norvato.NFC_ReTAG_PRO")) {
			
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
  		    SharedPreferences.Editor editor = pref.edit();
  			editor.putString("start_activity", ourActivity);
  			// commit writes synchronously, so the value is stored before LChecker_norvato starts.
  			editor.commit();  			
  		    Intent ourIntent = new Intent(getBaseContext(), LChecker_norvato.class);
			startActivity(ourIntent);
			
			} else if (ourActivity.equals("ShowDB.class")) {
				Intent ourIntent = new Intent(getBaseContext(), ShowDB.class);
				        startActivity(ourIntent); 		
			} else if (ourActivity.equals("ShowTemplate.class")) {
				Intent ourIntent = new Intent(getBaseContext(), ShowTemplate.class);	        
				        startActivity(ourIntent);
			} else if (ourActivity.equals("ReTag_prefs.class")) {
				Intent ourIntent = new Intent(getBaseContext(), ReTag_prefs.class);	        
				        startActivity(ourIntent);
			} else if (ourActivity.equals("Write_tag.class")) {   
						
				Intent ourIntent = new Intent(getBaseContext(), Write_tag.class);	        
				        startActivity(ourIntent);

			} 
			
    } // openActivity    
 	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Runs only for configuration changes delivered here instead of a restart.
		super.onConfigurationChanged(newConfig);                              
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);      // Forces Write_tag to fixed Portrait
	}

 /**
  * Menu code section starts here 
  */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
	  MenuInflater inflater = getMenuInflater();
	  inflater.inflate(R.menu.menu_button_menu, menu);
	  return true;
  }
  
  Dialog writeInfoDialog;
  AlertDialog pluginDialog;
  Dialog placeholdersDialog;
  
  @Override
  protected void onDestroy() {                     // To Force Termination of ALL Dialog(s) on Destroy             
	super.onDestroy();
	// Only the three dialogs held in fields can be dismissed here; the news, disclaimer, help and
	// pro dialogs are locals.
	dbAdapter.close();
	
	if (writeInfoDialog != null) {
		writeInfoDialog.dismiss();
	}
	 
    if (pluginDialog != null) {
		pluginDialog.dismiss();
	}
    
    if (placeholdersDialog != null) {
    	placeholdersDialog.dismiss();
    }
  }                                                      
                                                                     
  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item) {  
    switch (item.getItemId()) {
      case android.R.id.home:
                // CLEAR_TOP returns to an existing NFC_ReTAG in the task and finishes everything
                // above it, this activity included.
                Intent intent = new Intent(this, NFC_ReTAG.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);           
      return true;
           
      case R.id.menu_bottom_prefs:    	
	    	openActivity("ReTag_prefs.class");
	  return true;
		    
      case R.id.menu_info_rate_app:
		  // If no app handles the market: URI, startActivity throws and the empty catch leaves
		  // only the toast.
		  Toast toast = Toast.makeText(getApplicationContext(),
					R.string.loading_market, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				try { 
				Intent browserIntent = new Intent("android.intent.action.VIEW",
						Uri.parse("market://details?id=" + packageName));
                startActivity(browserIntent);
			  } catch (Exception e){
			  };			  
	  return true;  
      	  	  
	  case R.id.menu_info_new:
    	  final Dialog newDialog = new Dialog(this);
    	  newDialog.setContentView(R.layout.new_text);
          newDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	  newDialog.setTitle(R.string.news);
    	  newDialog.setCancelable(true);
    	  Button newokbutton = (Button) newDialog.findViewById(R.id.ok_new_button);
    	  // The dialog is a local, so the OK listener is given the dialog object itself.
    	  newokbutton.setOnClickListener(new TagNewsOkListener(this, newDialog));	    	  
    	  newDialog.show();
	  return true;
	    
	  case R.id.menu_info_disclaimer:
    	  final Dialog disclaimerDialog = new Dialog(this);
    	  disclaimerDialog.setContentView(R.layout.disclaimer_text);
    	  disclaimerDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	  disclaimerDialog.setTitle(R.string.disclaimer);
    	  disclaimerDialog.setCancelable(true);
    	  Button disclaimerokbutton = (Button) disclaimerDialog.findViewById(R.id.ok_disclaimer_button);
    	  disclaimerokbutton.setOnClickListener( new TagDisclaimerOkListener(this, disclaimerDialog));
    	  disclaimerDialog.show();
	  return true; 
	   
	  case R.id.menu_write_info:
		  // Stored in a field so onDestroy can dismiss it; each menu tap replaces the reference.
		  writeInfoDialog = new Dialog(this);
		  writeInfoDialog.setContentView(R.layout.activitytag_text);
		  writeInfoDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		  writeInfoDialog.setTitle(R.string.why_writing_tags);
		  writeInfoDialog.setCancelable(true);
		  Button writeInfookbutton = (Button) writeInfoDialog.findViewById(R.id.ok_activitytag_button);
		  CheckBox activitytagCheckBox = (CheckBox) writeInfoDialog.findViewById(R.id.cb_activitytag_txt);
		  // The shared layout's check box is hidden, leaving only the text and the OK button.
		  activitytagCheckBox.setVisibility(View.GONE);
		  writeInfookbutton.setOnClickListener( new TagWriteInfoOkListener(this));
		  writeInfoDialog.show();
	  return true; 
		  
	  case R.id.menu_plugin_info:
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(R.string.message_expert_plugin)
               .setTitle(R.string.title_AA_plugin)
	           .setCancelable(true)
	           .setPositiveButton(R.string.download_plugin, new TagPluginDownloadListener(this))
	           .setNegativeButton(R.string.cancel, new TagPluginCancelListener(this));
	    
	    // Kept in a field for onDestroy, like writeInfoDialog.
	    pluginDialog = builder.create();
	    pluginDialog.show();
	    
	  return true;
     		   
	  case R.id.menu_para_placeholders:
		  placeholdersDialog = new Dialog(this);
		  placeholdersDialog.setContentView(R.layout.textbox_text);
		  placeholdersDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		  placeholdersDialog.setTitle(R.string.menu_para_placeholders);                        
		  placeholdersDialog.setCancelable(true);
		  TextView lblText3 = (TextView) placeholdersDialog.findViewById(R.id.textbox_text1);
		  // The generic textbox layout is filled with the placeholder hint at run time.
		  lblText3.setText(R.string.placeholder_hint_txt);            
		  Button showlogokbutton = (Button) placeholdersDialog.findViewById(R.id.ok_textbox_button);
		  showlogokbutton.setOnClickListener(new TagPlaceholdersOkListener(this));
		  placeholdersDialog.show();                                                     
		return true;
      
   	  case R.id.menu_bottom_help:
    	  final Dialog helpDialog = new Dialog(this);
    	  helpDialog.setContentView(R.layout.help_text);
    	  helpDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	  helpDialog.setTitle(R.string.help);
    	  helpDialog.setCancelable(true);
    	  Button helpokbutton = (Button) helpDialog.findViewById(R.id.ok_help_button);
    	  helpokbutton.setOnClickListener( new TagHelpOkListener(this, helpDialog));
    	  helpDialog.show();
	  return true;		
            
	  case R.id.menu_bottom_pro:
    	  final Dialog proDialog = new Dialog(this);
    	  proDialog.setContentView(R.layout.pro_text);
    	  proDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	  proDialog.setTitle(R.string.pro_version);
    	  proDialog.setCancelable(true);
    	  Button prookbutton = (Button) proDialog.findViewById(R.id.ok_pro_button);
    	  prookbutton.setOnClickListener(new TagProOkListener(this, proDialog));
          Button prodownloadbutton = (Button) proDialog.findViewById(R.id.download_button); 
          // OK is given the dialog, and download gets only the activity.
          prodownloadbutton.setOnClickListener( new TagProDownloadListener(this));
    	  proDialog.show();
	  	 return true; 
	  
	  default:  
		  return super.onMenuItemSelected(featureId, item);
	  } //end switch                                         
	}
////  Menu code section ends here ---------------------------------------

   @Override
   public void onPause() {
 	   super.onPause();
     // Runs on every pause so that dispatch is off whenever the activity is not in front; the null
     // check covers devices without NFC.
     if (nfcAdapter != null)
       nfcAdapter.disableForegroundDispatch(this);
  }

   @Override
   public void onResume() {
	   super.onResume();
	   
	   // open is called again on every resume, after onStart has already opened the adapter.
	   dbAdapter.open();
	   if (nfcAdapter != null)
	   nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);
   }

   @Override
   protected void onStart() {
		super.onStart();
	    // dbAdapter is normally set in onCreate; it is recreated only if missing.
	    if (dbAdapter == null)
			   dbAdapter = new TAGDBAdapter(this);
		dbAdapter.open();
	  }
  /**
   * Set from getBaseContext in onCreate and used for every toast in this class.
   */
  static Context context;  
  static String packageName;   
  

}
