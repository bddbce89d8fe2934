package com.norvato.NFC_ReTAG_FREE;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.util.Log;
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

/**
 * Screen that imports an activity tag as a new template. Tags arrive through foreground dispatch
 * in onNewIntent and are imported only after the user confirms.
 */
@TargetApi(14)
public class Import_ActivityTag extends FragmentActivity {

	/* Variables */
	private NfcAdapter nfcAdapter;
	/**
	 * FLAG_ACTIVITY_SINGLE_TOP delivers a scanned tag to onNewIntent of this instance instead of
	 * starting a new one.
	 */
	private PendingIntent pendingIntent;
	/**
	 * Both stay null. enableForegroundDispatch with null filters and null tech lists sends every
	 * discovered tag to this activity.
	 */
	private IntentFilter[] intentFilters;
	private String[][] techLists;

	//database
	private TAGDBAdapter dbAdapter;
	//package name
	static String packageName;
	//dialogs
	Dialog activityTagDialog, placeholdersDialog;
	AlertDialog alertDialog;

	//variables
	private String tagData, activity, parameter;

	static Boolean enablePlaceholders = false;

	// initialise activity 
	private void init() { } //END init


	/**
	 * Imports the activities of an activity tag as a new template
	 * @param intent the NFC intent with the NDEF messages
	 */
	public void importTag(Intent intent) {

		//get the tag data
		Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		// Only the first record of the first NDEF message is read, and its payload is decoded with
		// the platform default charset. A tag without NDEF messages leaves tagData null.
		tagData = null;
		if (rawMessages != null) {
			NdefMessage message = (NdefMessage) rawMessages[0];

			tagData = new String(message.getRecords()[0].getPayload());
		}

		//logging
		Log.v("safa" , "Received nfc retag activity tag: " + tagData);

		//Get the time stamp
		Time now = new Time();
		now.setToNow();

		//template name
		String templateName = "Imported template (" + now.format("%Y-%m%d-%H:%M") + ")";
		// "%m%d" runs month and day together as four digits.
		Log.v("safa" , templateName);

		if(tagData != null) {
			//Count the activities
			String[] actParaArray = tagData.split("°",-1);
			final int count = actParaArray.length;
			// An empty payload or one with no separator gives count 1 and is reported as a tag
			// with no activities.
			if(count > 1) {
				Log.v("safa" , "Count: " + count);

				//create the template
				long idTemplate = dbAdapter.insertTemplate(templateName);

				//check for template created
				if(idTemplate > 0) {

					//enter the data, an unpaired last entry is skipped
					for (int i = 0, m = 1; i + 1 < count; i = i + 2, m++) {
						// Example: with count 5, the pairs are (0,1) and (2,3), m reaches 2, and
						// entry 4 is skipped.
						activity = actParaArray[i];
						parameter = actParaArray[i + 1];

						//add the activity to the template
						dbAdapter.insertTemplateActivity(idTemplate, activity, parameter, parameter);
						//logging
						Log.v("safa" , "Counter: " + m);
						Log.v("safa" , "activity: " + activity);
						Log.v("safa" , "parameter: " + parameter);

					} //End count loop

					//update the parameters names
					dbAdapter.updateTemplateParameterNames();
					//Toast
					Toast.makeText(getBaseContext(), R.string.import_done  , Toast.LENGTH_LONG).show();
				} else {
					// An id of 0 or less counts as failure, and no activities are inserted.
					Toast.makeText(getBaseContext(), R.string.nfc_retag_error_while_creating_template , Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getBaseContext(), R.string.nfc_retag_sorry_no_activity_saved_on_tag , Toast.LENGTH_LONG).show();
			}
		}

	}

	/**Open an activity**/
	public void openActivity(String activity) {

		//check for pro version
		if(packageName.equals("com.norvato.NFC_ReTAG_PRO")) {
			//save activity
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
			// The pro package stores the target name for later and goes through LChecker_norvato
			// first. The lite branch silently ignores unknown names.
			editor.putString("start_activity", activity);
			editor.commit();
			//start the pro
			startActivity(new Intent(getBaseContext(), LChecker_norvato.class ));

		} else { //lite version
			if(activity.equals("ShowDB.class")) {
				startActivity(new Intent(getBaseContext(), ShowDB.class ));
			} else if(activity.equals("ShowTemplate.class")) {
				startActivity(new Intent(getBaseContext(), ShowTemplate.class ));
			} else if(activity.equals("ReTag_prefs.class")) {
				startActivity(new Intent(getBaseContext(), ReTag_prefs.class ));
			} else if(activity.equals("Write_tag.class")) {
				startActivity(new Intent(getBaseContext(), Write_tag.class ));
			}
		}
	}

	/**Fixed orientation**/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Portrait is requested again on every configuration change.
		super.onConfigurationChanged(newConfig);
		//Fix the orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**onCreate**/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_activitytag);

		//package name
		packageName = this.getPackageName();

		//nfc adapter
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);

