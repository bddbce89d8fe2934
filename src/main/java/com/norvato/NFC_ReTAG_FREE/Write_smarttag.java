/*
 * Lets the user pick a colour label and writes a single URI record chosen by that label to a tag
 * held to the phone while this activity is in front. Foreground dispatch is switched on in
 * onResume and off in onPause, and the pending intent hands each discovered tag back to this same
 * instance through onNewIntent. onNewIntent checks that the tag is NDEF and writable, then asks
 * for confirmation before anything is written. buildColorRecord turns the static smarttagColor
 * label into a URI record, and writeTag connects, writes it and closes. The options menu opens
 * info dialogs, the preferences screen or the store page, and onDestroy closes the database
 * adapter and dismisses the dialogs kept in fields.
 */
package com.norvato.NFC_ReTAG_FREE;

import android.annotation.TargetApi;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Only lint reads this annotation: it stops lint flagging calls above the minimum API level for
 * this class, but adds no runtime check, so onCreate still tests SDK_INT before using the action
 * bar.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)

public class Write_smarttag extends FragmentActivity {

	static Boolean flag = false;
	private NfcAdapter nfcAdapter;
	/**
	 * Neither techLists nor intentFilters is assigned in this class, so both reach
	 * enableForegroundDispatch as null, which makes the activity receive every discovered tag
	 * while it is resumed.
	 */
	private String[][] techLists;
	private IntentFilter[] intentFilters;
	/**
	 * Built once in onCreate; it relaunches this activity with SINGLE_TOP, so a dispatched tag
	 * arrives through onNewIntent on the running instance instead of creating a new one.
	 */
	private PendingIntent pendingIntent;
	/**
	 * Opened in onCreate, onStart and onResume, and closed only in onDestroy.
	 */
	private TAGDBAdapter dbAdapter;

