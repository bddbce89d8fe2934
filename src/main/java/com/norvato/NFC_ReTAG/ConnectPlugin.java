package com.norvato.NFC_ReTAG;

import app.listeners.PluginDialogListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

/**
 * Starts the NFC ReTag Expert plug-in or asks the user to install or update it.<p>
 * Extras of the start intent:<br>
 *    ACTIVITY = requested activity of the plug in<br>
 *    PARAMETER = parameter passed to the plug in<br>
 *    MODUS = 0 and 3 show a toast when the plug in is missing, 4 = tag modification<br>
 */
public class ConnectPlugin  extends FragmentActivity {
	/**
	 * Request codes for startActivityForResult; onActivityResult matches on them to decide whether
	 * to pass the plug-in's reply back to the caller.
	 */
	protected static final int CALL_PLUG_IN_TIMESTAMP_PREFERENCE = 18;
	protected static final int CALL_PLUG_IN_TIMESTAMP_TEXTFIELD = 19;
	protected static final int CALL_PLUG_IN_CALENDAR_TEXTFIELD = 20;

	public int activity, modus;
	public String parameter, language;
	public boolean showPluginRequest;
	public SharedPreferences prefs;
	public Context appContext;
	public AlertDialog dialog;

	public String [] requestNames;

	/** Show dialog with plug in request:
	 * @param modus 1 or 2 = plug in request for the given activity, 66 = plug in version is outdated
	 *   */
	public final void showRequestDialog(int modus, int activity){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setCancelable(false);
		String positive = getString(R.string.alert_ok);
		builder.setTitle("NFC ReTag: " + getString(R.string.btn_info));
		builder.setMessage(getString(R.string.alert_get_plugin));

		if (modus == 1){
			// requestNames is indexed by the activity code, so the code must be a valid index into
			// R.array.plugin_requests. If it is out of range, this throws and onCreate falls
			// through to finish().
			builder.setMessage(getString(R.string.alert_get_plugin) + "\n\nRequest: " +	requestNames[activity]);
		}else if (modus == 2){
			builder.setMessage(getString(R.string.alert_get_plugin) + "\n\nRequest: " +	requestNames[activity]);
		}else if (modus == 66){
			builder.setMessage("Old plugin version. Please update the Expert plugin!");
			positive = getString(R.string.alert_install);
		}
		
		
		// The listener is told which button was pressed: 0 for the positive button, 1 for the
		// negative.
		builder.setPositiveButton(positive , new PluginDialogListener(this, 0));
		builder.setNegativeButton(R.string.alert_cancel , new PluginDialogListener(this, 1));
		dialog = builder.create();
		dialog.show();
	}

