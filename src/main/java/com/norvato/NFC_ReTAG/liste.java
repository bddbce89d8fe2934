/*
 * An expandable-list activity for choosing and editing one action that belongs to a tag or a
 * template. onCreate reads the tag, action and cycle ids and the template flag from the intent
 * extras. It looks up the stored action code and parameter through the content provider and passes
 * them to handleActivityAction, which opens an editor fitted to that code; it then builds the
 * action catalogue list. Each editor dialog gives its buttons to listener objects built with this
 * activity and an integer selector. Results from launched picker activities come back through
 * onActivityResult. That method stores them with saveActivity or updateActivity, which pick the
 * normal or the template table by isTemplate. Across the editors, a parameter of "-1" means
 * nothing is stored, so the dialog opens empty or at its defaults.
 */
package com.norvato.NFC_ReTAG;

import tasks.TaskerRunnable;

import app.listeners.TaskerIntent;
import app.listeners.WidgetSaveListener;
import app.listeners.ListDismissListener;
import app.listeners.ChoiceClickListener;
import app.listeners.RadioGroupConfirmListener;
import app.listeners.PickerConfirmListener;
import app.listeners.ParamChoiceListener;
import app.listeners.ItemPickListener;
import app.listeners.ChildClickListener;
import app.listeners.InputToggleListener;
import app.listeners.TimeSetListener;
import app.listeners.ItemSelectListener;
import app.listeners.CheckToggleListener;
import app.listeners.DialogActionListener2;
import app.listeners.SpinnerSelectionListener;
import app.listeners.SsidTextWatcher;
import app.listeners.ActionClickListener;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Hosts the grouped action catalogue and every per-action editor dialog; the state in its fields
 * belongs to the one action being edited in this instance.
 */
public class liste extends ExpandableListActivity {
	
	/**
	 * Opened in onCreate and again in each onResume, and closed in onDestroy; every insert and
	 * update goes through it.
	 */
	public TAGDBAdapter dbAdapter;
	/**
	 * Row id of the action being edited, where -1 means a new action with no row yet; saveActivity
	 * is called when it is -1, updateActivity otherwise. The ringtone branch of onActivityResult
	 * stores the new row id back here.
	 */
	public long activityId;
	/**
	 * Row id of the owning tag or template; it is appended to the tag statistics URI in
	 * showCycleChooser and passed to every insert and update.
	 */
	public long tagId;
	
	/**
	 * Starting hour and minute for the TimePickerDialog that onCreateDialog builds; as int fields
	 * they start at 0.
	 */
	public int hour;
	public int minute;
	
	/**
	 * Stored parameter string of the action, loaded in onCreate and handed to
	 * handleActivityAction; it keeps the placeholder "DUMMY" when the lookup finds no row.
	 */
	public String parameter;

	/**
	 * Application context assigned in onCreate; showWifiNetworks, showFilePicker and resolveUri
	 * read the system service and content resolver through it, so they only work after onCreate.
	 */
	public Context context; 
	/**
	 * Static, so one value is shared by every instance of this activity; restored from saved state
	 * or the intent extras, and sent as the "mCycle_ID" extra and as the cycle on new inserts.
	 */
	public static int cycleId;
	
	/**
	 * Encryption spinner from the most recent showSsidDialog call; it is replaced each time that
	 * dialog is rebuilt.
	 */
	public Spinner spinner; 
	
	/**
	 * Each field below holds the latest dialog of its kind so onDestroy can dismiss it;
	 * progressDialog holds the seek-bar dialog from showSeekBarDialog, not a platform progress
	 * dialog.
	 */
	public AlertDialog templateDialog;
	public AlertDialog cycleDialog;
	public AlertDialog itemDialog;
	public AlertDialog fileDialog;
	public AlertDialog timeDialog;
	public AlertDialog progressDialog;
	public AlertDialog choiceDialog;
	public AlertDialog inputDialog;
	public AlertDialog modeDialog;
	public AlertDialog messageDialog;
	/**
	 * Selects the template tables in the onCreate lookup, saveActivity and updateActivity, and
	 * makes showTemplateChooser refuse and close the activity.
	 */
	public boolean isTemplate;
	
	/**
	 * Created in onCreate only when the intent carries extras; it stays null otherwise.
	 */
	public SimpleExpandableListAdapter adapter;
	public int selectedIndex;

	/**
	 * SSID list dialog built by showWifiNetworks.
	 */
	public AlertDialog wifiDialog;
	/**
	 * Lists the SSIDs of the networks already configured on the device and lets the user pick one;
	 * the pick goes to ItemSelectListener with the action code and selector 1. The SSID strings
	 * are passed on exactly as WifiConfiguration reports them, with no trimming.
	 */
	public final void showWifiNetworks(int id){
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	    ArrayList<String> availableSSID=new ArrayList<String>();
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		// getConfiguredNetworks can return null, for example while Wi-Fi is off; a toast explains
		// this, and the dialog below still opens, with no items.
		if (configs == null) {
			Toast.makeText(getApplicationContext(), R.string.tskr_wifi_no_conf, Toast.LENGTH_LONG).show();
		}else{
			for (WifiConfiguration wifiConfig:configs) {
				// Entries with a null SSID are skipped, so the list can be shorter than the
				// configuration list.
				if(wifiConfig.SSID!=null)
					availableSSID.add(wifiConfig.SSID);
			}
		}
		// Copying into an array of the exact size keeps the item order equal to the list order,
		// which the listener indexes into.
		String[]inputValues = new String[availableSSID.size()];
		availableSSID.toArray(inputValues);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.ssid);
		builder.setItems(inputValues, new ItemSelectListener(this, inputValues, id, 1));
		