	private Spinner spinner;
	private ArrayAdapter spinnerAdapter;
	/**
	 * Static, and read by buildColorRecord; it must hold one of the nine labels tested there
	 * before a record is built.
	 */
	static String smarttagColor;	
	/**
	 * Holds the URI picked by the last buildColorRecord call; a label that matches no branch
	 * leaves the previous value in place.
	 */
	private String recordUri;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smarttag_write);
     
        // The spinner list comes from a string-array resource and starts on its first entry; the
        // selection listener is given this activity.
        spinner = (Spinner) findViewById(R.id.spinner_smarttag);
        spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.smarttag_array, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setSelection(0);
        spinner.setOnItemSelectedListener(new SmarttagSpinnerSelectionListener(this));
               
    	// packageName and context are static fields used by the toasts, openActivity and the store
    	// link; they are set here before any tag or menu event can read them.
    	packageName = getPackageName();
        // getDefaultAdapter returns null on devices without NFC, which is why onPause and onResume
        // check it before touching foreground dispatch.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);	// Sony smarttag     
        dbAdapter = new TAGDBAdapter(this);
        dbAdapter.open();
                  
        NFC_ReTAG reTag0 = new NFC_ReTAG();
		context = getBaseContext();

		// getActionBar exists only from API 11, hence the version tests; with Up enabled, a tap on
		// the icon reaches onMenuItemSelected as android.R.id.home.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		if (Build.VERSION.SDK_INT >= 14) {
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
	    }
		
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(
                this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
                
        reserved();
    }

    @Override
    public void onNewIntent(final Intent intent) {

     	// Ndef.get returns null for a tag without NDEF support, and that case gets the same
     	// write-protected toast as a read-only NDEF tag.
     	Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        final Ndef ndef = Ndef.get(tag);
        
        if (ndef == null) {
            Toast.makeText(context, R.string.tag_is_write_protected, Toast.LENGTH_LONG).show();
            }
        else {
       	      // No write happens here: the tag is handed to the OK listener of a confirmation
       	      // dialog, and the cancel listener gets only the activity.
       	      if (ndef.isWritable()) {       	    	  
       		      AlertDialog.Builder builder_smarttag = new AlertDialog.Builder(this);
       		      builder_smarttag.setMessage(R.string.this_will_delete_all_previous_stored_data_on_the_tag)
                          .setTitle(R.string.warning)
       		       	      .setCancelable(true)
        		    	  .setPositiveButton(R.string.ok, new WriteOverrideConfirmListener(this, tag))
       	    			  .setNegativeButton(R.string.cancel,new WriteOverrideCancelListener(this));
       		      AlertDialog alert_smarttag = builder_smarttag.create();
                  alert_smarttag.show();
       	      }
       	          else { Toast.makeText(context, R.string.tag_is_write_protected, Toast.LENGTH_LONG).show();
       	         	     } 
        }
     }
  
    /**
     * Returns without a message if the tag is not NDEF or not writable. IOException and
     * FormatException from connect or write go to the caller, so the success toast shows only
     * after a completed write.
     */
    private void writeTag(Tag tag) throws FormatException, IOException {  		     	
    	
        NdefRecord record = buildColorRecord();                      // Sony Smarttag
        NdefMessage message = new NdefMessage(new NdefRecord[] { record });
        Ndef ndef = Ndef.get(tag);
        
        if (ndef != null) {
        	if (ndef.isWritable()) {
		        ndef.connect();
		        // close is in finally so the connection is released even when writeNdefMessage
		        // throws.
		        try {
		            ndef.writeNdefMessage(message);
		        } finally {
		            ndef.close();
		        }
		        Toast.makeText(context, R.string.congratulation_smarttag_for_sony_devices_written, Toast.LENGTH_LONG).show();
		        } 
        } 
           
    }
  
    private void reserved() {
 		
    }

    
    /** Builds a well-known URI record for the selected smarttag colour; the payload starts with a zero prefix byte. **/
    private NdefRecord buildColorRecord() {
        // Labels are compared exactly, including the " (NEW)" suffixes. equals throws if
        // smarttagColor is still null.
        if (smarttagColor.equals("Blue")) {
        	recordUri ="semc://liveware/A1/1/NT1/1/smarttags1";      
        	} else if (smarttagColor.equals("Red")) {
                	recordUri = "semc://liveware/A1/1/NT1/2/smarttags1";      
        	} else if (smarttagColor.equals("Black")) {
            	recordUri = "semc://liveware/A1/1/NT1/3/smarttags1";      
        	} else if (smarttagColor.equals("White")) {
            	recordUri = "semc://liveware/A1/1/NT1/4/smarttags1";      
        	} else if (smarttagColor.equals("Favourite")) {
            	recordUri = "semc://liveware/A1/1/NT1/0/smarttags1";      
        	} else if (smarttagColor.equals("Grey (NEW)")) {
            	recordUri = "semc://liveware/A1/2/NT2/5/smarttags2";      
        	} else if (smarttagColor.equals("Orange (NEW)")) {
            	recordUri = "semc://liveware/A1/2/NT2/6/smarttags2";      
        	} else if (smarttagColor.equals("Purple (NEW)")) {
            	recordUri = "semc://liveware/A1/2/NT2/7/smarttags2";      
        	} else if (smarttagColor.equals("Green (NEW)")) {
            	recordUri = "semc://liveware/A1/2/NT2/8/smarttags2";      
        	} 	// End If
        
    	byte[] uriField = recordUri.getBytes(Charset.forName("US-ASCII"));               // for Sony Smarttag
    	byte[] payload  = new byte[uriField.length + 1];                                 // for Sony Smarttag
    	payload[0] = 0x00;                                                               // for Sony Smarttag
    	System.arraycopy(uriField, 0, payload, 1, uriField.length);                      // for Sony Smarttag
    	// The record has an empty ID and the well-known URI type, RTD_URI.
    	NdefRecord rtdUriRecord = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI, new byte[0], payload);     // for Sony Smarttag
    	return rtdUriRecord; 
    	}

    /**
     * In the package com.norvato.NFC_ReTAG_PRO, the target name is saved under "start_activity"
     * and LChecker_norvato starts instead. Otherwise the name is matched against four class names,
     * and any other name does nothing.
     */
    void openActivity(String ourActivity) {

		// The test uses the package name read in onCreate, so the branch depends on which build is
		// installed, not on anything chosen on screen.
		if (packageName.equals("com.norvato.NFC_ReTAG_PRO")) {
			
		    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
			editor.putString("start_activity", ourActivity);
			// commit writes synchronously, so the stored name is in place before LChecker_norvato
			// starts.
			editor.commit();  
	        startActivity(new Intent(getBaseContext(), LChecker_norvato.class));				
			} else if (ourActivity.equals("ShowDB.class")) {
				        startActivity(new Intent(getBaseContext(), ShowDB.class));
			} else if (ourActivity.equals("ShowTemplate.class")) {
				        startActivity(new Intent(getBaseContext(), ShowTemplate.class));
			} else if (ourActivity.equals("ReTag_prefs.class")) {
				        startActivity(new Intent(getBaseContext(), ReTag_prefs.class));
			} else if (ourActivity.equals("Write_tag.class")) {
						startActivity(new Intent(getBaseContext(), Write_tag.class));
			}    
    } // openActivity
  
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);                              
        // Runs only for configuration changes delivered to the activity instead of a restart, and
        // then pins the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);      // Forces fixed Portrait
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
		// Closes the adapter opened by the lifecycle methods. Only the three dialogs held in
		// fields can be dismissed here; the news, disclaimer, help and pro dialogs are locals.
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
	                // CLEAR_TOP returns to an existing NFC_ReTAG in the task and finishes the
	                // activities above it, this one included.
	                Intent intent = new Intent(this, NFC_ReTAG.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);           
	      return true;
		      
		  case R.id.menu_bottom_prefs:
			  openActivity("ReTag_prefs.class");
		  return true;
			  
		  case R.id.menu_info_rate_app:
			  // The toast shows first. If no app handles the market: URI, startActivity throws and
			  // the empty catch leaves only the toast.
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
	    	  // The news, disclaimer, help and pro dialogs are locals, so their OK listeners are
	    	  // given the dialog object itself.
	    	  final Dialog newDialog = new Dialog(this);
	    	  newDialog.setContentView(R.layout.new_text);
	          newDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    	  newDialog.setTitle(R.string.news);
	    	  newDialog.setCancelable(true);
	    	  Button newokbutton = (Button) newDialog.findViewById(R.id.ok_new_button);
	    	  newokbutton.setOnClickListener(new SmarttagNewsOkListener(this, newDialog));	    	  
	    	  newDialog.show();
		  return true;
		    
		  case R.id.menu_info_disclaimer:
	    	  final Dialog disclaimerDialog = new Dialog(this);
	    	  disclaimerDialog.setContentView(R.layout.disclaimer_text);
	    	  disclaimerDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    	  disclaimerDialog.setTitle(R.string.disclaimer);
	    	  disclaimerDialog.setCancelable(true);
	    	  Button disclaimerokbutton = (Button) disclaimerDialog.findViewById(R.id.ok_disclaimer_button);
	    	  disclaimerokbutton.setOnClickListener( new SmarttagDisclaimerOkListener(this, disclaimerDialog));
	    	  disclaimerDialog.show();
		  return true; 
		   
		  case R.id.menu_write_info:
			  // Stored in a field so onDestroy can dismiss it; each menu tap replaces the
			  // reference with a new dialog.
			  writeInfoDialog = new Dialog(this);
			  writeInfoDialog.setContentView(R.layout.activitytag_text);
			  writeInfoDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			  writeInfoDialog.setTitle(R.string.why_writing_tags);
			  writeInfoDialog.setCancelable(true);
			  Button writeInfookbutton = (Button) writeInfoDialog.findViewById(R.id.ok_activitytag_button);
			  CheckBox activitytagCheckBox = (CheckBox) writeInfoDialog.findViewById(R.id.cb_activitytag_txt);
			  // The shared layout's check box is hidden here, leaving only the text and the OK
			  // button.
			  activitytagCheckBox.setVisibility(View.GONE);             
			  writeInfookbutton.setOnClickListener( new SmarttagWriteInfoOkListener(this));
			  writeInfoDialog.show();
		  return true;
		      
		  case R.id.menu_plugin_info:
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage(R.string.message_expert_plugin)
		    	   .setTitle(R.string.title_AA_plugin)
		           .setCancelable(true)
		           .setPositiveButton(R.string.download_plugin, new SmarttagPluginDownloadListener (this))
		           .setNegativeButton(R.string.cancel,new SmarttagPluginCancelListener (this));
		    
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
			  // The generic textbox layout is filled with the placeholder hint text at run time.
			  lblText3.setText(R.string.placeholder_hint_txt);             
			  Button showlogokbutton = (Button) placeholdersDialog.findViewById(R.id.ok_textbox_button);
			  showlogokbutton.setOnClickListener( new SmarttagPlaceholdersOkListener(this));
			  placeholdersDialog.show();                                                     
		  return true; 
		  
		  
	 	  case R.id.menu_bottom_help:
	    	  final Dialog helpDialog = new Dialog(this);
	    	  helpDialog.setContentView(R.layout.help_text);
	    	  helpDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    	  helpDialog.setTitle(R.string.help);
	    	  helpDialog.setCancelable(true);
	    	  Button helpokbutton = (Button) helpDialog.findViewById(R.id.ok_help_button);
	    	  helpokbutton.setOnClickListener(new SmarttagHelpOkListener(this, helpDialog));	    	  
	    	  helpDialog.show();
		  return true;		
		      
		  case R.id.menu_bottom_pro:
	    	  final Dialog proDialog = new Dialog(this);
	    	  proDialog.setContentView(R.layout.pro_text);
	    	  proDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    	  proDialog.setTitle(R.string.pro_version);
	    	  proDialog.setCancelable(true);
	    	  Button prookbutton = (Button) proDialog.findViewById(R.id.ok_pro_button);
              // The pro dialog has two buttons: OK is given the dialog, and download gets only the
              // activity.
              prookbutton.setOnClickListener(new SmarttagProOkListener(this, proDialog));
              Button prodownloadbutton = (Button) proDialog.findViewById(R.id.download_button); 
              prodownloadbutton.setOnClickListener(new SmarttagProDownloadListener(this));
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
     // Runs on every pause so that dispatch is off whenever the activity is not in the foreground;
     // the null check covers devices with no NFC adapter.
     if (nfcAdapter != null)                                           // Write to Sony smarttag device
       nfcAdapter.disableForegroundDispatch(this);                     // Write to Sony smarttag device
  }

   @Override
   public void onResume() {
	   super.onResume();
	   
	   // open is called again on every resume, after onStart has already opened the adapter.
	   dbAdapter.open();
	   if (nfcAdapter != null)                                         // Write to Sony smarttag device 
	   nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists); // Write to Sony smarttag device    
   }

   @Override
   protected void onStart() {
		super.onStart();
	    // dbAdapter is normally set by onCreate; the null check only recreates it if it is
	    // missing.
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
