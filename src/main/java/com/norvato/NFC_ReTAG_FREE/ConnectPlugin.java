package com.norvato.NFC_ReTAG_FREE;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

/**
 * Pass-through screen that checks for the Expert plugin package, records in prefs whether it is
 * installed and whether it holds the secure settings permission, then forwards ACTIVITY, PARAMETER
 * and MODUS to the plugin or shows a dialog. Modus 0 only reports status, 1 to 4 start the plugin,
 * and 66 is used here only to pick the update dialog.
 */
public class ConnectPlugin extends FragmentActivity {

	// Variables
	private static String TAG = "NFC ReTag: Connect Plugin";
	private int activityId, modus;
	private String parameter, activityOrder[];
	private Context context;
	private SharedPreferences prefs;
	private boolean showPluginRequest, pluginInstalled, hasSecSetting;
	AlertDialog dialog;

	// Builds the plugin info dialog to download or update the plugin
	private void showPluginDialog(int modus, int ac) {

		// Alert dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		//Theme
		if (Build.VERSION.SDK_INT > 10) 
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

		// Not cancelable
		builder.setCancelable(false);

		// download plugin
		String okButton = this.getString(R.string.download_plugin);	

		// Title
		String title_plugin = this.getString(R.string.title_AA_plugin);	
		builder.setTitle("NFC ReTag: " + title_plugin);

		//Set message
		builder.setMessage(this.getString(R.string.message_expert_plugin) );

		//Info message for activities
		if(modus == 1) {
			// ac indexes the activity_order array, so an id outside it throws; both callers catch
			// that and finish.
			String message = this.getString(R.string.message_expert_plugin) + "\n\nRequest: "
					+ activityOrder[ac] ;
			builder.setMessage(message);
		} else if (modus == 2 ) {
			String message = this.getString(R.string.message_expert_plugin) + "\n\nRequest: "
					+ activityOrder[ac] ;
			builder.setMessage(message);
		} else if(modus == 66) {
			// Modus 66 replaces the message and turns the download button into an update button.
			String message = "Old plugin version. Please update the Expert plugin!";
			builder.setMessage(message);
			okButton = this.getString(R.string.update_plugin);	
		}

		//set buttons
		builder.setPositiveButton(okButton, new PluginDialogOkListener(this) );
		builder.setNegativeButton(R.string.cancel, new PluginDialogCancelListener(this) );
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * The plugin has to answer this action string. This activity finishes even when no activity
	 * resolves the intent, because it only relays the request.
	 */
	private void startPlugin(int activity, String parameter, int modus) {
		final Intent intent = new Intent("com.norvato.NFC_ReTAG.START_SEC_PLUG_IN");
		intent.putExtra("ACTIVITY", activity);
		intent.putExtra("PARAMETER", parameter);
		intent.putExtra("MODUS", modus);

		// Start the plugin activity
		try {
			startActivity(intent); 
		} catch ( Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Plugin intent error");
		}

		finish();
	} 

	/**
	 * On success this activity stays open until onActivityResult forwards the plugin's answer and
	 * finishes. It finishes here only when the start fails.
	 */
	private void startPluginForResult(int activity, String parameter, int modus, int request) {
		final Intent intent = new Intent("com.norvato.NFC_ReTAG.START_SEC_PLUG_IN");
		intent.putExtra("ACTIVITY", activity);
		intent.putExtra("PARAMETER", parameter);
		intent.putExtra("MODUS", modus);

		// Start the plugin activity
		try {
			startActivityForResult(intent, request); 
		} catch ( Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Plugin intent error");
			finish();
		}
	} 

	private void handleIntent() {

		//Get the intent
		Intent intent = this.getIntent();

		// Check if there is a valid intent with extras to start the plugin
		if(intent != null) {
			Bundle extras  = intent.getExtras();
			if(extras != null) {
				//get the info
				activityId = extras.getInt("ACTIVITY");
				// Missing keys read as 0 for the ints and null for PARAMETER.
				parameter 	= extras.getString("PARAMETER");
				modus 	= extras.getInt("MODUS");
			} else {
				// finish() only schedules closing, so the rest of this method still runs with the
				// defaults set in onCreate.
				finish();
				Log.v(TAG , "Intent extra error");
			}
		} else {
			finish();
			Log.v(TAG , "Intent error");
		}

		Log.v(TAG , "Modus: " + modus + " Activity: " + activityId + "  Parameter: " + parameter);

		//check for plugin
		int pluginVersion = getPluginVersion();
		// One editor is shared by all branches. Each branch commits only when the stored flag
		// differs, so a repeat launch writes nothing.
		SharedPreferences.Editor editor = prefs.edit();

		// -11 is the not-installed value from getPluginVersion.
		if(pluginVersion == -11) {

			//logging
			Log.e(TAG, "NFC ReTag Expert PlugIn NOT installed!");

			//set value in prefs if not already false
			pluginInstalled = prefs.getBoolean("plugin_installed", false);
			if(pluginInstalled) {
				editor.putBoolean("plugin_installed", false);
				editor.commit();
			}

			//check if we need to show a toast
			if(modus == 0 || modus == 3) {
				// Modus 0 and 3 report by toast. Result code 10 tells the caller the plugin is
				// missing.
				Toast.makeText(this, R.string.plug_in_not_installed, Toast.LENGTH_LONG).show();
				//finish
				setResult(10);
				finish();
			} else {
				//check if we need to show the note about installing the plugin
				if(showPluginRequest) {
					
					//show dialog
					Log.e(TAG, "show plugin request: " + showPluginRequest);
					// The catch also covers an activityId outside activity_order, so the screen
					// never stays open without a dialog.
					try {
						showPluginDialog(modus, activityId);
					} catch (Exception e) {
						e.printStackTrace();
						finish();
					}
					
				} else {
					Log.e(TAG, "don´t show plugin, finish!");
					finish();
				}
			}

		} else {

			Log.v(TAG , "NFC ReTag Expert PlugIn is installed! (Version "+ pluginVersion + ") Modus: " + modus);

			//set value in prefs if not already true
			pluginInstalled = prefs.getBoolean("plugin_installed", false);
			if(!pluginInstalled) {
				editor.putBoolean("plugin_installed", true);
				editor.commit();
			}

			//modus 0 or modus 2 check for the secure settings permission afterwards
			if(modus == 2 || modus == 0) {
				//Check for the secure settings permission
				if (checkSecSettingsPermission() ){

					//logging
					Log.v(TAG , "NFC ReTag Expert PlugIn is installed and SecSettings available!");

					//set value in prefs if not already true
					hasSecSetting = prefs.getBoolean("plugin_hasSecSetting", false);
					if(!hasSecSetting) {
						editor.putBoolean("plugin_hasSecSetting", true);
						editor.commit();
					}

					//show the result
					if(modus == 0) {
						Toast.makeText(this, R.string.plug_in_installed_root_available, Toast.LENGTH_LONG).show();
						// Result codes for a modus 0 status check: 12 means installed with
						// permission, 11 means installed without it.
						setResult(12);
					}
				} else {
					//logging
					Log.v(TAG , this.getString(R.string.nfc_retag_expert_plugin_is_installed_but_secsettings_not_available) );

					//set value in prefs if not already false
					hasSecSetting = prefs.getBoolean("plugin_hasSecSetting", false);
					if(hasSecSetting) {
						editor.putBoolean("plugin_hasSecSetting", false);
						editor.commit();
					}

					if(modus == 0) {
						Toast.makeText(this, R.string.plug_in_installed_no_root_permission_granted_so_far_, Toast.LENGTH_LONG).show();
						setResult(11);
					}
				}
			} 

			//modus 1 - 4 start plugin
			if((modus == 1 || modus == 2 || modus == 3 || modus == 4) ) {
				
				// Modus 4 with activities 2, 4 or 6 expects a result back and needs plugin version
				// code 4 or higher. Older versions get the update dialog. Request codes 18, 19 and
				// 20 must match the checks in onActivityResult.
				if(modus == 4 && (activityId == 2 || activityId == 4 || activityId == 6) ) {
					//check the plugin version
					Log.e(TAG, "Plugin version: " + pluginVersion);
					
					if(pluginVersion == -11 || pluginVersion >= 4) {
						switch (activityId) {
						case 2:
							startPluginForResult(activityId, parameter, modus, 18);
							break;
						case 4:
							startPluginForResult(activityId, parameter, modus, 19);
							break;
						case 6:
							startPluginForResult(activityId, parameter, modus, 20);
							break;
						default:
							break;
						}
					} else {
						//show dialog to update the plugin
						try {
							showPluginDialog(66, activityId);
						} catch (Exception e) {
							e.printStackTrace();
							finish();
						}
					}
				} else {
					// All other modus 1 to 4 requests are sent without waiting for a result.
					// startPlugin finishes this activity.
					startPlugin(activityId, parameter, modus);
				}

			} else {
				//finish if modus not known
				finish();
			}
		}
	}

	//Checks the secure settings permission
	private Boolean checkSecSettingsPermission() {
		// The permission is checked for the plugin's package, not for this app.
		PackageManager pm = context.getPackageManager();

		//get permission
		int hasPerm = pm.checkPermission(
				android.Manifest.permission.WRITE_SECURE_SETTINGS,
				"com.norvato.NFC_ReTag_Expert_Plugin");

		//true or false
		Boolean permissionGranted = false;

		//logging
		if (hasPerm == PackageManager.PERMISSION_GRANTED) {
			Log.v(TAG, " Permission WRITE_SECURE_SETTINGS granted");
			permissionGranted = true;
		} else {
			Log.v(TAG, " Permission WRITE_SECURE_SETTINGS denied");
			permissionGranted = false;
		} 

		return permissionGranted;
	}

	//returns the version code of the plugin, -11 if it is not installed
	private int getPluginVersion() {
		// A NameNotFoundException leaves the default -11 in place.
		PackageManager pm = getPackageManager();

		//default for not found
		int versionCode = -11;

		try {
			//get version
			versionCode = pm.getPackageInfo("com.norvato.NFC_ReTag_Expert_Plugin", 0).versionCode;
			
			//default for not found
			if(versionCode == -11) {
				versionCode = -11;
			} 
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	//on result
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		//pass the plugin result on
		if (resultCode == RESULT_OK && requestCode == 18) {
			// Only RESULT_OK answers to the three known request codes are passed on with their
			// intent. Any other outcome leaves the result unset, so the caller sees
			// RESULT_CANCELED. The activity finishes in every case.
			setResult(RESULT_OK, intent);
			Log.v("safa", "timestamp pref step 1 on result");
		} else if (resultCode == RESULT_OK  && requestCode == 19)  {
			setResult(RESULT_OK, intent);
			Log.v("safa", "timestamp txt step 1 on result");
		} else if (resultCode == RESULT_OK  && requestCode == 20)  {
			setResult(RESULT_OK, intent);
			Log.v("safa", "calendar txt step 1 on result");
		}
		super.onActivityResult(requestCode, resultCode, intent);

		//finish this
		finish();

	}

	//On create
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//prefs
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		//should we show the plugin request or not
		showPluginRequest = prefs.getBoolean("show_pluginrequest", true);

		//get the context
		context = getBaseContext();

		//variables
		activityId = 0;
		// Defaults that handleIntent keeps when the intent has no extras.
		parameter = "";
		modus = -1;
		// This must be loaded before handleIntent, because showPluginDialog reads it. prefs and
		// context are needed there too.
		activityOrder = this.getResources().getStringArray(R.array.activity_order);

		//handle the intent
		handleIntent();
	}

	//onDestroy
	@Override
	protected void onDestroy() {
		super.onDestroy();

		//logging
		Log.v(TAG , "ondestroy");

		//dismiss
		if(dialog !=null) {
			// Dismissing an open dialog while the activity finishes avoids a leaked window.
			try {
				dialog.dismiss();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

	}

	//On pause
	@Override
	protected void onPause() {
		super.onPause();

		//logging
		Log.v(TAG , "onpause");

	}

	//On resume
	@Override
	protected void onResume() {
		super.onResume();

		//logging
		Log.v(TAG , "onresume");
	}

	//onStart
	@Override
	protected void onStart() {
		super.onStart();

	}

	//onStop
	@Override
	protected void onStop() {
		super.onStop();

		//logging
		Log.v(TAG , "onstop");

	}
}