	/** Start PlugIn Activity to get some feedback from it
	 * @param activity - activity code
	 * @param modus - modus passed to the plug in
	 * @param pluginActivityCode - request code to determine the result
	 * @param SID - value passed as PARAMETER */
	public final void startPluginActivity(int activity, int modus, int pluginActivityCode, String SID){
		// If no installed activity handles this action, startActivityForResult throws; the catch
		// then closes this activity without setting a result.
		Intent intent = new Intent("com.norvato.NFC_ReTAG.START_SEC_PLUG_IN");
		intent.putExtra("ACTIVITY", activity);
		intent.putExtra("PARAMETER", SID);
		intent.putExtra("MODUS", modus);
		intent.putExtra("LANGUAGE", language);	
		try{
			startActivityForResult(intent, pluginActivityCode);
		}catch(Exception e){
			e.printStackTrace(); Log.e("NFCReTag:Connect plugin", "Plugin intent error"); finish();
		}		
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		showPluginRequest = prefs.getBoolean("show_pluginrequest", true);
		appContext = getBaseContext();
    	// Defaults used when the start intent or its extras are missing. modus -1 matches none of
    	// the handled modes.
    	activity = 0; parameter = ""; modus = -1;
		requestNames	= getResources().getStringArray(R.array.plugin_requests);
		language = prefs.getString("language_setting", "auto");
		Intent startintent = getIntent();
		if (startintent != null){
			Bundle extras = startintent.getExtras();
			if (extras != null){
				// Anfrage zu welcher Aktivita ist angefragt worden?
				activity = extras.getInt("ACTIVITY");
				// Anfrage von welchem Parameter hat ausgeloest?
				parameter = extras.getString("PARAMETER"); 
				modus = extras.getInt("MODUS");	
			}else{
				// finish() only schedules the close, so the rest of onCreate still runs with the
				// default values.
				finish(); Log.v("NFCReTag:Connect plugin", "Intent extra error");
			}
		}else{
			finish(); Log.v("NFCReTag:Connect plugin", "Intent error");
		}
		Log.v("NFCReTag:Connect plugin","Modus: " + modus+ " Activity: " + activity + "  Parameter: " + parameter);
		// -11 marks the plug-in as not installed; it only stays if getPackageInfo throws
		// NameNotFoundException.
		int PIversion = -11;
		final PackageManager pm = getPackageManager();
		// Check whether the plug in is installed
		try{
			final PackageInfo info = pm.getPackageInfo("com.norvato.NFC_ReTag_Expert_Plugin", 0);
			PIversion = info.versionCode;
		}catch (NameNotFoundException e){/* no plugin installed*/}
		// save the plugin installed status
		Editor editPref = prefs.edit();
		if(PIversion == -11){
			// Plug in NOT installed
			Log.e("NFCReTag:Connect plugin", "NFC ReTag Expert PlugIn NOT installed!");
			
			// The stored flag is written only when it changes, so a normal launch does no
			// synchronous commit.
			if (prefs.getBoolean("plugin_installed", false) == true){
				editPref.putBoolean("plugin_installed", false);
				editPref.commit();			
			}
			// Modes 0 and 3 report a missing plug-in with a toast and result code 10. Other modes
			// may show the install dialog, depending on the show_pluginrequest preference.
			if (modus == 0 || modus == 3){
				// normales start - Activity wurde aufgerufen um plug in zu benuetzen
				Toast.makeText(this, R.string.notification_no_plugin_installed, Toast.LENGTH_LONG).show();
				setResult(10);
			}else{
				if (showPluginRequest == false){
					Log.e("NFCReTag:Connect plugin", "don't show plugin, finish!");
				}else{
					Log.e("NFCReTag:Connect plugin", "show plugin request: " + showPluginRequest);
					try{
						showRequestDialog(modus,activity);
						// Returning skips the finish() at the end, so the activity stays open
						// behind the dialog.
						return;
					}catch (Exception e){e.printStackTrace();}
				}	
			}
		}else{
			// Plug in is installed
			Log.v("NFCReTag:Connect plugin", "NFC ReTag Expert PlugIn is installed! (Version " + PIversion + ") Modus: " + modus);
			// save the plugin installed status
			if (prefs.getBoolean("plugin_installed", false) == false){
				editPref.putBoolean("plugin_installed", true);
				editPref.commit();			
			}	
			// ** Check secSetting
			if (modus == 2 || modus == 0){
				// Pruefe, ob PlugIn secure Setting Berechtigung hat
				boolean hasSecSetting = false;
				if(appContext.getPackageManager().checkPermission(
						"android.permission.WRITE_SECURE_SETTINGS" , "com.norvato.NFC_ReTag_Expert_Plugin")== PackageManager.PERMISSION_GRANTED)
				{
					Log.v("NFCReTag:Connect plugin", " Permission WRITE_SECURE_SETTINGS granted");									
					hasSecSetting = true;
				}else{
					Log.v("NFCReTag:Connect plugin", " Permission WRITE_SECURE_SETTINGS denied");
					hasSecSetting = false;
				}
				// User informieren, dass PlugIn installiert wurde. User hat secSetting angemacht
				if (hasSecSetting == true ) {
					Log.v("NFCReTag:Connect plugin", "NFC ReTag Expert PlugIn is installed and SecSettings available!");
					if (prefs.getBoolean("plugin_hasSecSetting", false) == false){
						editPref.putBoolean("plugin_hasSecSetting", true);
						editPref.commit();			
					}
					if (modus == 0){
						Toast.makeText(this, getString(R.string.notification_plugin_installed)+" " +
							"(v. " +PIversion +")", Toast.LENGTH_LONG).show();
						setResult(+12);
					}
				}else{
					Log.v("NFCReTag:Connect plugin", getString(R.string.alert_secsetting_denied));
					if (prefs.getBoolean("plugin_hasSecSetting", false) == true){
						editPref.putBoolean("plugin_hasSecSetting", false);
						editPref.commit();			
					}
					if (modus==0){
						Toast.makeText(this, getString(R.string.notification_secsetting_denied)+"" +
								" (v. " +PIversion +")", Toast.LENGTH_LONG).show();
						setResult(+11);
					}
				}
			}
			// Versions below 16 get the update dialog in every mode. This runs after the stored
			// flags and mode-0 results above have been updated.
			if(PIversion < 16 ){		
				Log.e("NFCReTag:Connect plugin", "Plugin version: " + PIversion);
				// plugin ist veraltet
				try{
					showRequestDialog(66,activity);
					return;
				}catch (Exception ex){ex.printStackTrace();}
			}else{
				// In mode 4, activities 2, 4 and 6 start the plug-in and wait in onActivityResult.
				// Activity 1 returns the start intent as RESULT_OK at once.
				if (modus == 4){
					switch (activity){
					case 1: setResult(Activity.RESULT_OK, startintent);
					break;
					case 2: startPluginActivity(activity, modus, CALL_PLUG_IN_TIMESTAMP_PREFERENCE, parameter); return;
					case 3: setResult(Activity.RESULT_OK, startintent); finish();
					// falls through to start the plug in
					case 4: startPluginActivity(activity, modus, CALL_PLUG_IN_TIMESTAMP_TEXTFIELD, parameter); return;
					case 5: setResult(Activity.RESULT_OK, startintent); finish();
					// falls through to start the plug in
					case 6: startPluginActivity(activity, modus, CALL_PLUG_IN_CALENDAR_TEXTFIELD, parameter); return;	
					default: return;
					}
				}else if (modus != 0){
					Intent returnIntent = new Intent("com.norvato.NFC_ReTAG.START_SEC_PLUG_IN");
					returnIntent.putExtra("ACTIVITY", activity);
					returnIntent.putExtra("PARAMETER", parameter);
					returnIntent.putExtra("MODUS", modus);
					returnIntent.putExtra("LANGUAGE", language);
					try{
						startActivity(returnIntent);
					}catch(Exception e){
						e.printStackTrace(); Log.e("NFCReTag:Connect plugin", "Plugin intent error");
					}
					finish();
					return;
				}
			}
		}
		finish();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent resIntent) {
		super.onActivityResult(requestCode, resultCode, resIntent);
        // The plug-in's reply intent is passed on only for RESULT_OK on one of the three request
        // codes. Any other outcome leaves any earlier result unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == CALL_PLUG_IN_TIMESTAMP_PREFERENCE){
			 setResult(Activity.RESULT_OK, resIntent);
			 Log.v("safa", "timestamp pref step 1 on result");
		}else if (resultCode == Activity.RESULT_OK && requestCode == CALL_PLUG_IN_TIMESTAMP_TEXTFIELD){
	    	 setResult(Activity.RESULT_OK, resIntent);
			 Log.v("safa", "timestamp txt step 1 on result");
		}else if (resultCode == Activity.RESULT_OK && requestCode == CALL_PLUG_IN_CALENDAR_TEXTFIELD){
	    	 setResult(Activity.RESULT_OK, resIntent);
			 Log.v("safa", "calendar txt step 1 on result");
		}
        finish();
     }
	
	@Override
	public final void onDestroy()	{
        super.onDestroy();
        Log.v("NFCReTag:Connect plugin", "ondestroy");
        try {
        	// Dismissing here stops a dialog that is still showing from outliving its activity
        	// window.
        	if (dialog != null){
        		dialog.dismiss();
        	}
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
	@Override
	public final void onPause(){
		super.onPause();
		Log.v("NFCReTag:Connect plugin", "onpause");
		
	}
	@Override
	public final void onResume(){
		super.onResume();
		Log.v("NFCReTag:Connect plugin", "onresume");
	}
	@Override
	public final void onStop(){ /* die auf onPause() folgende Methode */
		super.onStop();
		Log.v("NFCReTag:Connect plugin", "onstop");
	}

}