		wifiDialog = builder.create(); 
		wifiDialog.show();
		// The hint toast is shown after the dialog, so it appears over it.
		Toast.makeText(getApplicationContext(), R.string.wifi_hint, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * The views below are filled in by showBroadcastDialog and point at the views of the latest
	 * broadcast dialog only.
	 */
	public AlertDialog broadcastDialog;
	public ImageButton mPickButton;
	public EditText mInputEditText;
	public EditText mActionEditText;
	public EditText targetField;
	public EditText mActionParam;
	public EditText mActionExtra;
	public TextView mInfoText;
	/**
	 * Builds the intent-sending editor; key 1 fills the fields for the plugin-style intent and key
	 * 2 for the app's simple broadcast. The OK button receives key, tasker_key and selector 3. For
	 * any other key the title stays empty, tasker_key stays "42" and the fields keep their layout
	 * text.
	 */
	public final void showBroadcastDialog(String actionIntent, int key){
		String title = "";
		  String tasker_key = "42";
		  // Worked example: key 2 gives the act13 title and tasker_key "43"; key 1 gives act10 and
		  // "42".
		  switch (key) {
		  case 1:
		   //Tasker
		   title = getString(R.string.act10);
		   tasker_key = "42";
		   break;
		  case 2:
		   //Broadcast
		   title = getString(R.string.act13);
		   tasker_key = "43";
		   break;
		  }
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View customView = inflater.inflate(R.layout.broadcast_dialog, null);

		builder.setView(customView);
		builder.setTitle(title); 
		builder.setCancelable(true);
		
		mPickButton = (ImageButton) customView.findViewById(R.id.imageButtonBroadcast);
		mInputEditText = (EditText) customView.findViewById(R.id.editTextBroadcast);
		mActionEditText = (EditText) customView.findViewById(R.id.editTextAction);
		targetField = (EditText) customView.findViewById(R.id.editTextActionValue);
		mActionParam = (EditText) customView.findViewById(R.id.editTextActionParam);
		mActionExtra = (EditText) customView.findViewById(R.id.editTextActionExtra);
		mInfoText = (TextView) customView.findViewById(R.id.textViewInfoBroadcast);

		// For key 1, actionIntent is shown in the target field; it comes from the stored parameter
		// for code 42 or from the data string returned for request code 15.
		if(key==1){
			mInputEditText.setText(R.string.extra_action);
			mActionEditText.setText(R.string.extra_key_name);
			mActionParam.setText(R.string.extra_param);
			targetField.setText(actionIntent);
			mInfoText.setText(R.string.extra_info_nfcidm);
			
		}else if(key==2){
			// For key 2 the extra names are fixed and actionIntent is not shown; the info line
			// adds the broadcast action name after the widget_send_to2 text.
			mInputEditText.setText("StringExtra RETAG_UID");
			mActionEditText.setText("StringExtra RETAG_ID");
			mActionParam.setText("StringExtra RETAG_CYC");
			targetField.setText("com.norvato.NFC_ReTAG.SIMPLE_RETAG_BROADCAST");
			mInfoText.setText(getString(R.string.widget_send_to2)+"com.norvato.NFC_ReTAG.SIMPLE_RETAG_BROADCAST");
		}
		// The extra field is always cleared, so a reopened dialog never shows a previous extra.
		mActionExtra.setText("");
		// Selector 1 ties the pick button to the broadcast dialog; selector 0 is used for the
		// Wi-Fi key checkbox.
		mPickButton.setOnClickListener(new InputToggleListener(this, 1));
					

		builder.setPositiveButton(R.string.ok, new DialogActionListener2(this, key, tasker_key, 3));
		builder.setNegativeButton(R.string.btn_cancel, new ListDismissListener(this, 18));
		builder.setNeutralButton(R.string.btn_remove, new ListDismissListener(this, 19));

		broadcastDialog = builder.create(); 
		broadcastDialog.show();
	}

	/**
	 * Views of the Wi-Fi configuration dialog built by showSsidDialog.
	 */
	public AlertDialog wifiDialog2;
	public EditText mWifiKey;
	public EditText mWifiSSID;
	public CheckBox mWifiToggle;
	/**
	 * Edits a Wi-Fi network definition. A stored value "04Home2secret" is parsed as SSID length
	 * 04, SSID "Home" (characters 2 to 6), encryption index "2" (character 6) and key "secret"
	 * (the rest). A value shorter than its stated layout throws out of substring, which the catch
	 * in handleActivityAction logs, and no dialog is shown.
	 */
	public final void showSsidDialog(String inputValue, final int nr){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View customView = inflater.inflate(R.layout.wifi_dialog, null);

		builder.setView(customView);
		builder.setTitle(R.string.acbtn3); 
		builder.setCancelable(true);

		mWifiToggle = (CheckBox) customView.findViewById(R.id.checkBoxWifi);
		mWifiKey = (EditText) customView.findViewById(R.id.editTextWifiKey);
		mWifiSSID = (EditText) customView.findViewById(R.id.editTextwifiSSID);

		spinner = (Spinner) customView.findViewById(R.id.spinnerWifiEncryption);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.wifi_encryption, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		// The same watcher class observes both the SSID and the key field.
		mWifiSSID.addTextChangedListener(new SsidTextWatcher(this));

		mWifiKey.addTextChangedListener(new SsidTextWatcher(this));

		// "-1" means no stored network, so the fields are blanked and the first encryption entry
		// is chosen.
		if(("-1").equals(inputValue)){
			mWifiSSID.setText("");
			mWifiKey.setText("");
			spinner.setSelection(0);
		}else{
			// Layout: two-digit SSID length, SSID, one-digit encryption index, key
			String ssid_len = inputValue.substring(0, 2);
			Log.v("NFC ReTag", "ssid_len: "+ssid_len);
			int ssidEnd = 2;
			int keyStart = 2+Integer.parseInt(ssid_len);
			int keyFinish = keyStart+1;
			// The two-digit prefix limits an SSID to at most 99 characters in this layout.
			String ssidValue = inputValue.substring(ssidEnd, ssidEnd+Integer.parseInt(ssid_len));
			String enc_value = inputValue.substring(keyStart, keyFinish);
			String key_value = inputValue.substring(keyFinish);
			
			mWifiSSID.setText(ssidValue);
			mWifiKey.setText(key_value);
			
			// The encryption field is one digit, so only spinner positions 0 to 9 can be restored,
			// and the digit must exist in the wifi_encryption array.
			spinner.setSelection(Integer.parseInt(enc_value));
		}
		
		// Attached after the initial selection is set.
		spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));

		mWifiToggle.setOnClickListener(new InputToggleListener(this, 0));
		
		// Only the checkbox state from the layout is applied here; later clicks go to the
		// InputToggleListener set above, which was built with selector 0.
		if(mWifiToggle.isChecked()){
			mWifiKey.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}else{
			// A password input type masks the key while the box is unchecked.
			mWifiKey.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

		// The OK button receives the action code and selector 1.
		builder.setPositiveButton(R.string.ok, new ParamChoiceListener(nr, 1, this));
		builder.setNegativeButton(R.string.btn_cancel, new ListDismissListener(this, 5));
		builder.setNeutralButton(R.string.btn_remove, new ListDismissListener(this, 6));

		wifiDialog2 = builder.create(); 
		wifiDialog2.show();
	}

	public AlertDialog checkTextDialog;
	/**
	 * Edits a flag plus one line of text: a stored "1hello" checks the box and shows "hello"; any
	 * first character other than "1" leaves it unchecked. A stored empty string throws out of
	 * substring.
	 */
	public final void showCheckTextDialog(String param){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View customView = inflater.inflate(R.layout.checktext_text1_dialog, null);

		builder.setView(customView);
		builder.setTitle(getString(R.string.act57)); 
		builder.setCancelable(true);

		EditText editTextCT1 = (EditText) customView.findViewById(R.id.editTextdialogText1);
		CheckBox checkboxCT1 = (CheckBox) customView.findViewById(R.id.checkBoxdialog1);

		if(!("-1").equals(param)){
			String valueCB = param.substring(0, 1);
			if(valueCB.equals("1")){
				checkboxCT1.setChecked(true);
			}else{
				checkboxCT1.setChecked(false);
			}
			editTextCT1.setText(param.substring(1));
		}

		builder.setNeutralButton(R.string.btn_remove, new ListDismissListener(this, 17));
		builder.setNegativeButton(R.string.btn_cancel, new ListDismissListener(this, 20));
		// The OK handler gets both views with selector 6, so it reads the current state of the box
		// and the text when pressed.
		builder.setPositiveButton(R.string.ok, new ChoiceClickListener(this, checkboxCT1, editTextCT1, 6));

		checkTextDialog = builder.create(); 
		checkTextDialog.show();
	}
	
	public AlertDialog twoFieldDialog;
	/**
	 * Edits a flag plus two text fields. Worked example: "10003abcxyz" gives flag "1" (checked),
	 * length "0003", so the first field is characters 5 to 8, "abc", and the second field is the
	 * rest, "xyz". The four-digit prefix allows a first field of up to 9999 characters.
	 */
	public final void showTwoFieldDialog(String param_value){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View customView = inflater.inflate(R.layout.parameter_two_fields_dialog, null);

		builder.setView(customView);
		builder.setTitle(getString(R.string.act58)); 
		builder.setCancelable(true);

		EditText editTextTF1 = (EditText) customView.findViewById(R.id.editTextdialogText1);
		EditText editTextTF2 = (EditText) customView.findViewById(R.id.editTextdialogNMI);
		CheckBox checkboxTF1 = (CheckBox) customView.findViewById(R.id.checkBoxdialog1);

		if(!("-1").equals(param_value)){
			String studioMode = param_value.substring(0, 1);
			if(studioMode.equals("1")){
				checkboxTF1.setChecked(true);
			}else{
				checkboxTF1.setChecked(false);
			}
			// Four-digit length of the first field follows the checkbox flag
			String nmi_len = param_value.substring(1, 5);
			int ssidEnd = 5;
			// Integer.valueOf accepts the leading zeros, so "0003" becomes 3 and the first field
			// ends at index 8.
			int keyStart = ssidEnd+Integer.valueOf(nmi_len);
			String dmi_value = param_value.substring(ssidEnd, keyStart);
			String nmi_value = param_value.substring(keyStart);

			editTextTF1.setText(dmi_value);
			editTextTF2.setText(nmi_value);
		}

		builder.setNeutralButton(R.string.btn_remove, new ListDismissListener(this, 21));
		builder.setNegativeButton(R.string.btn_cancel, new ListDismissListener(this, 22));
		// ItemPickListener with selector 1 takes the checkbox and both fields; selector 0 of the
		// same class serves the cycle chooser.
		builder.setPositiveButton(R.string.ok, new ItemPickListener(this, checkboxTF1, editTextTF1, editTextTF2, 1));

		twoFieldDialog = builder.create(); 
		twoFieldDialog.show();
	}
	
