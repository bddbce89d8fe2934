/*
 * Writes one NDEF URI record to a writable NFC tag, choosing the URI from a fixed set by the label
 * picked in the model spinner. onCreate wires up the spinner, the database adapter, the NFC
 * adapter and a pending intent that sends scanned tags back to this same instance. onResume and
 * onPause switch foreground dispatch on and off around the visible period. A scanned tag reaches
 * onNewIntent, which checks that the tag supports NDEF and is writable, then shows a confirmation
 * dialog whose proceed listener receives the tag. writeTag reads the static selectedModel, stores
 * the matching URI in tagUri and writes it, while the static appContext and packageName set in
 * onCreate serve the toasts and the menu code.
 */
package com.norvato.NFC_ReTAG;

import app.listeners.ConstantDialogListener;
import app.listeners.DialogActionListener;
import app.listeners.SmartTagDialogListener;
import app.listeners.SpinnerItemSelectListener;

import android.annotation.TargetApi;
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
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.nio.charset.Charset;

import helpers.DialogHelper;

@TargetApi(14)
public class Write_smarttag extends FragmentActivity {
	/**
	 * Static, so every instance shares it; this class only reads it, in writeTag, and never
	 * assigns it.
	 */
	public static String selectedModel;
	/**
	 * URI last chosen by writeTag; it is the only input to the payload of the record written to
	 * the tag.
	 */
	public String tagUri;
	/**
	 * Set in onCreate and compared with a fixed package name to pick the menu resource and the
	 * overview target; it also fills the store details URI.
	 */
	public static String packageName;
	/**
	 * Null when the device has no NFC adapter, which is why onPause and onResume test it before
	 * touching foreground dispatch.
	 */
	public NfcAdapter nfcAdapter;
	/**
	 * Kept statically so the static writeTag, as well as onNewIntent, can show toasts without
	 * holding the activity.
	 */
	public static Context appContext;
	/**
	 * Opened in onCreate, onStart and onResume but closed only in onDestroy.
	 */
	public TAGDBAdapter dbAdapter;
	public PendingIntent pendingIntent;
	public Spinner modelSpinner;
	public ArrayAdapter spinnerAdapter;
	/**
	 * Holds the last dialog opened from the options menu so onDestroy can dismiss it; the tag
	 * confirmation dialog from onNewIntent is not stored here.
	 */
	public AlertDialog dialog;
	
	
	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		try {
			// Every configuration change forces portrait again, and any failure to apply it is
			// ignored.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		} catch (Exception e) {
		}

	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_smarttag_layout);
		
		modelSpinner = (Spinner) findViewById(R.id.smartTAG_model);

		spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.smartTAG_models, android.R.layout.simple_spinner_item);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modelSpinner.setAdapter(spinnerAdapter);
		// Index 0 selects the first entry of the model array before the listener is attached.
		modelSpinner.setSelection(0);
		modelSpinner.setOnItemSelectedListener(new SpinnerItemSelectListener());
		
		packageName = getPackageName();
		
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		dbAdapter = new TAGDBAdapter(this);
    	dbAdapter.openDatabase();
    	
		new NFC_ReTAG();
	    appContext = this.getBaseContext();
		
		// Compared below against API level S (31), from which a pending intent must declare
		// whether it is mutable.
		int apiVersion = android.os.Build.VERSION.SDK_INT;
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		
		// On Android 12 and later the intent must be mutable so the system can fill in the tag
		// extras; SINGLE_TOP delivers a scanned tag to onNewIntent of this instance instead of
		// starting a new one.
		if (apiVersion >= android.os.Build.VERSION_CODES.S) {
			
			pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
		} else {
			
			pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		}
		
	}
	
	@Override
	public final boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		// One builder serves every menu case; each case sets its own message, title and buttons
		// before create().
		AlertDialog.Builder builder = new AlertDialog.Builder(Write_smarttag.this);

		switch (item.getItemId()) {
		
		case android.R.id.home:
			
			Intent intent = new Intent(this, NFC_ReTAG.class);
			// CLEAR_TOP finishes the activities above an existing NFC_ReTAG instead of stacking a
			// new copy on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		case R.id.menu_help:
			StringBuilder helpText = DialogHelper.buildMessage(builder, R.string.txt_help, true);
			helpText.append(getString(R.string.txt_helpText));
			helpText.append("\n\n");
			builder.setMessage(helpText.toString());
			// Each menu dialog hands its listener a different integer code: 5, 10, 0, 8, 9, 4, 1,
			// 3, 2, 6 and 7 across the cases.
			builder.setPositiveButton(R.string.btn_close, new SmartTagDialogListener(this, 5));
			dialog = builder.create();
			// show() must come first, because the message TextView is looked up on the shown
			// dialog and given size 14 on the next line; before its content view is installed that
			// lookup can return null.
			dialog.show();
			((TextView) dialog.findViewById(android.R.id.message)).setTextSize(14);
			return true;
		case R.id.menu_overview:
			// The PRO build stores the target activity in preferences and also passes it as an
			// extra to PCheck_norvato. commit() writes synchronously, so the value is saved before
			// that activity starts.
			if (packageName.equals("com.norvato.NFC_ReTAG_PRO")) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				SharedPreferences.Editor prefEditor = prefs.edit();
				prefEditor.putString("start_activity", "ReTag_prefs.class");
				prefEditor.commit();
				
				Intent checkIntent = new Intent(getBaseContext(), PCheck_norvato.class);
				checkIntent.putExtra("ReTag_startActivity", "ReTag_prefs.class");
				startActivity(checkIntent);
			}
			else{
			Intent prefs = new Intent(getBaseContext(), ReTag_prefs.class);
			startActivity(prefs);
			}
			return true;
		case R.id.menu_cannotStartActivity:
			StringBuilder instructions = new StringBuilder();
			instructions.append(getString(R.string.txt_STtypeInstructions));
			instructions.append("\n\n");
			instructions.append(getString(R.string.txt_example));
			builder.setMessage(instructions.toString());
			builder.setTitle(R.string.txt_note);

			// Cancelable, so back or an outside tap closes it without calling either listener.
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.btn_OK, new SmartTagDialogListener(this, 10));
			builder.setNegativeButton(R.string.btn_cancel, new SmartTagDialogListener(this, 0));
			dialog = builder.create();
			dialog.show();
			((TextView) dialog.findViewById(android.R.id.message)).setTextSize(14);
			return true;

		case R.id.menu_retagInfo:
			StringBuilder dialogText = new StringBuilder();
			dialogText.append(getString(R.string.txt_retagInfo));
			dialogText.append("\n\n");
			builder.setMessage(dialogText.toString());
			builder.setTitle(R.string.txt_note);

			builder.setCancelable(true);
			builder.setNeutralButton(R.string.btn_norvatoTutorials, new SmartTagDialogListener(this, 8));
			builder.setPositiveButton(R.string.btn_close, new SmartTagDialogListener(this, 9));
			dialog = builder.create();
			dialog.show();
			((TextView) dialog.findViewById(android.R.id.message)).setTextSize(14);
			return true;

		case R.id.menu_info:
			StringBuilder dialog_info = DialogHelper.buildMessage(builder, R.string.txt_info, true);
			dialog_info.append(getString(R.string.txt_info1));
			dialog_info.append("\n\n");
			dialog_info.append(getString(R.string.txt_info2));
			dialog_info.append("\n\n");
			dialog_info.append(getString(R.string.txt_info3));
			builder.setMessage(dialog_info.toString());
			builder.setPositiveButton(R.string.btn_close, new SmartTagDialogListener(this, 4));
			dialog = builder.create();
			dialog.show();
			((TextView) dialog.findViewById(android.R.id.message)).setTextSize(14);
			return true;

		case R.id.menu_info_SmartTag:
			StringBuilder smartTagText = DialogHelper.buildMessage(builder, R.string.txt_infoSmartTagTitle, true);
			smartTagText.append(getString(R.string.txt_infoSmartTag));
			smartTagText.append("\n\n");
			builder.setMessage(smartTagText.toString());
			builder.setPositiveButton(R.string.btn_close, new SmartTagDialogListener(this, 1));
			dialog = builder.create();
			dialog.show();
			((TextView) dialog.findViewById(android.R.id.message)).setTextSize(14);

			return true;

		case R.id.menu_info_howToCheckForTag:
			StringBuilder checkForTagText = DialogHelper.buildMessage(builder, R.string.txt_howToCheckForTag, true);
			checkForTagText.append(getString(R.string.txt_messageCheckForTag));
			checkForTagText.append("\n\n");
			builder.setMessage(checkForTagText.toString());
			builder.setPositiveButton(R.string.btn_close, new SmartTagDialogListener(this, 3));
			dialog = builder.create();
			dialog.show();
			((TextView) dialog.findViewById(android.R.id.message)).setTextSize(14);

			return true;

		case R.id.menu_info_rateApp:
			// The toast is shown before the store intent, so it appears even when starting that
			// intent fails.
			Toast toast = Toast.makeText(this.getApplicationContext(), R.string.toast_rateApp,
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			try {
				Intent market = new Intent(Intent.ACTION_VIEW);
				market.setData(Uri.parse("market://details?id=" + packageName));
				// When no installed app handles this URI, startActivity throws, the exception is
				// swallowed, and the item still reports as handled.
				startActivity(market);
			} catch (Exception e) {
				
			}
			return true;

		case R.id.menu_info_howToRead:
			StringBuilder howToReadText = DialogHelper.buildMessage(builder, R.string.txt_howToRead, true);
			howToReadText.append(getString(R.string.txt_messageHowToRead));
			howToReadText.append("\n\n");
			builder.setMessage(howToReadText.toString());
			builder.setPositiveButton(R.string.btn_close, new SmartTagDialogListener(this, 2));
			dialog = builder.create();
			dialog.show();
			((TextView) dialog.findViewById(android.R.id.message)).setTextSize(14);
			return true;

		case R.id.menu_info_requirements:

			builder.setMessage(R.string.txt_requirements);
			builder.setTitle(R.string.txt_dialogTitle_smartTagRequirements);

			builder.setCancelable(true);
			builder.setPositiveButton(R.string.btn_proceed, new SmartTagDialogListener(this, 6));
			builder.setNegativeButton(R.string.btn_cancel, new SmartTagDialogListener(this, 7));
			dialog = builder.create();
			dialog.show();
			((TextView) dialog.findViewById(android.R.id.message)).setTextSize(14);
			return true;
		default:
			// Unhandled items go to the framework, which returns false unless some other handler
			// claims them.
			return super.onMenuItemSelected(featureId, item);
		}
	}
	
	@Override
	public final void onStart() {
		super.onStart();
		// Recreates the adapter if it is missing before opening the database again.
		if (dbAdapter == null) {
			dbAdapter = new TAGDBAdapter(this);
		}
		dbAdapter.openDatabase();

	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// packageName is static and set in onCreate, which runs before the options menu is
		// created.
		if (packageName.equals("com.norvato.NFC_ReTAG_PRO")) {
			inflater.inflate(R.menu.write_smarttag_menu_pro, menu);
		} else {
			inflater.inflate(R.menu.write_smarttag_menu, menu);
		}
		return true;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// The database opened by the earlier lifecycle calls is closed here, and only here.
		dbAdapter.closeDatabase();
		if (dialog != null) {
			// Dismissing the last menu dialog keeps it from outliving the destroyed activity's
			// window.
			dialog.dismiss();
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		if (nfcAdapter != null) {
			// Foreground dispatch is switched off on every pause, matching the enable call in
			// onResume.
			nfcAdapter.disableForegroundDispatch(this);
			}
	}

	@Override
	public final void onResume() {
		super.onResume();
		dbAdapter.openDatabase();
		if (nfcAdapter != null) {
			
			// Null filters and tech lists mean any tag scanned while this activity is in the
			// foreground comes back through pendingIntent to onNewIntent.
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
		}
	}
	
	@Override
	public final void onNewIntent(Intent intent) {
		// Ndef.get returns null for a tag without NDEF support, which the check below treats the
		// same as a read-only tag and answers with a toast.
		Tag mytag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		Ndef ndefTag = Ndef.get(mytag);
    	if(ndefTag == null || !ndefTag.isWritable()){
    		Toast.makeText(appContext, R.string.toast_cannotWriteTag, Toast.LENGTH_LONG).show(); 
    	}else{
		AlertDialog.Builder builder = new AlertDialog.Builder(Write_smarttag.this);
		// Nothing is written yet; the tag travels with the proceed listener, and cancel only gets
		// a constant listener.
		DialogHelper.buildDialog(builder, R.string.txt_attention, R.string.txt_writeToTag, true)
		.setPositiveButton(R.string.btn_proceed, new DialogActionListener(9, this, mytag))
		.setNegativeButton(R.string.btn_cancel, new ConstantDialogListener(15)); 			
		builder.create().show();
    	}
	}
	
	/**
	 * Needs selectedModel set beforehand, or the first equals call throws NullPointerException.
	 * The labels are compared against localized string resources, so the spinner entries must use
	 * these same strings. When no label matches, tagUri keeps its earlier value, and it is null on
	 * a fresh activity. Errors from connect or write go to the caller after the tag is closed.
	 */
	public static void writeTag(final Write_smarttag activity, Tag mytag) throws FormatException, IOException {
		// Labels are tested in order and the first match wins, so nine labels map to nine URIs;
		// any other label leaves tagUri unchanged.
		if (selectedModel.equals(activity.getString(R.string.txt_ST_notificationView1))) {
			activity.tagUri = "semc://liveware/A1/1/NT1/1/smarttags1";
		} else if (selectedModel.equals(activity.getString(R.string.txt_ST_notificationView2))) {
			activity.tagUri = "semc://liveware/A1/1/NT1/2/smarttags1";
		} else if (selectedModel.equals(activity.getString(R.string.txt_ST_notificationView3))) {
			activity.tagUri = "semc://liveware/A1/1/NT1/3/smarttags1";
		} else if (selectedModel.equals(activity.getString(R.string.txt_ST_notificationView4))) {
			activity.tagUri = "semc://liveware/A1/1/NT1/4/smarttags1";
		} else if (selectedModel.equals(activity.getString(R.string.txt_ST_smartTAG_app))) {
			activity.tagUri = "semc://liveware/A1/1/NT1/0/smarttags1";
		} else if (selectedModel.equals(activity.getString(R.string.txt_ST_widgetView1))) {
			activity.tagUri = "semc://liveware/A1/2/NT2/5/smarttags2";
		} else if (selectedModel.equals(activity.getString(R.string.txt_ST_widgetView2))) {
			activity.tagUri = "semc://liveware/A1/2/NT2/6/smarttags2";
		} else if (selectedModel.equals(activity.getString(R.string.txt_ST_widgetView3))) {
			activity.tagUri = "semc://liveware/A1/2/NT2/7/smarttags2";
		} else if (selectedModel.equals(activity.getString(R.string.txt_ST_widgetView4))) {
			activity.tagUri = "semc://liveware/A1/2/NT2/8/smarttags2";
		}

        // Each character becomes one byte, so for example the 37-character notification URIs give
        // 37 bytes and a 38-byte payload once the prefix byte below is added.
        byte[] uriField = activity.tagUri.getBytes(Charset.forName("US-ASCII"));    
        byte[] payload = new byte[uriField.length + 1];              
        // URI identifier code 0x00: the URI is stored without an abbreviated prefix
        payload[0] = 0x00;                                           
        System.arraycopy(uriField, 0, payload, 1, uriField.length);
        // A well-known URI record with an empty ID; the message below holds only this record.
        NdefRecord rtdUriRecord = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI, new byte[0], payload);
        NdefMessage message = new NdefMessage(new NdefRecord[] { rtdUriRecord });

		Ndef ndefTag = Ndef.get(mytag);
		// Checked again here because writeTag is public and static and can receive a tag that did
		// not pass through onNewIntent.
		if (ndefTag != null && ndefTag.isWritable()) {
			try {
				ndefTag.connect();
				ndefTag.writeNdefMessage(message);
			} finally {
				ndefTag.close();
			}
			// Reached only when the write returns normally; a non-NDEF or read-only tag skips both
			// the write and this toast without any message.
			Toast.makeText(appContext, R.string.toast_writeSuccess, Toast.LENGTH_LONG).show();
		}
	}
 }