		//database
		dbAdapter = new TAGDBAdapter(this);
		// The adapter is opened here and again in onStart and onResume, and closed only in
		// onDestroy.
		dbAdapter.open();

		//nfc retag main
		new NFC_ReTAG();


		//For HOME button
		if (Build.VERSION.SDK_INT > 11) {
			// getActionBar exists from API 11. setHomeButtonEnabled below needs API 14.
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		//For HOME button
		if (Build.VERSION.SDK_INT >= 14) {
			getActionBar().setHomeButtonEnabled(true); 
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		//PendingIntent will allow the current Activity to have priority when receiving NDEF discoveries.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);


		//Initialise
		init();

	}//END onCreate

	/**Creates the menu button**/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_button_menu, menu);
		return true;
	}	

	/**onDestroy**/
	@Override
	protected void onDestroy() {
		super.onDestroy();

		//Close database
		dbAdapter.close();

		//Close menu dialog
		if(activityTagDialog != null) {
			// These dialogs are dismissed so they do not outlive the activity's window.
			activityTagDialog.dismiss();
		}

		//Close menu dialog
		if(alertDialog != null) {
			alertDialog.dismiss();
		}
		if(placeholdersDialog != null) {
			placeholdersDialog.dismiss();
		}

	}

	/**Handles the menu items**/
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			//UP button
			Intent upIntent = new Intent(this, NFC_ReTAG.class);
			// CLEAR_TOP returns to an existing NFC_ReTAG instance and removes the activities above
			// it.
			upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(upIntent);
			break;
		case R.id.menu_write_info:
			//About Activity-Aware Dialog
			activityTagDialog = new Dialog(this);
			activityTagDialog.setContentView(R.layout.activitytag_text);
			//Set dialog parameter
			activityTagDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			activityTagDialog.setTitle(R.string.why_writing_tags);
			activityTagDialog.setCancelable(true);
			Button okButton = (Button) activityTagDialog.findViewById(R.id.ok_activitytag_button);
			// and hide notify checkbox  
			CheckBox cb = (CheckBox) activityTagDialog.findViewById(R.id.cb_activitytag_txt);
			// The notify checkbox from the shared layout is hidden on this screen.
			cb.setVisibility(View.GONE);
			okButton.setOnClickListener(new WriteInfoOkListener2(this) );
			activityTagDialog.show();
			break;
		case R.id.menu_plugin_info:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.message_expert_plugin)
			.setTitle(R.string.title_AA_plugin).setCancelable(true)
			.setPositiveButton(R.string.download_plugin, new PluginDownloadListener3(this)	)
			.setNegativeButton(R.string.cancel ,new PluginInfoCancelListener(this) );
			alertDialog = builder.create();
			alertDialog.show();
			break;
		case R.id.menu_para_placeholders:
			placeholdersDialog = new Dialog(this);
			placeholdersDialog.setContentView(R.layout.textbox_text);
			//Set dialog parameter
			placeholdersDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			placeholdersDialog.setTitle(R.string.menu_para_placeholders );
			placeholdersDialog.setCancelable(true);
			TextView pHolderDialogTxt = (TextView) placeholdersDialog.findViewById(R.id.textbox_text1);
			pHolderDialogTxt.setText(R.string.placeholder_hint_txt);
			//ok button
			Button pHolderDialogButton = (Button) placeholdersDialog.findViewById(R.id.ok_textbox_button);
			pHolderDialogButton.setOnClickListener(new PlaceholdersOkListener2(this));
			//show the dialog
			placeholdersDialog.show();
			break;
		case R.id.menu_bottom_prefs:
			//open preferences
			openActivity("ReTag_prefs.class");
			break;	
		case R.id.menu_bottom_pro:
			//Pro version dialog
			Dialog proDialog = new Dialog(this);
			proDialog.setContentView(R.layout.pro_text);
			//Set dialog parameter
			proDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			proDialog.setTitle(R.string.pro_version);
			proDialog.setCancelable(true);
			Button okProButton = (Button) proDialog.findViewById(R.id.ok_pro_button);
			okProButton.setOnClickListener(new ProOkListener3(this , proDialog) );
			Button downloadProButton = (Button) proDialog.findViewById(R.id.download_button);
			downloadProButton.setOnClickListener(new ProDownloadListener3(this) );
			proDialog.show();
			break;
		case R.id.menu_bottom_help:
			Dialog helpDialog = new Dialog(this);
			helpDialog.setContentView(R.layout.help_text);
			//Set dialog parameter
			helpDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			helpDialog.setTitle(R.string.help);
			helpDialog.setCancelable(true);
			Button okHelpButton = (Button) helpDialog.findViewById(R.id.ok_help_button);
			okHelpButton.setOnClickListener(new HelpOkListener3(this , helpDialog) );
			helpDialog.show();
			break;
		case R.id.menu_info_new:
			//New features
			Dialog optionsDialog = new Dialog(this);
			optionsDialog.setContentView(R.layout.new_text);
			//Set dialog parameter
			optionsDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			optionsDialog.setTitle(R.string.news);
			optionsDialog.setCancelable(true);
			Button okNewButton = (Button) optionsDialog.findViewById(R.id.ok_new_button);
			okNewButton.setOnClickListener(new NewsOkListener3(this ,optionsDialog));
			//show options dialog
			optionsDialog.show();
			break;
		case R.id.menu_info_disclaimer:
			//custom dialog for custom layout, set context
			final Dialog optionsDialog2 = new Dialog(this);
			optionsDialog2.setContentView(R.layout.disclaimer_text);
			//Set dialog parameter
			optionsDialog2.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			optionsDialog2.setTitle("Disclaimer");
			optionsDialog2.setCancelable(true);
			//Ok button
			Button okButton2 = (Button) optionsDialog2.findViewById(R.id.ok_disclaimer_button);
			okButton2.setOnClickListener(new DisclaimerOkListener3(this ,optionsDialog2 ));
			//show disclaimer dialog
			optionsDialog2.show();
			break;
		case R.id.menu_info_rate_app:
			//toast
			Toast mToast = Toast.makeText(getApplicationContext(), R.string.loading_market, Toast.LENGTH_LONG);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToast.show();
			// Link to the Google Playstore
			try {
				// The market: scheme needs a store app to handle it. If none does, the exception
				// is swallowed after the loading toast is already shown.
				final String mylink = "market://details?id=" + packageName;
				Intent activityIntent3 = new Intent(Intent.ACTION_VIEW);
				activityIntent3.setData(Uri.parse(mylink));
				startActivity(activityIntent3);
			} catch (Exception e) {
				//silent
			}
			break;
		default: 
			// Unhandled items go to the framework, which decides the return value.
			return super.onMenuItemSelected(featureId, item);
		}
		return true;
	}

	/**Called when NFC tag is connected VIA NDEF-ACTION**/
	@Override
	public void onNewIntent(Intent intent) {
		//get the tag
		Parcelable tagInfo = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

		// The scanned intent is handed to the confirm listener, so nothing is imported until OK is
		// pressed.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.this_will_import_an_activity_tag_as_template)
		.setTitle(R.string.import_tag).setCancelable(true)
		.setPositiveButton(R.string.ok, new ImportConfirmListener(this, intent)	)
		.setNegativeButton(R.string.cancel ,new ImportCancelListener(this) );
		AlertDialog alert = builder.create();
		alert.show();

	}



	/**onPause**/
	@Override
	public void onPause() {
		super.onPause();
		// nfcAdapter is null on devices without NFC. Foreground dispatch may only be active while
		// resumed, so it is switched off here and on again in onResume.
		if (nfcAdapter != null) { 
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	/**onResume**/
	@Override
	public void onResume() {
		super.onResume();
		//Open database
		dbAdapter.open();
		//Activate the nfcAdapter
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);
		}
	}

	/**onStart**/
	@Override
	protected void onStart() {
		super.onStart();
		//Database
		if (dbAdapter == null) {
			// The adapter is recreated only when it is missing, and opened each time.
			dbAdapter = new TAGDBAdapter(this);
		}
		// Open a writableDB.
		dbAdapter.open();



	}//End onStart 

}
