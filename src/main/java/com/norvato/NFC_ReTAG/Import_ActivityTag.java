/*
 * Imports tags read over NFC: while this activity is in the foreground it catches each discovered
 * tag and asks the user to confirm importing it. onCreate opens the tag database and builds a
 * single-top PendingIntent back to this activity. onResume hands that intent to NFC foreground
 * dispatch, so a scanned tag arrives in onNewIntent instead of starting a new activity, and
 * onPause turns dispatch off again. The database is opened in onCreate, onStart and onResume but
 * closed only in onDestroy.
 */
package com.norvato.NFC_ReTAG;

import app.listeners.ConstantDialogListener;
import app.listeners.DialogActionListener;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import helpers.DialogHelper;

/** Activity that asks the user to confirm the import of a tag discovered via NFC. */
@TargetApi(14)
public class Import_ActivityTag extends FragmentActivity {
	public TAGDBAdapter 	tagAdapter;
	public ReTag_Alerts alerts;
	public NfcAdapter nfcAdapter;
	public	PendingIntent pendingIntent = null;
	public String			tagIdText, tagTypeText, tagPayloadText;
	/**
	 * Static and set in onCreate; onCreateOptionsMenu reads it to choose between the pro and
	 * standard menus.
	 */
	public static String	packageName;

	@Override
	public final void onNewIntent(Intent	intent) {
		Parcelable parcelable = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		// Ask the user to confirm the import of the discovered tag
		android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
		// The confirm button passes the whole NFC intent, tag extra included, to
		// DialogActionListener with code 0; cancel only closes the dialog.
		DialogHelper.prepare(alertDialog, R.string.dlg_title_export,
			R.string.desc_import, true)
			.setPositiveButton(R.string.alert_import, new DialogActionListener(0, this, intent))
			.setNegativeButton(R.string.alert_cancel, new ConstantDialogListener(0));
		alertDialog.create().show();
	}

	@Override
	public final void onConfigurationChanged(Configuration	cfg) {
		super.onConfigurationChanged(cfg);
		// keep the activity in portrait orientation
		try {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		catch (Exception	ex) {}
	}

	@Override
	public	final void onCreate(Bundle	savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_activity_tag);
 
		packageName = getPackageName();
		
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		
		tagAdapter = new TAGDBAdapter(Import_ActivityTag.this);
		tagAdapter.openDatabase();
		alerts = new ReTag_Alerts(0);
		new NFC_ReTAG();
		
		//ActionBar set for editing fields
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// From API 31 a PendingIntent must state whether it is mutable. Foreground dispatch has to
		// fill the tag extras into this intent, so it is created mutable.
		if (Build.VERSION.SDK_INT >= 31) { // Android 12
			pendingIntent = PendingIntent.getActivity(this, 0,
			new Intent(this, getClass()).addFlags(
			Intent.FLAG_ACTIVITY_SINGLE_TOP),
			PendingIntent.FLAG_MUTABLE); 
		} else {
			pendingIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, getClass()).addFlags(
							Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		}
	}
		
	@Override
	public final boolean onCreateOptionsMenu(Menu menu){
		MenuInflater	menuInflater = getMenuInflater();
		// Only the package name "com.norvato.NFC_ReTAG_PRO" gets the pro menu; any other package
		// gets the standard menu.
		if (packageName.equals("com.norvato.NFC_ReTAG_PRO")){
			//Menu:	MainView_Pro
			menuInflater.inflate(R.menu.menu_tageditpro, menu);
			return true;
		}else{
			//Menu:	MainView
			menuInflater.inflate(R.menu.menu_tageditstandard, menu);
			return true;
		}
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		tagAdapter.closeDatabase();
	}

	@Override
	public	final boolean onMenuItemSelected(int featureId, MenuItem	item) {
		alerts.handleMenuItem(Import_ActivityTag.this, item);
		// The alerts helper handles the item first, and the framework's default handling still
		// runs afterwards.
		return super.onMenuItemSelected(featureId, item);
	}
 	
	@Override
	public final void onPause()	{
		super.onPause();
		// nfcAdapter is null on devices without NFC. Foreground dispatch must be switched off
		// before the activity leaves the foreground.
		if (nfcAdapter != null)
			nfcAdapter.disableForegroundDispatch(this);
	}

	@Override
	public final void onResume()	{
		super.onResume();
		tagAdapter.openDatabase();
		if (nfcAdapter != null) 
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
	}
	
	@Override
	public final void onStart() {
		super.onStart();
		// Recreates the adapter if it is missing before reopening the database.
		if (tagAdapter == null) tagAdapter = new TAGDBAdapter(Import_ActivityTag.this);
		tagAdapter.openDatabase();
	}
}