	/**
	 * Built during instance initialisation with this activity; onCreateDialog hands it to the time
	 * picker.
	 */
	public final TimeSetListener timeSetListener = new TimeSetListener(this);
	/**
	 * Offers the cycles of the current tag as a list. Three parallel arrays stay index-aligned
	 * with the list items: names, action ids and cycle counts. Position 0 is a fixed extra entry
	 * with id "000" and count -99, so a tag with two rows gives three items, and tapping item 2
	 * selects the second row.
	 */
	public final void showCycleChooser(){
		Cursor cResult;
		Uri tagStatsUri = Uri.withAppendedPath(TagDB_Provider.tagStatsUri, String.valueOf(tagId));
		String columns[] = new String[] {"title", "a._id", "nr_of_cycles"};
		cResult = getBaseContext().getContentResolver().query(tagStatsUri, columns, null, null, null);
		if (cResult != null) {
			ArrayList<String> listOfTagNames = new ArrayList<String>();
			ArrayList<String> listOfActIds = new ArrayList<String>();
			ArrayList<Integer> listOfNrCycles = new ArrayList<Integer>();

			listOfTagNames.add(getString(R.string.listItem6));
			listOfActIds.add("000");
			listOfNrCycles.add(-99);

			// Rows are read by absolute position, so row i of the cursor becomes list item i + 1.
			for(int i=0; i < cResult.getCount(); i++) {
				cResult.moveToPosition(i);
				String tagName = cResult.getString(cResult.getColumnIndexOrThrow("title"));
				String actId = cResult.getString(cResult.getColumnIndexOrThrow("_id"));
				int nr_of_cycles = cResult.getInt(cResult.getColumnIndexOrThrow("nr_of_cycles"));

				listOfTagNames.add(tagName);
				listOfActIds.add(actId);
				listOfNrCycles.add(nr_of_cycles);
			}

			String[] inputValues = new String[listOfTagNames.size()];
			listOfTagNames.toArray(inputValues);
			String[] inputValuesStrings = new String[listOfActIds.size()];
			listOfActIds.toArray(inputValuesStrings);
			Integer[] inputValuesInts = new Integer[listOfNrCycles.size()];
			listOfNrCycles.toArray(inputValuesInts);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.set_tag_cycle);
			// Selector 0 makes ItemPickListener take the three arrays as the cycle choice.
			builder.setItems(inputValues, new ItemPickListener(this, inputValuesInts, inputValuesStrings, inputValues, 0));
			cycleDialog = builder.create(); 
			cycleDialog.show();
		}
		cResult.close();
	}
	
	/**
	 * Lets the user copy from a template. When editing a template itself it shows a toast and
	 * closes the activity, so a template can never pick another template.
	 */
	public final void showTemplateChooser(){
		if(isTemplate){
			Toast.makeText(getApplicationContext(), getString(R.string.act43), Toast.LENGTH_LONG).show();
			finish();
		}else{
			Cursor cResult = dbAdapter.queryTemplates();
			if (cResult != null) {
				ArrayList<String> listOfTagNames = new ArrayList<String>();
				ArrayList<String> listOfActIds = new ArrayList<String>();
				
				for(int i=0; i < cResult.getCount(); i++) {
					cResult.moveToPosition(i);
					String tagName = cResult.getString(cResult.getColumnIndexOrThrow("template_name"));
					String actId = cResult.getString(cResult.getColumnIndexOrThrow("_id"));

					listOfTagNames.add(tagName);
					listOfActIds.add(actId);
				}
				
				String[] inputValues = new String[listOfTagNames.size()];
				listOfTagNames.toArray(inputValues);
				// Sized from the names list; this matches the id list because each loop step
				// appends to both.
				String[] inputValuesStrings = new String[listOfTagNames.size()];
				listOfActIds.toArray(inputValuesStrings);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.act40);
				// Names and ids share positions, so the listener with selector 5 can map the
				// clicked index to a template id.
				builder.setItems(inputValues, new ChoiceClickListener(this, inputValues, inputValuesStrings, 5));
				templateDialog = builder.create(); 
				templateDialog.show();
			}
			cResult.close();
		}
	}
	
	// Managed Dialogs
	private static final int DIALOG_TIME_ID = 0;

	/**
	 * Dialog with four rows of three radio buttons, built by showRadioDialog.
	 */
	public AlertDialog radioDialog;
	
	/**
	 * Restores four digits, one per row, where 2, 1 and 0 pick the first, second and third button
	 * of that row. Worked example: "2100" checks radioTime1, radioTime5, radioTime9 and
	 * radioTime12. Any other digit leaves its row unchecked, and a value shorter than four
	 * characters throws out of substring.
	 */
	public final void showRadioDialog(String paramValue){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View customView = inflater.inflate(R.layout.time_radio_dialog, null);

		builder.setView(customView);
		builder.setTitle(getString(R.string.act83)); 
		builder.setCancelable(true);

		RadioButton radioTime1 = (RadioButton) customView.findViewById(R.id.radioButtonTime1);
		RadioButton radioTime2 = (RadioButton) customView.findViewById(R.id.radioButtonTime2);
		RadioButton radioTime3 = (RadioButton) customView.findViewById(R.id.radioButtonTime3);
		RadioButton radioTime4 = (RadioButton) customView.findViewById(R.id.radioButtonTime4);
		RadioButton radioTime5 = (RadioButton) customView.findViewById(R.id.radioButtonTime5);
		RadioButton radioTime6 = (RadioButton) customView.findViewById(R.id.radioButtonTime6);
		RadioButton radioTime7 = (RadioButton) customView.findViewById(R.id.radioButtonTime7);
		RadioButton radioTime8 = (RadioButton) customView.findViewById(R.id.radioButtonTime8);
		RadioButton radioTime9 = (RadioButton) customView.findViewById(R.id.radioButtonTime9);
		RadioButton radioTime10 = (RadioButton) customView.findViewById(R.id.radioButtonTime10);
		RadioButton radioTime11 = (RadioButton) customView.findViewById(R.id.radioButtonTime11);
		RadioButton radioTime12 = (RadioButton) customView.findViewById(R.id.radioButtonTime12);

		if(!("-1").equals(paramValue)){
			// Each of the four digits selects one of three buttons in its row
			if(paramValue.substring(0, 1).equals("2")){
				radioTime1.setChecked(true);
			}else if(paramValue.substring(0, 1).equals("1")){
				radioTime2.setChecked(true);
			}else if(paramValue.substring(0, 1).equals("0")){
				radioTime3.setChecked(true);
			}
			
			if(paramValue.substring(1, 2).equals("2")){
				radioTime4.setChecked(true);
			}else if(paramValue.substring(1, 2).equals("1")){
				radioTime5.setChecked(true);
			}else if(paramValue.substring(1, 2).equals("0")){
				radioTime6.setChecked(true);
			}
			
			if(paramValue.substring(2, 3).equals("2")){
				radioTime7.setChecked(true);
			}else if(paramValue.substring(2, 3).equals("1")){
				radioTime8.setChecked(true);
			}else if(paramValue.substring(2, 3).equals("0")){
				radioTime9.setChecked(true);
			}
			
			if(paramValue.substring(3, 4).equals("2")){
				radioTime10.setChecked(true);
			}else if(paramValue.substring(3, 4).equals("1")){
				radioTime11.setChecked(true);
			}else if(paramValue.substring(3, 4).equals("0")){
				radioTime12.setChecked(true);
			}
		}

		builder.setNeutralButton(R.string.btn_remove, new ListDismissListener(this, 23));
		builder.setNegativeButton(R.string.btn_cancel, new ListDismissListener(this, 0));
		// All twelve buttons go to the confirm listener, which reads their checked state when OK
		// is pressed.
		builder.setPositiveButton(R.string.ok, new RadioGroupConfirmListener(this, radioTime1, radioTime2, radioTime3, radioTime4, radioTime5, radioTime6, radioTime7, radioTime8, radioTime9, radioTime10, radioTime11, radioTime12));

		radioDialog = builder.create(); 
		radioDialog.show();
	}
	
	/**
	 * Shows the saved file and a MIME-type spinner whose pick button goes to ActionClickListener
	 * with selector 7. The dialog has only remove and cancel buttons.
	 */
	public final void showFilePicker(String parameter_value){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View customView = inflater.inflate(R.layout.file_picker_dialog, null);

		builder.setView(customView);
		builder.setTitle(getString(R.string.act51)); 
		builder.setCancelable(true);

		Spinner mFileSpinner = (Spinner) customView.findViewById(R.id.spinnerMTYPE);
		TextView mFileTextView = (TextView) customView.findViewById(R.id.textViewFile);
		ImageButton mPickerButton = (ImageButton) customView.findViewById(R.id.imageButtonFile);

		ArrayAdapter<CharSequence> extrasadapter = ArrayAdapter.createFromResource(
				this, R.array.MIME_arrays, android.R.layout.simple_spinner_item);
		extrasadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mFileSpinner.setAdapter(extrasadapter);

		mPickerButton.setOnClickListener(new ActionClickListener(this, mFileSpinner, 7));

		// The spinner always starts on its first MIME type; the saved value does not restore it.
		mFileSpinner.setSelection(0);
		if(!("-1").equals(parameter_value)){
			// Kept as the label when parsing, the query or reading the name fails, since every
			// exception is caught below.
			String displayName = "file not found";
			try {
				Uri path = Uri.parse(parameter_value);
				if(!parameter_value.startsWith("content:")){
					displayName = path.getLastPathSegment();
				}else{
					Cursor cursor = context.getContentResolver().query(path, null, null, null, null);
					try {
						// For a content URI the provider's display name column is shown, and only
						// when the query returns at least one row.
						if (cursor != null && cursor.moveToFirst()) {
							cursor.moveToFirst();
							displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
						}
					} finally {
						cursor.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mFileTextView.setText(displayName);
		}

		builder.setNeutralButton(R.string.btn_remove, new ListDismissListener(this, 1));
		builder.setNegativeButton(R.string.btn_cancel, new ListDismissListener(this, 2));

		fileDialog = builder.create(); 
		fileDialog.show();
	}
	
	/**
	 * One shared text-entry dialog for many action codes; key picks the hint, label and keyboard
	 * type, and keys without a case keep the layout defaults. The OK listener gets the key, the
	 * field and selector 1.
	 */
	public final void showInputDialog(int key, String inputValue, String titleText){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View customView = inflater.inflate(R.layout.helper_tagid_dialog, null);

		builder.setView(customView);
		// Not cancelable, so the back key does not dismiss it; one of the three buttons must close
		// it.
		builder.setCancelable(false);

		EditText mExtraEditText = (EditText) customView.findViewById(R.id.editTextTAGID);
		TextView mExtraTextView = (TextView) customView.findViewById(R.id.textViewTAGID);
		builder.setTitle(titleText);
		// "-1" means no stored value, so the field starts empty instead of showing "-1".
		if(("-1").equals(inputValue))
			mExtraEditText.setText("");
		else
			mExtraEditText.setText(inputValue);
		switch (key) {
		case 19:
			mExtraEditText.setHint(R.string.act46_q);
			mExtraTextView.setText(R.string.act46);
			mExtraEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case 4:
			mExtraEditText.setHint(R.string.act25_q2);
			mExtraTextView.setText(R.string.act30);
			mExtraEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
			break;
		// Codes 1 and 2 share the same hint, label and phone keyboard.
		case 1:
		case 2:
			mExtraEditText.setHint(R.string.intent_wl);
			mExtraTextView.setText(R.string.extra_key_value);
			mExtraEditText.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case 24:
			mExtraEditText.setHint(R.string.act28_q);
			mExtraTextView.setText(R.string.act28);
			mExtraEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case 15:
			mExtraEditText.setHint(R.string.launchapp2_btMAC_q);
			mExtraTextView.setText(R.string.launchapp2_btMAC);
			mExtraEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case 14:
			mExtraEditText.setHint(R.string.launchapp2_bt_q);
			mExtraTextView.setText(R.string.launchapp2_bt);
			mExtraEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case 13:
			mExtraEditText.setHint(R.string.intent_hint);
			mExtraTextView.setText(R.string.launchapp2_usb);
			mExtraEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case 30:
			mExtraEditText.setHint(R.string.act66_q);
			mExtraTextView.setText(R.string.act66);
			mExtraEditText.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case 11:
			mExtraEditText.setHint(R.string.act24_q3);
			mExtraTextView.setText(R.string.act45);
			mExtraEditText.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case 10: //Tasker
			mExtraEditText.setHint(R.string.tskr_activ_ph);
			mExtraTextView.setText(R.string.tskr_activ);
			mExtraEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case 3:
			mExtraTextView.setText(R.string.act8);
			mExtraEditText.setHint(R.string.act24_q2);
			mExtraEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_URI);
			break;
		case 48:
			mExtraTextView.setText(R.string.act37);
			mExtraEditText.setHint(R.string.act37_q);
			mExtraEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_URI);
			break;
		}
		builder.setNeutralButton(R.string.btn_remove, new ListDismissListener(this, 7));
		builder.setNegativeButton(R.string.btn_cancel, new ListDismissListener(this, 8));
		builder.setPositiveButton(R.string.ok, new DialogActionListener2(this, key, mExtraEditText, 1));

		inputDialog = builder.create(); 
		inputDialog.show();
	}	
	
	/**
	 * Edits a 0 to 100 value such as a brightness level; the stored value must be a decimal
	 * integer or parseInt throws, which the catch in handleActivityAction logs, and no dialog is
	 * shown.
	 */
	public final void showSeekBarDialog(int key, String progress_value, String titleText){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View customView = inflater.inflate(R.layout.brightness_dialog, null);

		builder.setView(customView);
		builder.setTitle(titleText); 
		builder.setCancelable(true);

		SeekBar seekBar = (SeekBar) customView.findViewById(R.id.SeekBarBrightness);
		seekBar.setMax(100);
		
		// A stored "-1" gives progress -1, which the bar clamps to 0, so a new action starts at
		// the far left.
		seekBar.setProgress(Integer.parseInt(progress_value));

		builder.setNeutralButton(R.string.btn_remove, new ListDismissListener(this, 13));
		builder.setNegativeButton(R.string.btn_cancel, new ListDismissListener(this, 14));
		// Selector 2 makes DialogActionListener2 read the seek bar instead of a text field.
		builder.setPositiveButton(R.string.ok, new DialogActionListener2(this, key, seekBar, 2));

		progressDialog = builder.create(); 
		progressDialog.show();
	}
		
	/**
	 * Edits a mode with either an on/off/toggle choice or a level set on the seek bar; the
	 * checkbox decides which part is active. No stored parameter is passed, so the dialog opens in
	 * its layout's default state.
	 */
	public final void showModeDialog(int key){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View customView = inflater.inflate(R.layout.aplanemode_dialog, null);

		builder.setView(customView);
		builder.setTitle(R.string.act32); 
		builder.setCancelable(true);

		RadioGroup mRadioGroup = (RadioGroup) customView.findViewById(R.id.ModeRadioGroup);
		SeekBar seekBar = (SeekBar) customView.findViewById(R.id.LDSeekBar);
		CheckBox mCheckBoxRD = (CheckBox) customView.findViewById(R.id.APLCheckBoxRD);
		RadioButton mRadioButtonTurnOn = (RadioButton) customView.findViewById(R.id.APLRadioButtonON);
		RadioButton mRadioButtonTurnOff = (RadioButton) customView.findViewById(R.id.APLRadioButtonOFF);
		RadioButton mRadioButtonTOG = (RadioButton) customView.findViewById(R.id.APLRadioButtonTOG);
		
		// The listener gets the same views, so clicks keep the enabled states switched the way the
		// block below sets them first.
		mCheckBoxRD.setOnClickListener(new CheckToggleListener(mCheckBoxRD, mRadioGroup, mRadioButtonTurnOn, mRadioButtonTurnOff, mRadioButtonTOG, seekBar));

		// Checked means the seek bar is active and the radio choices are off; unchecked means the
		// reverse.
		if(mCheckBoxRD.isChecked()){
			mRadioGroup.setEnabled(false);
			mRadioButtonTurnOn.setEnabled(false);
			mRadioButtonTurnOff.setEnabled(false);
			mRadioButtonTOG.setEnabled(false);
			seekBar.setEnabled(true);
		}else{
			mRadioGroup.setEnabled(true);
			mRadioButtonTurnOn.setEnabled(true);
			mRadioButtonTurnOff.setEnabled(true);
			mRadioButtonTOG.setEnabled(true);
			seekBar.setEnabled(false);
		}

		builder.setNegativeButton(R.string.btn_cancel, new ListDismissListener(this, 15));
		builder.setNeutralButton(R.string.btn_remove, new ListDismissListener(this, 16));
		// WidgetSaveListener reads the checkbox, the three radio buttons and the seek bar when OK
		// is pressed.
		builder.setPositiveButton(R.string.ok, new WidgetSaveListener(this, mCheckBoxRD, mRadioButtonTurnOn, key, mRadioButtonTurnOff, mRadioButtonTOG, seekBar));

		modeDialog = builder.create(); 
		modeDialog.show();
	}

	/**
	 * Asks before an existing parameter-less action is overwritten; id 16 shows the contact-call
	 * texts and every other id shows the end-call texts. Both buttons go to ListDismissListener
	 * with selectors 9 and 10.
	 */
	public final void showConfirmDialog(int id){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setPositiveButton(R.string.ok, new ListDismissListener(this, 9));
		builder.setNegativeButton(R.string.btn_cancel, new ListDismissListener(this, 10));
		if(id==16){
			builder.setTitle(R.string.call_start_contact);
			builder.setMessage(R.string.call_start_contact_hint);
		}else{
			builder.setTitle(R.string.end_call_q);
			builder.setMessage(R.string.end_call_hint);
		}
		messageDialog = builder.create(); 
		messageDialog.show();
		
	}
	
	/**
	 * Maps an action code to its editor: a dialog, a launched activity or an immediate save.
	 * Negative codes, including the -1 from a failed lookup, do nothing. Any exception raised
	 * while building an editor is caught and logged at the end, so a malformed stored parameter
	 * leaves the activity showing only the list. Codes with no branch also do nothing.
	 */
	public final void handleActivityAction(String param, int activityNR){
		if (activityNR >= 0) {
			try {
				Log.v("NFC ReTag", "Activity helper " + activityNR);
				// Codes 9, 36 and 45 open the launch list with request codes 1, 3 and 16;
				// onActivityResult only finishes on RESULT_OK for those codes.
				if(activityNR==9){
					Intent intent = new Intent(getBaseContext(), Show_Launch_List.class);
					intent.putExtra("ROWID", tagId);
					intent.putExtra("ROWIDA", activityId);
					intent.putExtra("mCycle_ID", cycleId);
					intent.putExtra("TEMPLATE", isTemplate);
					intent.putExtra("ACTIVITY_NR", 9);
					startActivityForResult(intent, 1);
				}else if (activityNR == 4) {
					String title = getString(R.string.act30_info);
					showInputDialog(activityNR, param, title);
				}else if(activityNR==43){
					showBroadcastDialog("com.norvato.NFC_ReTAG.SIMPLE_RETAG_BROADCAST", 2);
				}else if(activityNR==44){
					showTemplateChooser();
				}else if (activityNR == 10 || activityNR == 42) {
					// The preference chooses manual entry (true) or the background request (false,
					// the default).
					boolean tasker_fallback = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext())
							.getBoolean("tasker_fallback", false);
					
					boolean isTaskerInstalled = false;
					Random mRandom = TaskerIntent.random;
					PackageManager pm = getBaseContext().getPackageManager();
					String packageName = null;
					// Two package names are probed; the second overrides the first when both are
					// installed, and packageName stays null only when neither is found.
					try {
						pm.getPackageInfo("net.dinglisch.android.tasker", 0);
						packageName= "net.dinglisch.android.tasker";
					} catch (PackageManager.NameNotFoundException e) {
						packageName=null;
					}
					try {
						pm.getPackageInfo("net.dinglisch.android.taskerm", 0);
						packageName= "net.dinglisch.android.taskerm";
					} catch (PackageManager.NameNotFoundException e) {
					}
					isTaskerInstalled = packageName != null;
					
				    if (!(isTaskerInstalled)) {
						Toast toast = Toast.makeText(getBaseContext(), R.string.tasker_install_help, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
				    }else{
						// With the preference on, code 10 opens the text dialog and code 42 opens
						// the broadcast editor with key 1.
						if(tasker_fallback){
							if(activityNR==10){
								String title=getString(R.string.tasker_hint);
								showInputDialog(activityNR, param, title);
							}else if(activityNR==42){
								showBroadcastDialog(param, 1);
							}
						}else{
							Toast toast = Toast.makeText(getBaseContext(), R.string.tasker_hint2, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP, 0, 0);
							toast.show();
							// Otherwise the request runs on a new thread with this activity, after
							// a toast announces it; the activity is not finished here.
							new Thread(new TaskerRunnable(activityNR, 2, liste.this)).start();
						}
				    }
				} else if (activityNR == 12) {
					String[] inputValues = getResources().getStringArray(R.array.vol);
					Toast toast = Toast.makeText(getBaseContext(), R.string.volume_toast_hint, Toast.LENGTH_LONG);
					toast.show();
					String title=getString(R.string.vol_helper);
					// The volume list preselects the index stored in param, as parsed in
					// showChoiceDialog.
					showChoiceDialog(inputValues, activityNR, param, title);
				}else if (activityNR == 1 || activityNR == 2) {
					String title="";
					if(activityNR==1){
						title=getString(R.string.act41_info);
					}else if(activityNR==2){
						title=getString(R.string.act35_info);
					}
					showInputDialog(activityNR, param, title);
				} else if (activityNR == 17 || activityNR == 18 || activityNR == 29) {
					String title="";
					if(activityNR==17)
						title=getString(R.string.act55_info);
					else if(activityNR==18)
						title=getString(R.string.act56_info);
					else if(activityNR==29)
						title = getString(R.string.SYNC_info);
					showSeekBarDialog(activityNR, param, title);
				} else if (activityNR == 5) {
					String[] inputValues = getResources().getStringArray(R.array.wifi_mode);
					String title = getString(R.string.act15_info);
					showChoiceDialog(inputValues, activityNR, param, title);
				}  else if (activityNR == 23) {
					// Uses the managed-dialog API, which calls onCreateDialog with DIALOG_TIME_ID.
					showDialog(DIALOG_TIME_ID);
				} else if (activityNR == 6) {
					String[] inputValues = getResources().getStringArray(R.array.wifi_mode);
					String title = getString(R.string.act52_info);
					showChoiceDialog(inputValues, activityNR, param, title);
				} else if (activityNR == 7) {
					String[] inputValues = getResources().getStringArray(R.array.rotation_angle);
					String title = getString(R.string.act53_info);
					showChoiceDialog(inputValues, activityNR, param, title);
				} else if (activityNR == 19) {
					String title = getString(R.string.act46_info);
					showInputDialog(activityNR, param, title);
				} else if (activityNR == 3) {
					String title = getString(R.string.act24_q6);
					showInputDialog(activityNR, param, title);
				} else if (activityNR == 24) {
					String title = getString(R.string.act28_info);
					showInputDialog(activityNR, param, title);
				} else if (activityNR == 14) {
					String title = getString(R.string.connect_BT_info);
					showInputDialog(activityNR, param, title);
				} else if (activityNR == 15) {
					String title = getString(R.string.connect_BTMAC_info);
					showInputDialog(activityNR, param, title);
				} else if (activityNR == 16 || activityNR == 0 || activityNR == 35) {
					if (activityId == -1) {
						saveActivity(String.valueOf(activityNR), tagId, "", "", cycleId);
					}else{
						if(!("-1".equals(param))){
							showConfirmDialog(activityNR);
							return;
						}
						updateActivity(activityId, tagId, String.valueOf(activityNR), "", "");
					}
					finish();
				} else if (activityNR == 13) {
					String title = getString(R.string.launchapp2_usb_info);
					showInputDialog(activityNR, param, title);
				}else if (activityNR == 11) {
					String title = getString(R.string.act45_info);
					showInputDialog(activityNR, param, title);
				}else if (activityNR == 20) {
					String[] inputValues = getResources().getStringArray(R.array.wifi_mode);
					String title = getString(R.string.act60_info);
					showChoiceDialog(inputValues, activityNR, param, title);
				}else if (activityNR == 21) {
					String[] inputValues = getResources().getStringArray(R.array.wifi_mode);
					String title = getString(R.string.act61_info);
					showChoiceDialog(inputValues, activityNR, param, title);
				}else if (activityNR == 22) {
					String[] inputValues = getResources().getStringArray(R.array.wifi_mode);
					String title = getString(R.string.act67_info);
					showChoiceDialog(inputValues, activityNR, param, title);
				}else if (activityNR == 8) {
					String[] inputValues = getResources().getStringArray(R.array.wifi_mode);
					String title = getString(R.string.act12_info);
					showChoiceDialog(inputValues, activityNR, param, title);
				} else if (activityNR == 25) {
					showModeDialog(activityNR);
				} else if (activityNR == 26) {
					Toast.makeText(getBaseContext(), R.string.act62_info, Toast.LENGTH_LONG).show();
					
					String[] inputValues = getResources().getStringArray(R.array.wifi_mode);
					String title = getString(R.string.act32_info);
					showChoiceDialog(inputValues, activityNR, param, title);
				} else if (activityNR == 27) {
					Toast.makeText(getBaseContext(), R.string.act85, Toast.LENGTH_LONG).show();
					String[] inputValues = getResources().getStringArray(R.array.wifi_mode);
					String title = getString(R.string.act76_info);
					showChoiceDialog(inputValues, activityNR, param, title);
				} else if (activityNR == 28) {
					showWifiNetworks(activityNR);
				} else if (activityNR == 30) {
					String title = getString(R.string.act66_info);
					showInputDialog(activityNR, param, title);
				} else if (activityNR == 31) {
					String[] inputValues = getResources().getStringArray(R.array.airplane);
					String title = getString(R.string.aplane_info);
					showChoiceDialog(inputValues, activityNR, param, title);
				} else if (activityNR == 32) {
					String[] inputValues = getResources().getStringArray(R.array.sms_mode);
					String title = getString(R.string.sms_mode_info);
					showChoiceDialog(inputValues, activityNR, param, title);
				} else if (activityNR == 33) {
					getString(R.string.acbtn3_hint);
					// The stored parameter is parsed by showSsidDialog with its length-prefixed
					// layout.
					showSsidDialog(param, activityNR);
				} else if (activityNR == 36) {
					Intent intent = new Intent(getBaseContext(), Show_Launch_List.class);
					intent.putExtra("ROWID", tagId);
					intent.putExtra("ROWIDA", activityId);
					intent.putExtra("mCycle_ID", cycleId);
					intent.putExtra("TEMPLATE", isTemplate);
					intent.putExtra("ACTIVITY_NR", 36);
					startActivityForResult(intent, 3);
					
				} else if (activityNR == 37) {
					String[] inputValues = getResources().getStringArray(R.array.off_on2);
					String title = getString(R.string.tethering);
					showChoiceDialog(inputValues, activityNR, param, title);
				} else if (activityNR == 38 || activityNR == 39 || activityNR == 40) {
					// Codes 38 to 40 launch the system ringtone picker; launchRingtonePicker maps
					// each to its own request code.
					launchRingtonePicker(param, activityNR);
				}else if (activityNR == 41) {
					String title = getString(R.string.act77_info);
					String[] inputValues = getResources().getStringArray(R.array.wifi_mode);
					showChoiceDialog(inputValues, 41, param, title);
				}else if (activityNR == 45) {
					Intent intent = new Intent(getBaseContext(), Show_Launch_List.class);
					intent.putExtra("ROWID", tagId);
					intent.putExtra("ROWIDA", activityId);
					intent.putExtra("mCycle_ID", cycleId);
					intent.putExtra("TEMPLATE", isTemplate);
					intent.putExtra("ACTIVITY_NR", 45);
					startActivityForResult(intent, 16);
				}else if (activityNR == 46) {
					String[] inputValues = getResources().getStringArray(R.array.wifi_mode);
					String title = getString(R.string.act98_q);
					showChoiceDialog(inputValues, activityNR, param, title);
				}else if (activityNR == 47) {
					String[] inputValues = getResources().getStringArray(R.array.wifi_mode);
					String title = getString(R.string.act88);
					showChoiceDialog(inputValues, activityNR, param, title);
				}else if (activityNR == 48) {
					String title = getString(R.string.act37_info);
					showInputDialog(activityNR, param, title);
				}else if (activityNR == 49) {
					String[] inputValues = getResources().getStringArray(R.array.sounds_mode);
					String title = getString(R.string.act89);
					showChoiceDialog(inputValues, activityNR, param, title);
				}else if (activityNR == 50) {
					// Code 50 opens the cycle list and ignores param.
					showCycleChooser();
				}else if (activityNR == 51) {
					showTimeDialog(param);
				}else if (activityNR == 52) {
					//Select File
					showFilePicker(param);
				}else if (activityNR == 53) {
					showRadioDialog(param);
				}else if (activityNR == 54) {
					showCheckTextDialog(param);
				}else if (activityNR == 55) {
					showTwoFieldDialog(param);
				}else if (activityNR == 61) {
					String title = getString(R.string.act90);
					String[] inputValues = getResources().getStringArray(R.array.show_date_time_only);
					showChoiceDialog(inputValues, 61, param, title);
				}	
			} catch (Exception e) {
				Log.v("Error spinner ReTAG", e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Edits a time of day with a flag and an optional label. Worked example: "1073005Wake" gives
	 * flag "1" (checked), hour 07, minute 30, second 05 and label "Wake". A flag of "0" unchecks
	 * the box and any other character checks it. The OK listener reads all three pickers, the
	 * label and the box.
	 */
	public final void showTimeDialog(String parameter_value){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View customView = inflater.inflate(R.layout.time_date_dialog, null);

		builder.setView(customView);
		builder.setTitle(getString(R.string.time_date_title)); 
		builder.setCancelable(true);

		NumberPicker hour = (NumberPicker) customView.findViewById(R.id.numberPickerDTHour);
		NumberPicker minute = (NumberPicker) customView.findViewById(R.id.numberPickerDTMinute);
		NumberPicker second = (NumberPicker) customView.findViewById(R.id.numberPickerDTSecond);
		EditText editText = (EditText) customView.findViewById(R.id.editTextdialogText1);
		CheckBox checkbox = (CheckBox) customView.findViewById(R.id.checkBoxdialog1);
		
		// Ranges are set before values are restored, so the pickers can hold 0 to 23 and 0 to 59.
		hour.setMinValue(0);
		hour.setMaxValue(23);
		minute.setMinValue(0);
		minute.setMaxValue(59);
		second.setMinValue(0);
		second.setMaxValue(59);

		getString(R.string.set_clock_hint);
		if(!("-1").equals(parameter_value)){
			// Layout: active flag, HH, MM, SS, optional label
			String activDate = parameter_value.substring(0, 1);
			String setHour = parameter_value.substring(1, 3);
			String setMinute = parameter_value.substring(3, 5);
			String setSecond = parameter_value.substring(5, 7);
	
			int setMinDate = 7;
			String mLabelDate = "";
			// The label is taken only when characters follow the seven fixed ones; exactly seven
			// characters give an empty label.
			if(parameter_value.length()>setMinDate)
				mLabelDate = parameter_value.substring(setMinDate);
	
			hour.setValue(Integer.parseInt(setHour));
			minute.setValue(Integer.parseInt(setMinute));
			second.setValue(Integer.parseInt(setSecond));
			editText.setText(mLabelDate);
			
			if(("0").equals(activDate)){
				checkbox.setChecked(false);
			}else{
				checkbox.setChecked(true);
			}
		}
		
		builder.setNeutralButton(R.string.btn_remove, new ListDismissListener(this, 3));
		builder.setNegativeButton(R.string.btn_cancel, new ListDismissListener(this, 4));
		builder.setPositiveButton(R.string.ok, new PickerConfirmListener(this, hour, minute, second, editText, checkbox));

		timeDialog = builder.create(); 
		timeDialog.show();
	}
	
	/**
	 * Action code 38 maps to request code 12 (ringtone), 39 to 13 (notification) and 40 to 14
	 * (alarm). Any other code is treated as ringtone with 12.
	 */
	public final void launchRingtonePicker(String param, int activityNR) {
		// Defaults select the ringtone type with request code 12, which also covers any code other
		// than 39 and 40.
		int ringtoneType = RingtoneManager.TYPE_RINGTONE;
		String title = "Ringtone";
		int requestCode=12;
		if (activityNR == 39) {
			requestCode=13;
			ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
			title = "Notification";
		}else if (activityNR == 40) {
			requestCode=14;
			ringtoneType = RingtoneManager.TYPE_ALARM;
			title = "Alarm";
		}
		// The picker opens on the current system default for the type unless a stored URI other
		// than "-1" replaces it.
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(getBaseContext(), ringtoneType);
		if(!(param.equals("-1"))){
			try {
				uri = Uri.parse(param);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Setting an intent and responding to the choice that was made
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, title);
		// Asks the picker to include DRM-protected sounds in its list.
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_INCLUDE_DRM, true);
		
		// The request code tells onActivityResult which action code (38, 39 or 40) to store.
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Handles results from the launched pickers. Only RESULT_OK is acted on; other results are
	 * logged with the intent text. Request codes 11, 15 and unknown codes return without
	 * finishing; every other handled code finishes after any store. Request code 15 reopens the
	 * broadcast editor with the returned data string, so the activity stays open for that dialog.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    if (resultCode == RESULT_OK) {
	    	switch (requestCode) {
	    	case 11:
	    		return;
	    	case 2:
	    		// "#" remains the stored value when no data intent came back, because the
	    		// resulting exception is caught.
	    		String value_T = "#";
	    		try {
	    			value_T = data.getDataString();
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	    		// Request code 2 always stores action code "10" with the data string as both
	    		// values.
	    		if(activityId==-1){
	    			saveActivity("10", tagId, value_T, value_T, cycleId);
	    		}else{
	    			updateActivity(activityId, tagId, "10", value_T, value_T);
	    		}
	    		Log.v("NFC ReTag", "Parameter: "+value_T);
	    		break;
	    	case 12:
	    	case 13:
	    	case 14:
	    		//ringtone
	    		Bundle extras = data.getExtras();
	    		// Reverses the mapping in launchRingtonePicker: request code 13 gives key 39 and
	    		// 14 gives key 40.
	    		int key = 38;
	    		if(requestCode==13)
	    			key = 39;
	    		else if(requestCode==14)
	    			key = 40;
		        String value = "";
	    		Uri pickedUri = null;
	    	    if(extras!=null){
	    	    	pickedUri = extras.getParcelable(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
	    	    }
	    	    // When no URI was picked (silent selected, or no extras) toString throws, the
	    	    // exception is caught and an empty value is stored.
	    	    try {
	    			value = pickedUri.toString();
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	    	    if(activityId==-1){
	    			// The returned row id is kept in activityId, although the activity finishes
	    			// right after.
	    			activityId=saveActivity(String.valueOf(key), tagId, value, "File", cycleId);
	    		}else{
	    			updateActivity(activityId, tagId, String.valueOf(key), value, "File");
	    		}
	    		break;
	    	case 15:
	    		String value_A = "#";
				try {
					value_A = data.getDataString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				showBroadcastDialog(value_A, 1);
				return;
	    	case 16:
	    	case 1:
	    	case 3:
	    		break;
	    	case 17:
	    		// Request code 17 stores action "52" with the resolved file reference as both
	    		// values; a null intent stores nothing and still finishes.
	    		if(data!=null){
		    	    String uri_String = data.getData().toString();
					String value3 = "file error";
					try {
						value3 = resolveUri(uri_String);
						Log.v("NFC ReTag", "Activity: 52 Para: "+value3);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(activityId==-1){
						saveActivity("52", tagId, value3, value3, cycleId);
					}else{
						updateActivity(activityId, tagId, "52", value3, value3);
					}
	    		}
				break;
	    	default:
	    		return;
	    	}
	    	finish();
	    }else {
	    	String mdata = "";
	    	try {
	    		if(data!=null)
	    			mdata=data.toString();
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	Log.v("NFC ReTag", "requestcode: "+requestCode+"  resultcode: "+resultCode+" intentdata: "+mdata);
	    }
	}

	// Turns a content:// URI from a document picker into a usable path or media URI where possible
	public final String resolveUri(String value){
		// Returned unchanged for anything that is not a content URI and for content URIs that
		// match no rule below.
		String value2 = value;
		Cursor cursor = null;
		Uri uri = Uri.parse(value2);
		if (value2.startsWith("content:")) {
			// "NoMime" stands in for an unknown or failed type, so the contains checks below never
			// see null.
			String mimeType = "NoMime";
			try {
				mimeType=context.getContentResolver().getType(uri);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mimeType == null)
				mimeType = "NoMime";
			Log.i("NFC ReTag", "mime type: "+mimeType);
			cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				cursor.moveToFirst();
				
				String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				String uriString = "";
				if ("com.android.providers.downloads.documents".equals(uri.getAuthority()) &&
						!mimeType.contains("application")) {
				    value2="file://"+Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+displayName;
				    cursor.close();
				    return value2;
				}else{
					// When the provider has a non-empty DATA column, only application types return
					// that path; other types return the original content URI.
					if (cursor.getColumnIndex(MediaStore.MediaColumns.DATA) > -1 && !("").equals(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)))) {
						if(mimeType.contains("application")){
							value2 = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
						}
						cursor.close();
						return value2;
					}else if(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) > -1 && cursor.getString(cursor.getColumnIndex("document_id")) != null){
						String docId = cursor.getString(cursor.getColumnIndex("document_id"));
						Log.i("NFC ReTag", "ID: "+docId);
						
						String[] split = docId.split(":");
						if (split[0].equals("primary")) {
							value2 = "file://" + Environment.getExternalStorageDirectory() + "/" + split[1];
						}
						
						if (split[0].equals("audio")) {
							// Audio ids become a media content URI plus the id; on emulated
							// storage "internal" is replaced by "external" in that URI.
							uriString  = MediaStore.Audio.Media.getContentUriForPath (docId).toString ();
							if (Environment.isExternalStorageEmulated ()) {
								uriString  = uriString .replace ("internal", "external");
							}
							value2 = uriString  + "/" + split [1];
						}
						
						if (split[0].equals("video")) {
							value2 = "content://media/external/video/media/" + split[1];
						}
						
						if (split[0].equals("image")) {
							value2 = "content://media/external/images/media/" + split[1];
						}
						cursor.close();
						return value2;
					}
				}
				// Reached when neither column rule applied. A download document (here only one
				// whose type contains "application") is mapped to the Downloads directory path;
				// other authorities keep the original URI.
				cursor.close();
				if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
					value2="file://"+Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+displayName;
				}
			} else if (cursor != null) {
				cursor.close();
			}
		}
		return value2;
	}
	
	/**
	 * Inserts into the template table when isTemplate is set and returns the new row id from the
	 * adapter; the template insert takes no cycle and puts tagId first.
	 */
	public final long saveActivity(String value, long tagId, String value2, String value3, int cycle) {
		if(!isTemplate){
			return dbAdapter.insertActivity(value, tagId, value2, value3, cycle);
		}else{
			return dbAdapter.insertTemplateActivity(tagId, value, value2, value3);
		}
	}
	/**
	 * Updates the same row in whichever table isTemplate selects, with the same arguments in both
	 * cases.
	 */
	public final void updateActivity(long activityId, long tagId, String activityRequest, String value2, String value3) {
		if(!isTemplate){
			dbAdapter.updateActivity(activityId, tagId, activityRequest, value2, value3);
		}else{
			dbAdapter.updateTemplateActivity(activityId, tagId, activityRequest, value2, value3);
		}
	}
	
	/**
	 * Single-choice list whose preselected item is the stored parameter read as an index. Example:
	 * param "2" checks the third entry, while "-1" or a non-number such as "DUMMY" checks none.
	 * The pick goes to ItemSelectListener with the action code and selector 0.
	 */
	public final void showChoiceDialog(String[] inputValues, final int nr, String param, String title_info){
		int checkedItem = -1;
		
		try {
			checkedItem = Integer.parseInt(param);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The title is the per-action info text followed directly by the shared choose_action
		// text.
		builder.setTitle(title_info + getString(R.string.choose_action));
		builder.setSingleChoiceItems(inputValues, checkedItem, new ItemSelectListener(liste.this, inputValues, nr, 0));
		builder.setNegativeButton(R.string.btn_cancel, new ListDismissListener(this, 11));
		builder.setNeutralButton(R.string.btn_remove, new ListDismissListener(this, 12));

		choiceDialog = builder.create(); 
		choiceDialog.show();
	}
	
	/**
	 * Only DIALOG_TIME_ID builds a dialog: a TimePickerDialog in 12-hour mode starting at hour and
	 * minute. Every other id returns null.
	 */
	@Override
	public final Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_TIME_ID:
			return new TimePickerDialog(this, timeSetListener, hour, minute, false);
		}
		return null;
	}
	
	/**
	 * Order matters here: the database and context are set up before handleActivityAction runs,
	 * because its dialogs and saves use them. Values restored from the saved state are replaced
	 * whenever the intent has extras. Without extras no list or lookup happens and only the layout
	 * is shown.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_v_info);
		
		String[] groups = getResources().getStringArray(R.array.action_array);
		String[] child0 = getResources().getStringArray(R.array.F1);
		String[] child1 = getResources().getStringArray(R.array.F2);
		String[] child2 = getResources().getStringArray(R.array.F3);
		String[] child3 = getResources().getStringArray(R.array.F4);
		String[] child4 = getResources().getStringArray(R.array.F5);
		String[] child5 = getResources().getStringArray(R.array.F6);
		String[] child6 = getResources().getStringArray(R.array.F7);
		
		dbAdapter = new TAGDBAdapter(this);
		dbAdapter.openDatabase();
		// Reset before the extras are read, so a missing "TEMPLATE" extra means the normal tables.
		isTemplate=false;
		context = getApplicationContext();

		if (savedInstanceState != null) {
			tagId = (Long) savedInstanceState.getSerializable("_id");
			activityId = (Long) savedInstanceState.getSerializable("activity_id");
			cycleId = (Integer) savedInstanceState.getSerializable("activity_cycle");
		}
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			tagId = extras.getLong("Tag_ID");
			activityId = extras.getLong("Activity_ID");
			cycleId = extras.getInt("mCycle_ID");
			isTemplate = extras.getBoolean("TEMPLATE");

			int activityNR = -1;
			String activityRequest = "";
			parameter = "DUMMY";
			// A new action (id -1) skips the lookup and opens no editor; the user starts from the
			// catalogue list.
			if(activityId >-1){
				activityRequest = String.valueOf(activityId);
				
				if(!isTemplate){
					Uri activityIdUri = Uri.withAppendedPath(TagDB_Provider.activityRowIdUri, activityRequest);
					String columns[] = new String[] { "activity_a", "parameter" };
					Cursor cActivity = getBaseContext().getContentResolver().query(activityIdUri, columns, null, null, null);
					// A missing row sets the code to "-1", so handleActivityAction receives -1 and
					// does nothing.
					if (cActivity != null && cActivity.getCount() > 0) {
						cActivity.moveToFirst();
						activityRequest = cActivity.getString(cActivity.getColumnIndexOrThrow("activity_a"));
						parameter = cActivity.getString(cActivity.getColumnIndexOrThrow("parameter"));
					} else
						activityRequest = "-1";
					if (cActivity != null)
						cActivity.close();
				}else{
					Uri activityIdUri = Uri.withAppendedPath(TagDB_Provider.templateActivityIdUri, activityRequest);
					String columns[] = new String[] { "activity_t", "parameter" };
					Cursor cActivity = getBaseContext().getContentResolver().query(activityIdUri, columns, null, null, null);
					if (cActivity != null && cActivity.getCount() > 0) {
						cActivity.moveToFirst();
						activityRequest = cActivity.getString(cActivity.getColumnIndexOrThrow("activity_t"));
						parameter = cActivity.getString(cActivity.getColumnIndexOrThrow("parameter"));
					} else
						activityRequest = "-1";
					if (cActivity != null)
						cActivity.close();
				}
				
				// A stored code that is not a number leaves activityNR at -1, which also opens
				// nothing.
				try {
					activityNR = Integer.parseInt(activityRequest);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				
				// The editor opens before the list below is attached, so the list is filled in
				// behind it.
				handleActivityAction(parameter, activityNR);
			}
			Log.d("NFC ReTag", "Activity_ID: "+String.valueOf(activityId)+" TagID: "+tagId+"Activity: "+activityRequest);
			PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			
			// Set up data structure.
			int groupNum = groups.length;
			ArrayList<HashMap<String,String>> groupData = new ArrayList<HashMap<String,String>>();
			ArrayList<ArrayList<HashMap<String,String>>> childData = new ArrayList<ArrayList<HashMap<String,String>>>();
			HashMap<String,String> newType;
			ArrayList<HashMap<String,String>> newChildData;
			for (int i = 0; i < groupNum; i++) {
				// New type entry and add to group Data.
				newType = new HashMap<String, String>();
				groupData.add(newType);
				newType.put("Group NAME", groups[i]);
				newType.put("Group ID", String.valueOf(i));
				// New child list and add to childData.
				newChildData = new ArrayList<HashMap<String,String>>();
				if (i==0) {
					int len = child0.length;
					for (int j = 0; j < len; j++) {
						// New entry and add to child list.
						HashMap<String ,String> newEntry = new HashMap<String, String>();
						newChildData.add(newEntry);
						newEntry.put("Group NAME", child0[j]);
						newEntry.put("Group ID", String.valueOf(i));
						newEntry.put("Child ID", String.valueOf(j));
					}
				}else if (i==1) {
					int len = child1.length;
					for (int k = 0; k < len; k++) {
						HashMap<String ,String> newEntry = new HashMap<String, String>();
						newChildData.add(newEntry);
						newEntry.put("Group NAME", child1[k]);
						newEntry.put("Group ID", String.valueOf(i));
						newEntry.put("Child ID", String.valueOf(k));
					}
				}else if (i==2) {
					int len = child2.length;
					for (int k = 0; k < len; k++) {
						HashMap<String ,String> newEntry = new HashMap<String, String>();
						newChildData.add(newEntry);
						newEntry.put("Group NAME", child2[k]);
						newEntry.put("Group ID", String.valueOf(i));
						newEntry.put("Child ID", String.valueOf(k));
					}
				}else if (i==3) {
					int len = child3.length;
					for (int k = 0; k < len; k++) {
						HashMap<String ,String> newEntry = new HashMap<String, String>();
						newChildData.add(newEntry);
						newEntry.put("Group NAME", child3[k]);
						newEntry.put("Group ID", String.valueOf(i));
						newEntry.put("Child ID", String.valueOf(k));
					}
				}else if (i==4) {
					int len = child4.length;
					for (int k = 0; k < len; k++) {
						HashMap<String ,String> newEntry = new HashMap<String, String>();
						newChildData.add(newEntry);
						newEntry.put("Group NAME", child4[k]);
						newEntry.put("Group ID", String.valueOf(i));
						newEntry.put("Child ID", String.valueOf(k));
					}
				}else if (i==5) {
					int len = child5.length;
					for (int k = 0; k < len; k++) {
						HashMap<String ,String> newEntry = new HashMap<String, String>();
						newChildData.add(newEntry);
						newEntry.put("Group NAME", child5[k]);
						newEntry.put("Group ID", String.valueOf(i));
						newEntry.put("Child ID", String.valueOf(k));
					}
				}else if (i==6) {
					int len = child6.length;
					for (int k = 0; k < len; k++) {
						HashMap<String ,String> newEntry = new HashMap<String, String>();
						newChildData.add(newEntry);
						newEntry.put("Group NAME", child6[k]);
						newEntry.put("Group ID", String.valueOf(i));
						newEntry.put("Child ID", String.valueOf(k));
					}
				}
				childData.add(newChildData);
			}
			// Groups and children both show their name in the first text view and their group
			// index in android.R.id.text2.
			adapter = new SimpleExpandableListAdapter(
					liste.this, 
					groupData, 
					android.R.layout.simple_expandable_list_item_1, 
					new String[] {"Group NAME", "Group ID"}, 
					new int[] {android.R.id.text1, android.R.id.text2}, 
					childData, 
					R.layout.simple_expandable_list_item_2, 
					new String[] {"Group NAME", "Group ID"}, 
					new int[] {R.id.text1, android.R.id.text2});
			ExpandableListView expandListView = getExpandableListView();
			expandListView.setAdapter(adapter);
			// Child taps go to ChildClickListener, built with this activity.
			getExpandableListView().setOnChildClickListener(new ChildClickListener(this));
		}
		// The home-up arrow leads to onMenuItemSelected, which finishes the activity.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * Closes the database, then dismisses every dialog field that was created, so no dialog window
	 * outlives the activity.
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		dbAdapter.closeDatabase();
		
		if(choiceDialog!=null)
			choiceDialog.dismiss();
		if(wifiDialog!=null)
			wifiDialog.dismiss();
		if(modeDialog!=null)
			modeDialog.dismiss();
		if(inputDialog!=null)
			inputDialog.dismiss();
		if(progressDialog!=null)
			progressDialog.dismiss();
		if(messageDialog!=null)
			messageDialog.dismiss();
		if(wifiDialog2!=null)
			wifiDialog2.dismiss();
		if(broadcastDialog!=null)
			broadcastDialog.dismiss();
		if(templateDialog!=null)
			templateDialog.dismiss();
		if(cycleDialog!=null)
			cycleDialog.dismiss();
		if(itemDialog!=null)
			itemDialog.dismiss();
		if(fileDialog!=null)
			fileDialog.dismiss();
		if(timeDialog!=null)
			timeDialog.dismiss();
		if(checkTextDialog!=null)
			checkTextDialog.dismiss();
		if(twoFieldDialog!=null)
			twoFieldDialog.dismiss();
	}
	
	/**
	 * Home finishes the activity, and the item is still passed on to the superclass afterwards
	 * because the case has no return.
	 */
	@Override
	public final boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	@Override
	public final void onPause() {
		super.onPause();
	}
	
	/**
	 * Reopens the database on every resume, including the first one right after onCreate opened
	 * it; only onDestroy closes it.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		dbAdapter.openDatabase();
	}
	
	/**
	 * The three ids are saved as boxed serializables; onCreate casts them back to Long, Long and
	 * Integer under the same keys.
	 */
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("_id", tagId);
		outState.putSerializable("activity_id", activityId);
		outState.putSerializable("activity_cycle", cycleId);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public final void onStart() {
		super.onStart();
	}
	
	@Override
	public final void onStop() {
		super.onStop();
	}
}
