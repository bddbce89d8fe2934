/*
 * Writes one cycle's stored activities to an NFC tag as a single NDEF record, optionally followed
 * by an Android Application Record. onCreate takes the tag id, tag name and cycle id from saved
 * state or intent extras. It then builds the payload text from the content provider's rows and
 * shows an estimated byte count. Foreground dispatch, enabled in onResume and disabled in onPause,
 * delivers each scanned tag to onNewIntent. onNewIntent checks that the tag is writable, asks for
 * confirmation and then calls one of the two write methods. The static appContext and packageName
 * fields set in onCreate are read later by those methods, and the options menu opens informational
 * dialogs and other screens.
 */
package com.norvato.NFC_ReTAG_FREE;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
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
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.nio.charset.Charset;

public class Write_ActivityTag extends FragmentActivity {

	/**
	 * Rebuilt on every buildPayloadText call as the activity content URI followed by CycleId and
	 * then TagId.
	 */
	private Uri tagUri;
	/**
	 * Holds the query result of the latest buildPayloadText call and is closed before that call
	 * returns.
	 */
	private Cursor Cursor1;
	private Object activityName;
	private Object parameter;
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private IntentFilter[] intentFilters;
	static Boolean enabled = false;
	private String[][] techLists;
	SharedPreferences prefs;
	AlertDialog pluginDialog;
	private TAGDBAdapter tagDbAdapter;
	private static final byte[] EMPTY_BYTES = new byte[] {};
	/**
	 * Set in onCreate and used as the context for the toasts shown by the write methods and
	 * onNewIntent.
	 */
	static Context appContext;
	String TagName;
	/**
	 * Estimated tag size shown in the label: payload bytes plus 16, plus headerLength when the
	 * small-tag box is checked.
	 */
	static int payloadSize;
	/**
	 * Set in onCreate and used for the application record, the PRO-package check in
	 * openActivityByName and the rate-app link.
	 */
	static String packageName;
	/**
	 * Extra bytes added to the size estimate when the small-tag box is checked; the click listener
	 * also stores it under the "headerLength" preference.
	 */
	int headerLength;
	/**
	 * TagId and CycleId together select the provider rows that make up the payload, so both must
	 * be set before buildPayloadText runs.
	 */
	long TagId;
	int CycleId;
	TextView bytes;
	Dialog ActivityDialog;
	Dialog Placeholder;
	CheckBox cb_smallTag;

	
	/**
	 * Writes a message whose only record is the payload record. A tag without NDEF support, or one
	 * that is not writable, gets no write and no toast. Exceptions from connect or write go to the
	 * caller, and the finally block closes the connection even when the write fails.
	 */
	private void writeTag(Tag tag) throws FormatException, IOException{
		NdefMessage message = new NdefMessage(new NdefRecord[] {
				createPayloadRecord() });
		Ndef ndef = Ndef.get(tag);
		if (ndef != null && ndef.isWritable()){
			ndef.connect();
			try {
				ndef.writeNdefMessage(message);
			} finally {
				ndef.close();
			}
			Toast.makeText(appContext, R.string.congratulation_activity_tag_written, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same flow as writeTag, but the message carries a second record: an Android Application
	 * Record naming this package, so Android devices that scan the tag are pointed to that app.
	 */
	private void writeTagWithAppRecord(Tag tag) throws FormatException, IOException {
		// setup message to write to the tag with an app record
		NdefMessage message = new NdefMessage(new NdefRecord[] {
				createPayloadRecord(), NdefRecord.createApplicationRecord(packageName)} );

		Ndef ndef = Ndef.get(tag);
		if (ndef != null && ndef.isWritable()) {
			ndef.connect();
			try {
				ndef.writeNdefMessage(message);
			} finally {
				ndef.close();
			}
			Toast.makeText(appContext, R.string.congratulation_activity_tag_written, Toast.LENGTH_LONG).show();        	        	
		} 
	}

	private void setUp() {
	}

	/**
	 * Queries the provider again through buildPayloadText on each call, so the written payload
	 * reflects the rows at write time rather than the size shown in onCreate.
	 */
	private NdefRecord createPayloadRecord() {
		byte[] payloadBytes = buildPayloadText().getBytes(Charset.forName("UTF-8"));
		Log.e("safa", "Payload bytes: "+payloadBytes.length);
		// TNF 0x04 is the NDEF external type, so the record's type field is the UTF-8 text
		// "nfc_retag:tag". EMPTY_BYTES gives the record a zero-length ID.
		return new NdefRecord((short)0x04, "nfc_retag:tag".getBytes(Charset.forName("UTF-8")), EMPTY_BYTES, payloadBytes);	
	}


	//opens Activities by name
	public void openActivityByName(String name) {
		// In the PRO package the requested screen is stored in "start_activity" and opened through
		// LChecker_norvato. Otherwise the name is matched literally, and an unknown name does
		// nothing.
		if(packageName.equals("com.norvato.NFC_ReTAG_PRO")){
			//safe the selected activity in the preference
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
			// commit writes the preference synchronously, so it is stored before the next activity
			// is started.
			editor.putString("start_activity", name);
			editor.commit();
			Intent i = new Intent(getBaseContext(), LChecker_norvato.class);
			startActivity(i);
		}
		else{
		if(name.equals("ShowDB.class")){
			Intent i = new Intent(getBaseContext(), ShowDB.class);
			startActivity(i);
		}
		if(name.equals("ShowTemplate.class")){
			Intent i = new Intent(getBaseContext(), ShowTemplate.class);
			startActivity(i);}
		if(name.equals("ReTag_prefs.class")){
			Intent i = new Intent(getBaseContext(), ReTag_prefs.class);
			startActivity(i);}
		if(name.equals("Write_tag.class")){
			Intent i = new Intent(getBaseContext(), Write_tag.class);
			startActivity(i);}}
	}
	
	/**
	 * Joins each row's activity and parameter with "°" and also puts "°" between rows, giving an
	 * alternating name/parameter list. For rows (A, "x") and (B, "y°z") the result is "A°x°B°yz".
	 * If the query returns no rows, the result is the empty string.
	 */
	public String buildPayloadText() {
		String CompletePayload = "";
		
		// For CycleId 3 and TagId 7, this builds the content URI followed by "/3/7".
		tagUri = Uri.withAppendedPath(
				Uri.withAppendedPath(TagDB_Provider.ACTIVITY_CONTENT_URI,
						String.valueOf(CycleId)), String.valueOf(TagId));
		String[] projection = new String[] { "_id",
				"activity_a", "parameter" };
 		Cursor1 = getBaseContext().getContentResolver().query(tagUri,
				projection, null, null, null);

		// Build payload text
		int i;

		if ((Cursor1 != null) && (Cursor1.getCount() > 0)) {

			Cursor1.moveToFirst();
			for (i = 0; i < Cursor1.getCount(); i++) {

				Cursor1.moveToPosition(i);
				
				// add activity to the payload
				activityName = Cursor1.getString(Cursor1
						.getColumnIndexOrThrow("activity_a"));
				
				// add parameter to the payload
				parameter = Cursor1
						.getString(Cursor1
								.getColumnIndexOrThrow("parameter"));
				// Every "°" is stripped from the parameter so that the only "°" characters left in
				// the payload are the separators.
				String CompletePara = ((String) parameter).replace("°","");
				
				//check if it's the last activity in the cycle
				if (Cursor1.isLast()) {
					// The last row gets no trailing separator, which is why isLast is checked
					// instead of always appending "°".
					CompletePayload = CompletePayload+ activityName + "°" + CompletePara;
				} else {
					CompletePayload = CompletePayload+ activityName + "°" + CompletePara + "°";
				}
			}
		}
		
		Cursor1.close();
		return CompletePayload;
}
	
	/**
	 * The checkbox starts in the state of the "dontShow_activitytag_txt" preference, and every
	 * click writes the new state at once. When onCreate calls this, the flag is false, so the box
	 * starts unchecked.
	 */
	public void showInfoDialog() {	
		// show the instruction dialog
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean hide = prefs.getBoolean("dontShow_activitytag_txt", false);

		// Kept in a field rather than a local so that onDestroy can dismiss it.
		ActivityDialog = new Dialog(this);

		ActivityDialog.setContentView(R.layout.activitytag_text);
		ActivityDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		ActivityDialog.setTitle(R.string.why_writing_tags);
		ActivityDialog.setCancelable(true);
		Button okButton = (Button) ActivityDialog
				.findViewById(R.id.ok_activitytag_button);
		CheckBox checkbox = (CheckBox) ActivityDialog
				.findViewById(R.id.cb_activitytag_txt);

		if (hide) {
			checkbox.setChecked(true);
		} else {
			checkbox.setChecked(false);
		}

		checkbox.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (((CompoundButton) arg0).isChecked()) {
					Editor editor = prefs.edit();
					editor.putBoolean("dontShow_activitytag_txt", true);
					editor.commit();
				}
				else {
					Editor editor = prefs.edit();
					editor.putBoolean("dontShow_activitytag_txt", false);
					editor.commit();
				}
			}
		});

		okButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ActivityDialog.dismiss();
			}

		});
		ActivityDialog.show();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here. packageName must be set before headerLength, and TagId and CycleId
		// before buildPayloadText. Extras are read after saved state, so when both are present the
		// extras win.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retag_tag_write);
		
		packageName = this.getPackageName();
		// For "com.norvato.NFC_ReTAG_FREE" (26 characters) this is 44.
		headerLength = packageName.length() + 18 ;
		
		cb_smallTag = (CheckBox) findViewById(R.id.cb_smalltag_activitytag);
		bytes = (TextView) findViewById(R.id.textView_tag);
		
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		tagDbAdapter = new TAGDBAdapter(this);
		// The adapter is also opened in onStart and onResume but closed only in onDestroy.
		tagDbAdapter.open();
		
		NFC_ReTAG defaultsetter = new NFC_ReTAG();
		appContext = getBaseContext();

		if (savedInstanceState != null) {
			// The saved values come back as Serializable and are cast to their boxed types before
			// being unboxed into the fields.
			TagId = (Long) savedInstanceState
					.getSerializable("Tag_ID");
			TagName = (String) savedInstanceState
				.getSerializable("Tag_NAME");
			CycleId = (Integer) savedInstanceState
					.getSerializable("mCycle_ID");
		}

		Bundle extras = getIntent().getExtras();

		// get information from the extras
		if (extras != null) {
			  TagId = extras.getLong("Tag_ID");
			  TagName = extras.getString("Tag_NAME");
			  CycleId = extras.getInt("mCycle_ID");
		}

		// The payload is measured once here. The click listener keeps this array, so the shown
		// size does not follow later changes in the database.
		byte[] payLoad = buildPayloadText().getBytes(Charset.forName("UTF-8"));
		payloadSize = (payLoad.length + 16);
		
		// Toggles both the stored "headerLength" preference (headerLength or 0) and the label.
		// With a 30-byte payload under the FREE package, the label shows 90 when the box is
		// checked (30+16+44) and 46 when it is not.
		OnClickListener listener = new OnClickListener() {
			public void onClick(View v) {
				Editor editor = prefs.edit();
				if (cb_smallTag.isChecked()) {
					editor.putInt("headerLength", headerLength);
					editor.commit();
					payloadSize = payLoad.length + 16 + headerLength;
					bytes.setText("Tag: ["+TagName+"] Cycle: ["+CycleId+"] Bytes: ["+payloadSize+"]");
				} else {
					editor.putInt("headerLength", 0);
					editor.commit();
					payloadSize = payLoad.length + 16;
					bytes.setText("Tag: ["+TagName+"] Cycle: ["+CycleId+"] Bytes: ["+payloadSize+"]");
				}
			}
		};

		// enable the home button on the actionbar on supported platforms
		if (Build.VERSION.SDK_INT > 11) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		if (Build.VERSION.SDK_INT >= 14) {
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
			
			// setChecked does not fire the OnClickListener, so the "headerLength" preference keeps
			// its old value until the user clicks the box.
			cb_smallTag.setChecked(true);
			payloadSize = (payLoad.length + 16 + headerLength);
		}
		// Below API 14 the box is unchecked and disabled, so the size never includes headerLength
		// and the preference is never written from here.
		if (Build.VERSION.SDK_INT < 14) {
			cb_smallTag.setChecked(false);
			cb_smallTag.setEnabled(false);
		}

		cb_smallTag.setOnClickListener(listener);
		bytes.setText("Tag: ["+TagName+"] Cycle: ["+CycleId+"] Bytes: ["+payloadSize+"]");

		// SINGLE_TOP makes tag intents for the already running activity arrive through onNewIntent
		// instead of starting a new instance.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		setUp();
		
		// The info dialog appears on every launch until the user ticks its checkbox.
		if(!prefs.getBoolean("dontShow_activitytag_txt", false)){
			//show Information
			showInfoDialog();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_button_menu, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		// Closes the adapter and dismisses the dialogs held in fields so that no dialog window
		// stays attached to the destroyed activity.
		super.onDestroy();
		tagDbAdapter.close();
		if(ActivityDialog != null){
			ActivityDialog.dismiss();
		}
		if(pluginDialog != null){
			pluginDialog.dismiss();
		}
		if(Placeholder != null){
			Placeholder.dismiss();
		}
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menu_bottom_pro: {
			// show the Information
			Dialog proDialog = new Dialog(this);
			proDialog.setContentView(R.layout.pro_text);
			proDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			proDialog.setTitle(R.string.pro_version);
			proDialog.setCancelable(true);
			Button okButton = (Button) proDialog
					.findViewById(R.id.ok_pro_button);
			Button downloadButton = (Button) proDialog
					.findViewById(R.id.download_button);
			okButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					proDialog.dismiss();
				}
			});
			downloadButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The market: scheme opens a store search for the PRO package.
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://search?q=pname:com.norvato.NFC_ReTAG_PRO"));
					startActivity(intent);
				}
			});
			proDialog.show();
			return true;
		}
		case R.id.menu_bottom_help: {
			// show the Information
			Dialog tutorialDialog;
			// invoke the dialog
			tutorialDialog = new Dialog(this);
			tutorialDialog.setContentView(R.layout.help_text);
			tutorialDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			tutorialDialog.setTitle(R.string.help);
			tutorialDialog.setCancelable(true);
			Button okButton = (Button) tutorialDialog
					.findViewById(R.id.ok_help_button);
			okButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					tutorialDialog.dismiss();
				}
			});
			tutorialDialog.show();
			return true;
		}
		case R.id.menu_bottom_prefs: {
			openActivityByName("ReTag_prefs.class");
			return true;
		}
		case R.id.menu_info_disclaimer: {
			// show the Information
			Dialog aboutDialog;
			// invoke the dialog
			aboutDialog = new Dialog(this);
			aboutDialog.setContentView(R.layout.disclaimer_text);
			aboutDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			aboutDialog.setTitle(R.string.disclaimer);
			aboutDialog.setCancelable(true);
			Button okButton = (Button) aboutDialog
					.findViewById(R.id.ok_disclaimer_button);
			okButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					aboutDialog.dismiss();
				}
			});
			aboutDialog.show();
			return true;
		}

		case R.id.menu_info_new: {
			// show the Information
			Dialog newDialog;
			// invoke the dialog
			newDialog = new Dialog(this);
			newDialog.setContentView(R.layout.new_text);
			newDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			newDialog.setTitle(R.string.news);
			newDialog.setCancelable(true);
			Button okButton = (Button) newDialog
					.findViewById(R.id.ok_new_button);
			okButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					newDialog.dismiss();
				}
			});
			newDialog.show();
			return true;
		}

		case R.id.menu_info_rate_app: {
			Toast t = Toast.makeText(getApplicationContext(), R.string.loading_market,
					Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
			// rate the app
			try {
				Intent rateIntent = new Intent(Intent.ACTION_VIEW);
				// Any exception from starting the store, such as no app handling the market:
				// scheme, is swallowed after the loading toast has already been shown.
				rateIntent.setData(Uri.parse("market://details?id="+packageName));
				startActivity(rateIntent);
			} catch (Exception anfe) {
			}
			return true;
		}

		case R.id.menu_write_info: {
			// show the Information
			
			// invoke the dialog
			ActivityDialog = new Dialog(this);
			ActivityDialog.setContentView(R.layout.activitytag_text);
			ActivityDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			ActivityDialog.setTitle(R.string.why_writing_tags);
			ActivityDialog.setCancelable(true);
			Button okButton = (Button) ActivityDialog
					.findViewById(R.id.ok_activitytag_button);
			CheckBox checkbox = (CheckBox) ActivityDialog
					.findViewById(R.id.cb_activitytag_txt);
			// The checkbox is hidden so that opening the dialog from the menu cannot change the
			// "don't show" preference.
			checkbox.setVisibility(View.GONE);

			okButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ActivityDialog.dismiss();
				}

			});
			ActivityDialog.show();
			return true;
		}
		
		case R.id.menu_plugin_info: {
			
			// Create an AlertDialog.Builder object
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.message_expert_plugin)
					.setTitle(R.string.title_AA_plugin).setCancelable(true)
					.setPositiveButton(R.string.download_plugin,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Intent intent = new Intent(Intent.ACTION_VIEW,
											Uri.parse("market://search?q=pname:com.norvato.Tag_Tasker_Plugin"
													));
									startActivity(intent);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
			// Kept in a field so that onDestroy can dismiss it.
			pluginDialog = builder.create();
			pluginDialog.show();
			return true;
		}
		
		case R.id.menu_para_placeholders: {
			// invoke the dialog
			Placeholder = new Dialog(this);
			Placeholder.setContentView(R.layout.textbox_text);
			Placeholder.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			Placeholder.setTitle(R.string.menu_para_placeholders);
			Placeholder.setCancelable(true);
			TextView tv = (TextView) Placeholder.findViewById(R.id.textbox_text1);
			tv.setText(R.string.placeholder_hint_txt);
				
			Button okButton = (Button) Placeholder
					.findViewById(R.id.ok_textbox_button);
			okButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Placeholder.dismiss();
				}
			});
			Placeholder.show();
			return true;
		}	
		
		case android.R.id.home: {
			// The up/home button simply finishes this activity.
			finish();
			return true;
		}
		
		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		Ndef techNDef = Ndef.get(tag);
		if (techNDef == null) {
			Toast.makeText(appContext, R.string.tag_is_write_protected, Toast.LENGTH_LONG).show();

		} else {
			if(!techNDef.isWritable()){
				Toast.makeText(appContext, R.string.tag_is_write_protected, Toast.LENGTH_LONG).show();
			}else{
			// Show warning for overwriting tags
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					   R.string.this_will_delete_all_previous_stored_data_on_the_tag)
					.setTitle(R.string.warning)
					.setCancelable(true)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							try {
								// The static flag Write_tag.PlugIn decides whether the application
								// record is appended.
								if(Write_tag.PlugIn){
									writeTagWithAppRecord(tag);}
								else {
									writeTag(tag);}
								} 
								catch (FormatException e) {
									e.printStackTrace();
								} catch (IOException e) {
									Toast.makeText(appContext, R.string.error_not_able_to_write_tag, Toast.LENGTH_LONG).show();
									e.printStackTrace();
								}
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});	
			builder.create().show();
			}
		}
}

	@Override
	public void onPause() {
		// Foreground dispatch may only stay enabled while the activity is resumed, so it is turned
		// off here and turned back on in onResume.
		super.onPause();
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		tagDbAdapter.open();
		if (nfcAdapter != null) {
			// intentFilters and techLists are never assigned in this class, so both are passed as
			// null. With null filters the platform delivers any discovered tag to this activity.
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, this.intentFilters, this.techLists);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("Tag_ID", TagId);
		outState.putSerializable("Tag_NAME", TagName);
		outState.putSerializable("mCycle_ID", CycleId);
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (tagDbAdapter == null) {
			tagDbAdapter = new TAGDBAdapter(this);
		}
		tagDbAdapter.open();
	}
}
