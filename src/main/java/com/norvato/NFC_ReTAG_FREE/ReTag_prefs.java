/*
 * Settings screen built from the retag_prefs resource: onCreate looks up each preference by key,
 * then bindPreferenceListeners gives each one a click listener object that holds this activity.
 * Results arriving in onActivityResult under request codes 17, 18 and 19 update the plugin
 * checkboxes, show a calendar picker or open a timestamp-text dialog. Two update methods read a
 * boolean preference and enable or disable a named component of this package. A shared-preference
 * listener, registered only between onResume and onPause, forwards the show_pluginrequest setting
 * to ConnectPlugin.
 */
package com.norvato.NFC_ReTAG_FREE;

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
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ReTag_prefs extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private Preference importPref;
	private Preference exportPref;
	private Preference writeAARPref;
	/**
	 * Holds the most recent import dialog built by showImportDialog; it is public so code outside
	 * this class can reach it.
	 */
	public AlertDialog alertDialog;
	private Preference disableInChooserPref;
	/**
	 * Cached copy of disable_in_chooser, refreshed on every updateChooserComponent call.
	 */
	private Boolean disableInChooser;
	private Preference repairPref;
	private Preference disableActivityTagPref;
	private boolean disableActivityTag;
	private Preference updatePluginPref;
	private Preference requestPluginRootPref;
	private CheckBoxPreference pluginInstalledPref;
	private CheckBoxPreference pluginHasSecSettingPref;
	private Preference showPluginRequestPref;
	private CheckBoxPreference showPluginRequestBox;
	private Preference calIdPref;
	private Preference timestampTxtPref;
	TAGDBAdapter dbAdapter;
	/**
	 * Kept as a field so onDestroy can dismiss the timestamp-text dialog if it is still showing.
	 */
	Dialog textDialog;

	/**
	 * Must run after the findPreference lookups in onCreate. A key missing from the resource
	 * leaves its field null, and the matching setter call then throws.
	 */
	private void bindPreferenceListeners() {

		// Bind import preference
		importPref.setOnPreferenceClickListener(new ImportPrefListener(this));

		// Bind export preference
		exportPref.setOnPreferenceClickListener(new ExportPrefListener(this));

		calIdPref.setOnPreferenceClickListener(new CalIdPrefListener(this));

		timestampTxtPref
				.setOnPreferenceClickListener(new TimestampPrefListener(this));

		updatePluginPref
				.setOnPreferenceClickListener(new UpdatePluginListener(this));

		requestPluginRootPref
				.setOnPreferenceClickListener(new RequestPluginRootListener(
						this));

		showPluginRequestPref
				.setOnPreferenceClickListener(new ShowPluginInfoListener(this));

		repairPref.setOnPreferenceClickListener(new RepairPrefListener(this));

		writeAARPref.setOnPreferenceClickListener(new WriteAARListener(this));

		disableInChooserPref
				.setOnPreferenceClickListener(new DisableInChooserListener(this));

		disableActivityTagPref
				.setOnPreferenceClickListener(new DisableActivityTagListener(this));

	}

	/**
	 * Reads disable_in_chooser, which defaults to false, so the component stays enabled until the
	 * box has been set. DONT_KILL_APP keeps the app process running while the component state
	 * changes.
	 */
	public void updateChooserComponent() {

		disableInChooser = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext()).getBoolean(
						"disable_in_chooser", false);

		getPackageManager().setComponentEnabledSetting(
				new ComponentName(getPackageName(),
						"com.norvato.NFC_ReTag_dispatch"),
				disableInChooser ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
						: PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	/**
	 * Same pattern as updateChooserComponent, driven by disable_activityTag and applied to the
	 * dispatch_tag component.
	 */
	public void updateTagComponent() {

		disableActivityTag = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext()).getBoolean(
						"disable_activityTag", false);

		getPackageManager().setComponentEnabledSetting(
				new ComponentName(getPackageName(),
						"com.norvato.NFC_ReTag_dispatch_tag"),
				disableActivityTag ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
						: PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);

	}

	// Let the user pick one of the files in the app's storage folder
	public void showImportDialog() {
		// File.list returns null when the path is not a readable directory, and the names it
		// returns come in no guaranteed order.
		String[] files = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/NFC ReTAG/" + NFC_ReTAG.folderName + "/").list();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.choose_a_file_to_import);
		// The listener receives the same array shown in the dialog, so the index of the clicked
		// row maps straight back to a file name.
		builder.setItems(files, new ImportFileListener(this, files));
		alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each of the three plugin-check codes sets both checkboxes and the root-request enable
		// flag together, and any other code leaves them unchanged. For example, result 11 checks
		// "installed", unchecks the secure-setting box and enables the root request.
		if (requestCode == 17) {
			// Result of the plugin check
			Log.v("ReTagDebug", "Result from check: " + resultCode);
			if (resultCode == 10) {
				pluginInstalledPref.setChecked(false);
				pluginHasSecSettingPref.setChecked(false);
				requestPluginRootPref.setEnabled(false);
			} else if (resultCode == 11) {
				pluginInstalledPref.setChecked(true);
				pluginHasSecSettingPref.setChecked(false);
				requestPluginRootPref.setEnabled(true);
			} else if (resultCode == 12) {
				pluginInstalledPref.setChecked(true);
				pluginHasSecSettingPref.setChecked(true);
				requestPluginRootPref.setEnabled(false);
			}
		} else if (resultCode == RESULT_OK && requestCode == 18) {
			// Calendars delivered by the plugin
			Log.e("ReTagDebug", "plugin onresult (timestamp pref) received");
			if (data != null) {
				try {
					// The name and id lists are read as index-aligned: row n shows entry n of
					// Cal_name, and CalendarSelectListener receives the id list to look up entry
					// n. Any null or cast failure is only printed, so no dialog appears.
					ArrayList calendarNames = (ArrayList) data
							.getSerializableExtra("Cal_name");
					ArrayList calendarIds = (ArrayList) data
							.getSerializableExtra("Cal_id");
					String currentCalendarId = data.getStringExtra("Cal_id_pref");
					CharSequence[] items = (CharSequence[]) calendarNames
							.toArray(new CharSequence[calendarNames.size()]);

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.choose_calendar_current_id)
							+ " " + currentCalendarId + "):");
					builder.setItems(items, new CalendarSelectListener(this,
							calendarIds));
					builder.create().show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (resultCode == RESULT_OK && requestCode == 19) {
			// Timestamp text delivered by the plugin
			Log.e("ReTagDebug", "plugin onresult (timestamp txt) received");
			if (data != null) {
				String timestampText = data.getStringExtra("timestamp_txt");

				// Each timestamp result builds a new dialog and replaces the reference held in the
				// field.
				textDialog = new Dialog(this);
				textDialog.setContentView(R.layout.add_prefixtext_parameter);
				textDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				textDialog.setCancelable(true);

				EditText text = (EditText) textDialog
						.findViewById(R.id.text_parameter);
				textDialog.setTitle("Set pre-configured timestamp text");
				text.setText(timestampText);
				text.setHint(R.string.add_title_prefix);

				Button cancel = (Button) textDialog
						.findViewById(R.id.cancel_text_parameter);
				cancel.setOnClickListener(new TimestampTextCancelListener(this));

				Button confirm = (Button) textDialog
						.findViewById(R.id.confirm_text_parameter);
				// The listener receives the EditText itself, so it reads whatever the user has
				// typed at the moment of the click.
				confirm.setOnClickListener(new TimestampTextConfirmListener(
						this, text));

				textDialog.show();
			} else {
				Log.v("ReTagDebug", "ERROR: data intent empty");
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Portrait is requested here rather than in onCreate, so the request is made only once a
		// configuration change reaches this activity.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.layout.retag_prefs);

		dbAdapter = new TAGDBAdapter(this);

		repairPref = findPreference("RepairPref");
		importPref = findPreference("ImportPref");
		exportPref = findPreference("ExportPref");
		writeAARPref = findPreference("writeAAR");
		disableInChooserPref = findPreference("disable_in_chooser");
		disableActivityTagPref = findPreference("disable_activityTag");
		calIdPref = findPreference("Cal_ID_Pref");
		timestampTxtPref = findPreference("timestamp_txt_Pref");
		updatePluginPref = findPreference("update_plugin_pref");
		requestPluginRootPref = findPreference("request_plugin_root_pref");
		showPluginRequestPref = findPreference("show_pluginrequest");
		// The same key is looked up twice: once as a plain Preference for the click listener, and
		// once cast to CheckBoxPreference so onSharedPreferenceChanged can read isChecked.
		showPluginRequestBox = (CheckBoxPreference) findPreference("show_pluginrequest");
		pluginInstalledPref = (CheckBoxPreference) findPreference("plugin_installed");
		pluginHasSecSettingPref = (CheckBoxPreference) findPreference("plugin_hasSecSetting");

		// The up button is enabled only on SDK 14 and above. Pressing it reaches the home case in
		// onMenuItemSelected, which simply finishes this screen.
		if (Build.VERSION.SDK_INT >= 14) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		bindPreferenceListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismissing the dialog here stops its window from outliving the activity.
		if (textDialog != null) {
			textDialog.dismiss();
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This pairs with the registration in onResume, so changes saved while the screen is
		// paused do not send the plugin intent.
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		Log.e(getString(R.string.nfc_retag), "Preference change");

		if ("show_pluginrequest".equals(key)) {
			Log.e(getString(R.string.nfc_retag),
					"Preference change show_pluginrequest");
			// Reads the checkbox rather than the sharedPreferences argument. The box already holds
			// the new value when this callback fires.
			boolean showRequest = showPluginRequestBox.isChecked();

			// Pass the new setting on to the plugin
			Intent intent = new Intent(getBaseContext(), ConnectPlugin.class);
			intent.putExtra("ACTIVITY", 1);
			intent.putExtra("MODUS", 4);
			// PARAMETER is "0" when the box is unchecked and "1" when it is checked, sent together
			// with ACTIVITY 1 and MODUS 4. If startActivity fails, the exception is printed and
			// the setting is not forwarded.
			if (!showRequest) {
				intent.putExtra("PARAMETER", "0");
			} else {
				intent.putExtra("PARAMETER", "1");
			}
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only calls the superclass method and adds no behaviour of its own.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}
}
