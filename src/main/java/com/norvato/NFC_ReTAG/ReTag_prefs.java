/*
 * Settings screen built from an XML preference resource, with click listeners on its preferences
 * and handlers for plugin and permission results. onCreate looks up preferences by key and gives
 * each one a PrefsClickListener with its own integer code, so the listener knows which action to
 * run. Results come back through onActivityResult (request codes 17, 18, 19) and
 * onRequestPermissionsResult (13, 15, 99), which can build dialogs, change a checkbox, re-open the
 * backup folder dialog or restart the app. The shared-preference change listener is registered
 * only between onResume and onPause, and it reacts to two keys. dbAdapter is created in onCreate
 * and closed in onDestroy.
 */
package com.norvato.NFC_ReTAG;

import app.listeners.DialogActionListener;
import app.listeners.PrefsClickListener;
import app.listeners.ViewClickListener;
import app.listeners.ActionClickListener;
import app.listeners.PreferenceClickAllower;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import permissions.PermissionHelper;


import java.io.File;
import java.util.ArrayList;

@SuppressLint("InlinedApi")
@SuppressWarnings("deprecation")
public class ReTag_prefs extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
	/**
	 * Default shared preferences, assigned in onCreate and read by applyReceiverSettings and the
	 * permission handler.
	 */
	public SharedPreferences prefs;
	/**
	 * Filled by findPreference in onCreate; a key missing from the XML leaves its field null, and
	 * setting that field's listener then throws.
	 */
	public Preference  importPref,  repairPref, exportPref, activityTagPref, calendarIdPref,
						timestampTextPref, specialReceiverPref, wifiTagPref, 
						btReceiverPref, powerPref, bootPref, writeAarPref, resetSettingsPref, 
						aggressiveModePref, updatePluginPref, pluginRequestPref, xposedTagLostPref, 
						batteryTagPref, autoBackupPref, unspecifiedReceiverPref;
	/**
	 * Of these flags, the shown code writes only receiverEnabled, unspecifiedReceiverEnabled and
	 * specialReceiverEnabled, all in applyReceiverSettings.
	 */
	public boolean specialReceiverEnabled, unspecifiedReceiverEnabled, receiverEnabled, wifiReceiverEnabled, batteryReceiverEnabled, xposedTagLostEnabled;
	/**
	 * pluginRequestCheckPref is the same preference as pluginRequestPref, cast so its checked
	 * state can be read; pluginInstalledPref is set from the result of request 17.
	 */
	public CheckBoxPreference pluginRequestCheckPref, pluginInstalledPref;
	public boolean unspecifiedState, timestampState, activityTagEnabled,  btReceiverEnabled, powerReceiverEnabled;
	public boolean bootReceiverEnabled, autoBackupState, aggressiveModeEnabled;
	/**
	 * Created in onCreate, used for a backup after permission request 13 is granted, and closed in
	 * onDestroy.
	 */
	public TAGDBAdapter dbAdapter;
	public AlertDialog itemsDialog;
	/**
	 * Built when result 19 arrives; kept in a field so onDestroy can dismiss it.
	 */
	public Dialog timestampDialog;

	public ReTag_prefs() {
		super();
	}
	
	/**
	 * On API 23 and higher this needs WRITE_EXTERNAL_STORAGE at runtime. If it is missing, a toast
	 * is shown and the permission is requested with code 15, and a grant calls this method again
	 * through onRequestPermissionsResult. Otherwise the entries of the backup folder become the
	 * items of a chooser dialog. DialogActionListener code 5 gets the same array, so a chosen
	 * index maps to a folder name.
	 */
	public final void showBackupFolderDialog(){
		
		
		if (Build.VERSION.SDK_INT >= 23) {
			//Check permission	
			if (PermissionHelper.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){	
	    		//no permission
	    			Toast.makeText(getBaseContext(), R.string.pref_toast_backup_permission, Toast.LENGTH_LONG).show();
	    			PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 15);
	    	}
			else{
	    
		final File sdDir = Environment.getExternalStorageDirectory();
		final File backup_folder = new File(sdDir.getPath() + "/NFC ReTAG/" + NFC_ReTAG.packageName + "/");
		// File.list returns null when the folder is missing or is not a directory, and that null
		// is passed to the dialog and the listener as it is.
		final String[] filelist = backup_folder.list();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.dialog_title_select_folder);

    	builder.setItems(filelist, new DialogActionListener(5, this, filelist));
    	itemsDialog = builder.create();
		
    	itemsDialog.show();
		}	
		}else{
			
			// Below API 23 storage permission is granted at install, so the dialog is built
			// without a check.
			final File sdDir = Environment.getExternalStorageDirectory();
			final File backup_folder = new File(sdDir.getPath() + "/NFC ReTAG/" + NFC_ReTAG.packageName + "/");
			final String[] filelist = backup_folder.list();
	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setTitle(R.string.dialog_title_select_folder);
	
	    	builder.setItems(filelist, new DialogActionListener(5, this, filelist));
	    	itemsDialog = builder.create();
			
	    	itemsDialog.show();
		}
	}
	
	/**
	 * The component is enabled only when receiver_unspecified is false and receiver_special_ReTag
	 * is true. Worked cases: unspecified true gives receiverEnabled false; unspecified false and
	 * special true gives true; both false gives false through the extra check. Both keys default
	 * to true, so with nothing stored the component is disabled.
	 */
	public final void applyReceiverSettings(){

		unspecifiedReceiverEnabled = prefs.getBoolean("receiver_unspecified", true);
		specialReceiverEnabled = prefs.getBoolean("receiver_special_ReTag", true);
		receiverEnabled = !prefs.getBoolean("receiver_unspecified", true);
	
		if (!unspecifiedReceiverEnabled && !specialReceiverEnabled){
			receiverEnabled  = false;
		}
		// DONT_KILL_APP changes the component state without stopping the running process; the
		// package manager keeps the setting across restarts.
		getPackageManager().setComponentEnabledSetting(new ComponentName(getPackageName(), "com.norvato.NFC_ReTag_dispatch_AAR_helper"), receiverEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);	
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The preference hierarchy must exist before the findPreference calls below.
		addPreferencesFromResource(R.xml.retag_prefs);
		dbAdapter = new TAGDBAdapter(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		PreferenceCategory cat1 = (PreferenceCategory) findPreference("PrefCat1");
		// Appends the app's versionName in parentheses to the first category's title; if the
		// lookup fails, the title stays as it is.
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			cat1.setTitle(getString(R.string.prefs_title) + " (" + version + ")");	
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		repairPref		= findPreference("RepairPref");
		importPref		= findPreference("ImportPref");
		exportPref		= findPreference("ExportPref");
		writeAarPref	= findPreference("writeAAR");
		specialReceiverPref = findPreference("receiver_special_ReTag");
		activityTagPref = findPreference("receiver_activityTag");
		wifiTagPref		= findPreference("receiver_wifiTag");
		btReceiverPref		= findPreference("receiver_bt");
		powerPref = findPreference("receiver_power");
		xposedTagLostPref = findPreference("retag_support_xposed_tag_lost");
		bootPref = findPreference("receiver_boot");
		resetSettingsPref = findPreference("reset_settings_button_pref");
		aggressiveModePref = findPreference("aggressive_mode");
		batteryTagPref = findPreference("receiver_battery_tag");
		autoBackupPref = findPreference("disable_autobackup_pref");
		unspecifiedReceiverPref = findPreference("receiver_unspecified");
		
		calendarIdPref	= findPreference("Cal_ID_Pref");
		timestampTextPref = findPreference("timestamp_txt_Pref");

		updatePluginPref = findPreference("update_plugin_pref");
		// The result is not kept.
		findPreference("request_plugin_root_pref");
		pluginRequestPref = findPreference("show_pluginrequest");
		// Cast to CheckBoxPreference; a different preference type in the XML would throw
		// ClassCastException here.
		pluginRequestCheckPref = (CheckBoxPreference)findPreference("show_pluginrequest");
		pluginInstalledPref = (CheckBoxPreference)findPreference("plugin_installed");
		CheckBoxPreference pluginHasSecSettingCheckPref = (CheckBoxPreference)findPreference("plugin_hasSecSetting");
		
    	final PreferenceScreen langPref = (PreferenceScreen) findPreference("language_prefs_screen");
      	
      	// The language screen stays visible but is disabled on API 21 and higher.
      	if (Build.VERSION.SDK_INT  > 20){
    		langPref.setEnabled(false);
    	}
    
      	//enable up entry on home icon
    	getActionBar().setDisplayHomeAsUpEnabled(true);    		
	
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		
		//import preference Clickhandler
		importPref.setOnPreferenceClickListener(new PrefsClickListener(this, 10));
		
		//export preference Clickhandler	
		exportPref.setOnPreferenceClickListener(new PrefsClickListener(this, 12));
	
		//Calendar Preference Clickhandler
		calendarIdPref.setOnPreferenceClickListener(new PrefsClickListener(this, 13));
		
		//Timestamp Text Preference Clickhandler
		timestampTextPref.setOnPreferenceClickListener(new PrefsClickListener(this, 14));
		
		updatePluginPref.setOnPreferenceClickListener(new PrefsClickListener(this, 15));
		
		resetSettingsPref.setOnPreferenceClickListener(new PrefsClickListener(this, 16));
		
		//Plugin show request Preference Clickhandler
		
		pluginRequestPref.setOnPreferenceClickListener(new PreferenceClickAllower());
		
		//repair Preference Clickhandler
		repairPref.setOnPreferenceClickListener(new PrefsClickListener(this, 17));
		
		//write AAR Preference Clickhandler
		writeAarPref.setOnPreferenceClickListener(new PrefsClickListener(this, 18));
		
		// specialReceiver preference Clickhandler
		specialReceiverPref.setOnPreferenceClickListener(new PrefsClickListener(this, 0));
		
		// wifiReceiver preference Clickhandler
		wifiTagPref.setOnPreferenceClickListener(new PrefsClickListener(this, 1));
		
		// btReceiver preference Clickhandler
		btReceiverPref.setOnPreferenceClickListener(new PrefsClickListener(this, 2));
		
		// batteryTagReceiver preference Clickhandler
		batteryTagPref.setOnPreferenceClickListener(new PrefsClickListener(this, 3));
		
		// Auto backup preference Clickhandler
		autoBackupPref.setOnPreferenceClickListener(new PrefsClickListener(this, 4));
		
		// powerReceiver preference Clickhandler
		powerPref.setOnPreferenceClickListener(new PrefsClickListener(this, 5));
		
		// bootReceiver preference Clickhandler
		bootPref.setOnPreferenceClickListener(new PrefsClickListener(this, 6));
				
		// activityTagReceiver preference Clickhandler
		activityTagPref.setOnPreferenceClickListener(new PrefsClickListener(this, 7));
		
		// xPosedTag preference Clickhandler
		xposedTagLostPref.setOnPreferenceClickListener(new PrefsClickListener(this, 8));

		// unspecified receiver preference Clickhandler
		unspecifiedReceiverPref.setOnPreferenceClickListener(new PrefsClickListener(this, 9));
		
		// aggressive mode preference Clickhandler
		aggressiveModePref.setOnPreferenceClickListener(new PrefsClickListener(this, 11));
		
	}

	@Override
	public final void onResume(){
		super.onResume();
		//Set up a listener whenever a key changes             
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this); 
	}

	@Override
	public final void onPause() { 
		
		super.onPause(); 
		//unregister the listener whenever a key changes             
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);         
	}
	

	
	
	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		try {
			// Any configuration change forces portrait again; any exception from the request is
			// ignored.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch (Exception e) {
		}
    }
	
	
	
	
	//handle preference changes in here
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) { 
    	Log.e(getString(R.string.DEBUG_TAG), "Preference change");
    	
    	// Sends the new checkbox state to ConnectPlugin as PARAMETER "1" when checked and "0" when
    	// not, along with ACTIVITY 1 and MODUS 4.
    	if ("show_pluginrequest".equals(key)){
    		Log.e(getString(R.string.DEBUG_TAG), "Preference change show_pluginrequest");

    		boolean checked = pluginRequestCheckPref.isChecked();
    		Intent dialogIntent = new Intent(getBaseContext(), ConnectPlugin.class);        		
    		dialogIntent.putExtra("ACTIVITY", 1);
    		dialogIntent.putExtra("MODUS", 4);
    		dialogIntent.putExtra("PARAMETER", (!checked ?  "0" : "1"));  
    		try {
    			startActivity(dialogIntent);
    		}	catch (Exception e) {								
    			e.printStackTrace();
    		}   	
    	}else
    	if ("language_setting".equals(key)){

    		try {
    			// A null launch intent would throw inside this try, and the exception is only
    			// printed.
    			Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
    			// FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK;
    			// the existing task is cleared so every activity is created again.
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);	//restart in a fresh task
    			startActivity(intent);
    		} catch (Exception  e) {
    			e.printStackTrace();
    		}
    	}
    	}
		
		
		// DIALOG FROM RESULTS:
		@Override
		@SuppressWarnings("unchecked")
		public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		        super.onActivityResult(requestCode, resultCode, data);
		        
		    	
		    	// Handled before the RESULT_OK check because this request uses its own result
		    	// codes: 10 unchecks plugin_installed, 11 or 12 checks it, and any other code
		    	// leaves it unchanged.
		    	if (requestCode == 17){		    		
		    		Log.v("safa", "Result from check: " + resultCode);	//debug
		    		if (resultCode == 10){
		    			pluginInstalledPref.setChecked(false);
		    		}else if ((resultCode == 11) ||  (resultCode == 12)){
		    			pluginInstalledPref.setChecked(true);
		    		}
		    		
		    		return;
		    	}
		    	
				// All other requests are ignored unless they end with RESULT_OK.
				if (resultCode != RESULT_OK){
					return;

				} 
			
				// Calendar choice: the names and ids arrive as two parallel lists.
				// DialogActionListener code 6 receives calIds, so the item at index i stands for
				// calIds.get(i).
				if (requestCode == 18){
					Log.e("safa", "plugin onresult (timestamp pref) received"); 	//DEBUG
					if (data == null) {
						return;						
					}
					
				
					try {
						// If either extra is missing, the null list throws at toArray, the catch
						// below prints it, and no dialog is shown.
						ArrayList<String> calDisplayNames = (ArrayList<String>) data.getSerializableExtra("Cal_name");
						ArrayList<String> calIds = (ArrayList<String>) data.getSerializableExtra("Cal_id");
						
						String mCalAuthority = data.getStringExtra("Cal_id_pref");
							
						CharSequence[] calItems = calDisplayNames.toArray(new CharSequence[calDisplayNames.size()]);
						
						
		    			final AlertDialog.Builder dlg =  new AlertDialog.Builder(this);
		      			
		      			// The title ends with the authority string followed by a closing
		      			// parenthesis.
		      			dlg.setTitle(getString(R.string.prefs_calendar_pref_choose_cal) + " " + mCalAuthority + "):"); 
		    		
		      			dlg.setItems(calItems, new DialogActionListener(6, this, calIds));

		      			final AlertDialog calDialog = dlg.create();
		      			calDialog.show();
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}  else if (requestCode == 19){
					Log.e("safa", "plugin onresult (timestamp txt) received"); 	//DEBUG
					if (data == null) {
						Log.v("safa", "ERROR: data intent empty");
						return;						
					}
					
					// Timestamp text: the editor opens prefilled with the current text; Cancel
					// uses ViewClickListener code 0 and OK uses ActionClickListener, which
					// receives the EditText.
					String timestamp_txt = data.getStringExtra("timestamp_txt");

					timestampDialog = new Dialog(this);
					timestampDialog.setContentView(R.layout.timestamptext_input);
					
					// Set after setContentView so the dialog spans the full width.
					timestampDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 	
					timestampDialog.setCancelable(true);
					
					final EditText text = (EditText) timestampDialog.findViewById(R.id.timestamp_txt_input);
					timestampDialog.setTitle(getString(R.string.prefs_timestamp_pref_saveas));					
					text.setText(timestamp_txt);
					text.setHint(R.string.prefs_timestamp_pref_placeholder);
					
					Button cancel = (Button) timestampDialog.findViewById(R.id.btn_ts_cancel);
			        cancel.setOnClickListener(new ViewClickListener(0, this));
			        
					Button ok = (Button) timestampDialog.findViewById(R.id.btn_ts_ok);
			        ok.setOnClickListener(new ActionClickListener(this, text, 0));			      
					timestampDialog.show();					
				}
		}

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    	// An interrupted request can return empty arrays, and those are ignored. After that, only
    	// the first permission and result are checked.
    	if (grantResults.length == 0 || permissions.length == 0) {
    		return;
    	}
    	Log.e("NFC ReTag Prefs", "permission:" + permissions[0] + " " + grantResults[0]);
    	 if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	    	 Log.e("NFC ReTag Prefs", "permission result: OK");
	    	// Grant for 13 starts a database backup, and grant for 15 re-opens the backup folder
	    	// dialog.
	    	if (requestCode == 13){
	    		dbAdapter.backupDatabase(0);	    		
	    	}else if (requestCode == 15){
	    		showBackupFolderDialog();  		
	    	}
	    	
    	 }else{
    		 // Denial for 99 turns auto backup off and relaunches NFC_ReTAG; denials for other
    		 // codes are only logged.
    		 if (requestCode == 99){
 				//disable autobackup after denied write permission
 				SharedPreferences.Editor disableAutoBackup = prefs.edit();
 				disableAutoBackup.putBoolean("disable_autobackup_pref", true);
 				// commit writes the value at once, before the relaunch below.
 				disableAutoBackup.commit();
 				
 				//Restart ReTag to apply changes
 				Intent intentRetag = new Intent(this, NFC_ReTAG.class);
 				intentRetag.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);				
 				startActivity(intentRetag);
 			}
    		Log.e("NFC ReTag Prefs", "permission result: AAARGH");
    	 }
    }
	
	   @Override
	   public final boolean onMenuItemSelected(int featureId, MenuItem item)
	    {   
	        switch (item.getItemId()) {
	        // Respond to the action bar's Up/Home button
	            case android.R.id.home:
	                // The action bar Up button closes this screen.
	                finish();
	                return true;                   
	                
	        }
	        return super.onMenuItemSelected(featureId, item);
	    }

	@Override
	public final void onStart() {
		super.onStart();
	}

@Override
    public final void onDestroy() { 
    	super.onDestroy();
    	dbAdapter.closeDatabase();
    	// Dismissed here so its window does not outlive the activity.
    	if (timestampDialog != null){
    		timestampDialog.dismiss();		
    	}
    }

}
