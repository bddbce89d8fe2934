/*
 * Robolectric tests of the ReTag_prefs settings screen and of what its rows set off: receiver
 * components, a language restart, plug-in requests through ConnectPlugin, backup files, the log,
 * the speech service and Tasker broadcasts. Helpers build each activity and run the main looper so
 * clicks on rows find their dialogs ready. tag() writes database rows and AutomodeTest.scan then
 * runs them as a scanned tag. The plug-in is faked: installPlugin registers a package and an
 * activity for its action, and tests hand results back by hand, from the plug-in to ConnectPlugin
 * and from ConnectPlugin to the settings screen. The static banner is cleared before each test.
 */
package com.norvato.NFC_ReTAG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.norvato.NFC_ReTAG.AutomodeTest.scan;
import static com.norvato.NFC_ReTAG.EditTest.await;
import static com.norvato.NFC_ReTAG.EditTest.dialog;
import static com.norvato.NFC_ReTAG.EditTest.press;
import static com.norvato.NFC_ReTAG.MainScreenTest.idle;
import static com.norvato.NFC_ReTAG.TriggerTest.app;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.HashSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings (ReTag_prefs, started directly as the licence check opens it), backup and restore, the
 * log, speech, the plug-in and Tasker.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Package name under which installPlugin registers the fake plug-in.
	 */
	static final String PLUGIN = "com.norvato.NFC_ReTag_Expert_Plugin";

	/** Each test starts as a fresh process would: no banner ad is left attached to an earlier screen. */
	@Before
	public void freshProcess() {
		NFC_ReTAG.bannerAd = null;
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	static ReTag_prefs settings() {
		ReTag_prefs prefs = Robolectric.buildActivity(ReTag_prefs.class).setup().get();
		// Work posted during setup runs before any row is clicked.
		idle();
		return prefs;
	}

	/** Taps a preference's row in the settings list. */
	static void click(ReTag_prefs prefs, String key) {
		ListView list = prefs.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are matched by identity with the Preference object, then clicked through the
			// list so the screen's own click handling runs; a key with no row throws.
			if (adapter.getItem(i) == prefs.findPreference(key)) {
				list.performItemClick(null, i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + key);
	}

	/** Taps a receiver switch and confirms its dialog. */
	static void switchReceiver(ReTag_prefs prefs, String key) {
		click(prefs, key);
		// Receiver switches ask for confirmation; the positive button applies the switch.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
	}

	static List<String> items(AlertDialog dialog) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < dialog.getListView().getCount(); i++) {
			// Items are compared by their toString text, as the list shows them.
			items.add(dialog.getListView().getItemAtPosition(i).toString());
		}
		return items;
	}

	static int state(String component) {
		// Returns one of PackageManager's COMPONENT_ENABLED_STATE values for the named component
		// in this app.
		return app().getPackageManager().getComponentEnabledSetting(new ComponentName(app(), component));
	}

	static void grantStorage() {
		// Only tests that call this get the storage permission; the others take the
		// permission-request path.
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	static File backupFolder() {
		// Backups go to "NFC ReTAG/<package name>" under external storage.
		return new File(Environment.getExternalStorageDirectory(), "NFC ReTAG/" + app().getPackageName());
	}

	static ActivityController<NFC_ReTAG> main() {
		// The controller is returned, not the activity, so a test can pause, stop and destroy the
		// screen later.
		return Robolectric.buildActivity(NFC_ReTAG.class,
				app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup();
	}

	static List<String> titles() {
		// Titles are read through the content provider in the order it returns them; on an empty
		// cursor isAfterLast is already true, so the list is empty.
		Cursor c = app().getContentResolver().query(TagDB_Provider.tagTableUri, new String[] {"title"}, null, null, null);
		List<String> titles = new ArrayList<>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			titles.add(c.getString(0));
		}
		c.close();
		return titles;
	}

	/** A tag with one action in its first cycle, written as TagEdit and liste write it. */
	static void tag(String title, String uid, String action, String parameter) {
		TAGDBAdapter db = new TAGDBAdapter(app());
		db.openDatabase();
		long id = db.insertTag(0, title, uid);
		db.insertTagStats(id);
		// Both parameter columns get the same text.
		db.insertActivity(action, id, parameter, parameter, 1);
	}

	static void installPlugin(int version) {
		PackageInfo info = new PackageInfo();
		info.packageName = PLUGIN;
		// Tests use version 16 as a working plug-in and 15 as an old one.
		info.versionCode = version;
		shadowOf(app().getPackageManager()).installPackage(info);
		ComponentName activity = new ComponentName(PLUGIN, PLUGIN + ".Main");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(activity);
		IntentFilter filter = new IntentFilter("com.norvato.NFC_ReTAG.START_SEC_PLUG_IN");
		// startActivity resolves implicit intents only to filters with the default category, so
		// the plug-in's action needs it.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(activity, filter);
	}

	static ConnectPlugin connect(Intent intent) {
		ConnectPlugin plugin = Robolectric.buildActivity(ConnectPlugin.class, intent).setup().get();
		// Work that ConnectPlugin posts at start has run when this returns.
		idle();
		return plugin;
	}

	// --- 1. Settings ---

	@Test
	public void receiverSwitchedOffDisablesItsComponent() {
		ReTag_prefs prefs = settings();
		// The first switch turns the receiver on and enables its component; the second turns both
		// off.
		switchReceiver(prefs, "receiver_bt");
		assertTrue(prefs.btReceiverEnabled);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(NFC_ReTAG_receiver_bt.class.getName()));
		switchReceiver(prefs, "receiver_bt");
		assertFalse(prefs.btReceiverEnabled);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(NFC_ReTAG_receiver_bt.class.getName()));
	}

	@Test
	public void tagReceiversAndTheWifiTriggerFollowTheirSwitches() {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("Home");
		// A null BSSID checks the fallback that the trigger stores.
		shadowOf(wifi).setBSSID(null);
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		ReTag_prefs prefs = settings();

		// Other tags off: their dispatch entry goes off, and the AAR helper takes over ReTAG tags.
		switchReceiver(prefs, "receiver_unspecified");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("com.norvato.NFC_ReTag_dispatch_other"));
		// The AAR helper takes over when only the other-tags entry is off.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("com.norvato.NFC_ReTag_dispatch_AAR_helper"));
		// ReTAG tags off as well: both of their entries and the AAR helper go off.
		switchReceiver(prefs, "receiver_special_ReTag");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("com.norvato.NFC_ReTag_dispatch_nfc"));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("com.norvato.NFC_ReTag_dispatch_vers_independent_r"));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("com.norvato.NFC_ReTag_dispatch_AAR_helper"));

		// The wifi trigger, switched on, records the network it is connected to.
		switchReceiver(prefs, "receiver_wifiTag");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(NFC_ReTAG_receiver_wifi.class.getName()));
		// The expected SSID is taken from WifiInfo itself, not the raw "Home" passed in.
		assertEquals(wifi.getSSID(), prefs().getString("Trigger_SSID", null));
		// A missing BSSID is stored as "NoInfo".
		assertEquals("NoInfo", prefs().getString("Trigger_BSSID", null));
	}

	@Test
	public void languageChoiceTakesEffectOnTheNextStart() {
		ReTag_prefs prefs = settings();
		((EditTextPreference) prefs.findPreference("language_setting")).setText("de");
		idle();
		Intent restart = shadowOf(prefs).getNextStartedActivity();
		assertEquals(NFC_ReTAG.class.getName(), restart.getComponent().getClassName());
		// CLEAR_TASK removes the old screens, so the new locale applies to a fresh task.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		NFC_ReTAG main = Robolectric.buildActivity(NFC_ReTAG.class, restart).setup().get();
		assertEquals("de", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
	}

	@Test
	public void calendarChoiceListsThePluginsCalendarsAndSendsThePickedOne() {
		installPlugin(16);
		ReTag_prefs prefs = settings();
		click(prefs, "Cal_ID_Pref");
		ShadowActivity.IntentForResult toConnect = shadowOf(prefs).getNextStartedActivityForResult();
		// Request code 18 marks the calendar request; the plug-in is asked with ACTIVITY 2.
		assertEquals(18, toConnect.requestCode);
		ConnectPlugin connect = connect(toConnect.intent);
		ShadowActivity.IntentForResult toPlugin = shadowOf(connect).getNextStartedActivityForResult();
		assertEquals("com.norvato.NFC_ReTAG.START_SEC_PLUG_IN", toPlugin.intent.getAction());
		assertEquals(2, toPlugin.intent.getIntExtra("ACTIVITY", 0));

		// The plug-in answers with the calendars that it read from the calendar provider.
		Intent reply = new Intent().putExtra("Cal_name", new ArrayList<>(Arrays.asList("Home", "Work")))
				.putExtra("Cal_id", new ArrayList<>(Arrays.asList(3, 7))).putExtra("Cal_id_pref", "calendar");
		shadowOf(connect).receiveResult(toPlugin.intent, Activity.RESULT_OK, reply);
		assertTrue(connect.isFinishing());
		// The result is passed on with ConnectPlugin's own code and data, as Android would deliver
		// it.
		shadowOf(prefs).receiveResult(toConnect.intent, shadowOf(connect).getResultCode(), shadowOf(connect).getResultIntent());
		assertEquals(Arrays.asList("Home", "Work"), items(dialog()));

		// Index 1 picks "Work", so its id 7 is sent as the string "7" with ACTIVITY 3.
		shadowOf(dialog()).clickOnItem(1);
		Intent chosen = shadowOf(prefs).getNextStartedActivity();
		assertEquals(ConnectPlugin.class.getName(), chosen.getComponent().getClassName());
		assertEquals(3, chosen.getIntExtra("ACTIVITY", 0));
		assertEquals("7", chosen.getStringExtra("PARAMETER"));
	}

	@Test
	public void timestampTextFromThePluginIsEditedAndSentBack() {
		installPlugin(16);
		ReTag_prefs prefs = settings();
		click(prefs, "timestamp_txt_Pref");
		ShadowActivity.IntentForResult toConnect = shadowOf(prefs).getNextStartedActivityForResult();
		// Request code 19 fetches the current text with ACTIVITY 4; the reply is fed straight to
		// the settings screen, skipping ConnectPlugin.
		assertEquals(19, toConnect.requestCode);
		assertEquals(4, toConnect.intent.getIntExtra("ACTIVITY", 0));
		shadowOf(prefs).receiveResult(toConnect.intent, Activity.RESULT_OK, new Intent().putExtra("timestamp_txt", "Seen at"));
		EditText text = prefs.timestampDialog.findViewById(R.id.timestamp_txt_input);
		assertEquals("Seen at", text.getText().toString());
		text.setText("Left at");
		prefs.timestampDialog.findViewById(R.id.btn_ts_ok).performClick();
		Intent sent = shadowOf(prefs).getNextStartedActivity();
		// OK sends the edited text back with ACTIVITY 5 and closes the dialog.
		assertEquals(5, sent.getIntExtra("ACTIVITY", 0));
		assertEquals("Left at", sent.getStringExtra("PARAMETER"));
		assertFalse(prefs.timestampDialog.isShowing());
	}

	@Test
	public void pluginStatusCheckUnticksAMissingPlugin() {
		// The flag claims a plug-in while none is installed, so the check must find it missing.
		prefs().edit().putBoolean("plugin_installed", true).commit();
		ReTag_prefs prefs = settings();
		click(prefs, "update_plugin_pref");
		ShadowActivity.IntentForResult toConnect = shadowOf(prefs).getNextStartedActivityForResult();
		assertEquals(17, toConnect.requestCode);
		ConnectPlugin connect = connect(toConnect.intent);
		assertEquals(app().getString(R.string.notification_no_plugin_installed), ShadowToast.getTextOfLatestToast());
		// ConnectPlugin answers a missing plug-in with result code 10 and clears the flag.
		assertEquals(10, shadowOf(connect).getResultCode());
		assertTrue(connect.isFinishing());
		assertFalse(prefs().getBoolean("plugin_installed", true));
		// The data intent is null, as ConnectPlugin sets none here.
		shadowOf(prefs).receiveResult(toConnect.intent, shadowOf(connect).getResultCode(), null);
		assertFalse(prefs.pluginInstalledPref.isChecked());
	}

	// --- 2. Backup and restore ---

	@Test
	public void backupWithTwoTagsRestoresIntoAnEmptiedDatabase() {
		grantStorage();
		NFC_ReTAG main = StartTest.start();
		// Tags are added through the main screen's adapter so the backup has two rows to copy.
		main.dbAdapter.insertTagStats(main.dbAdapter.insertTag(0, "Door", "04AA"));
		main.dbAdapter.insertTagStats(main.dbAdapter.insertTag(0, "Car", "04BB"));
		ReTag_prefs prefs = settings();

		click(prefs, "ExportPref");
		String[] backups = backupFolder().list();
		// A single export writes exactly one file.
		assertEquals(1, backups.length);
		assertTrue(backups[0].startsWith("ReTAG_Backup_DB-"));
		assertEquals(app().getString(R.string.backup_success) + backupFolder().getPath(), ShadowToast.getTextOfLatestToast());

		// Repair, "complete": the database is wiped.
		click(prefs, "RepairPref");
		shadowOf(dialog()).clickOnItem(2);
		idle();
		assertEquals(0, titles().size());

		click(prefs, "ImportPref");
		// Import first asks for confirmation, then lists the backup file names.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		int pick = items(dialog()).indexOf(backups[0]);
		assertTrue(pick >= 0);
		shadowOf(dialog()).clickOnItem(pick);
		idle();
		assertTrue(ShadowToast.showedToast(app().getString(R.string.import_done)));
		// The restored titles come back in insert order.
		assertEquals(Arrays.asList("Door", "Car"), titles());
	}

	@Test
	public void backupWaitsForTheStoragePermissionAndAVanishedFileIsReported() {
		NFC_ReTAG main = StartTest.start();
		main.dbAdapter.insertTagStats(main.dbAdapter.insertTag(0, "Door", "04AA"));
		ReTag_prefs prefs = settings();
		click(prefs, "ExportPref");
		// Without the permission nothing is written and the folder doesn't exist, so File.list
		// returns null.
		assertNull(backupFolder().list());
		assertEquals(app().getString(R.string.toast_storage_permission), ShadowToast.getTextOfLatestToast());
		ShadowActivity.PermissionsRequest request = shadowOf(prefs).getLastRequestedPermission();
		assertEquals(13, request.requestCode);
		grantStorage();
		// The grant is delivered by calling the callback directly with request code 13, which runs
		// the waiting export.
		prefs.onRequestPermissionsResult(13, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		String backup = backupFolder().list()[0];

		click(prefs, "ImportPref");
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		int pick = items(dialog()).indexOf(backup);
		// The file is deleted after the list is shown but before the pick, so the chosen name no
		// longer exists.
		assertTrue(new File(backupFolder(), backup).delete());
		shadowOf(dialog()).clickOnItem(pick);
		idle();
		assertEquals(app().getString(R.string.backup_file_notfound), ShadowToast.getTextOfLatestToast());
		// The failed import leaves the database as it was.
		assertEquals(Arrays.asList("Door"), titles());
	}

	@Test
	public void autoBackupRunsOnceADayWhenTheMainScreenClosesAndADeniedPermissionTurnsItOff() {
		grantStorage();
		ActivityController<NFC_ReTAG> main = main();
		ReTag_prefs prefs = settings();
		click(prefs, "disable_autobackup_pref");
		// The click turns the stored flag to false.
		assertFalse(prefs().getBoolean("disable_autobackup_pref", true));
		// Destroying the main screen writes the auto backup file.
		main.pause().stop().destroy();
		File auto = new File(backupFolder(), "ReTAG_Backup_DB-auto");
		assertTrue(auto.delete());
		// A second close on the same day writes no new file.
		main().pause().stop().destroy();
		assertFalse(auto.exists());

		// Without the storage permission, switching auto backup on asks for it; a denial turns it
		// off again and restarts the main screen.
		shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The flag is set back to true so the click below asks for the permission.
		prefs().edit().putBoolean("disable_autobackup_pref", true).commit();
		prefs = settings();
		click(prefs, "disable_autobackup_pref");
		ShadowActivity.PermissionsRequest request = shadowOf(prefs).getLastRequestedPermission();
		// Request code 99 belongs to the auto backup permission request.
		assertEquals(99, request.requestCode);
		prefs.onRequestPermissionsResult(99, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		// The denial leaves the flag at true and restarts the main screen.
		assertTrue(prefs().getBoolean("disable_autobackup_pref", false));
		assertEquals(NFC_ReTAG.class.getName(), shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());
	}

	// --- 3. The log ---

	@Test
	public void showLogListsTheRunsThatAutomodeLogged() {
		// Logging is off by default, so it is switched on before the scans.
		prefs().edit().putBoolean("enable_log", true).commit();
		// The empty title is shown as "N/A" in the log.
		tag("", "04CC", "13", "Hi");
		tag("Garage", "04DD", "13", "Hi");
		scan("04CC");
		scan("04DD");
		Show_Log log = Robolectric.buildActivity(Show_Log.class).setup().get();
		await(() -> log.logAdapter.getCount() == 2);
		List<String> shown = StartTest.texts(log.listView);
		// Rows hold time, title, cycle and uid; runs within one second may come in either order.
		assertEquals(new HashSet<>(Arrays.asList(Arrays.asList("Garage", "1", "04DD"), Arrays.asList("N/A", "1", "04CC"))),
				new HashSet<>(Arrays.asList(shown.subList(1, 4), shown.subList(5, 8))));
	}

	@Test
	public void logKeepsNoRunWhileOffAndShowsARowOfADeletedTagAsUnknown() {
		tag("Garage", "04DD", "13", "Hi");
		// Logging is off here, so this run adds no row.
		scan("04DD");
		TAGDBAdapter db = new TAGDBAdapter(app());
		db.openDatabase();
		// A row written directly for uid 04EE with cycle 2 has no matching tag, so it shows
		// log_unknown.
		db.insertLog("04EE", 2);
		Show_Log log = Robolectric.buildActivity(Show_Log.class).setup().get();
		await(() -> log.logAdapter.getCount() == 1);
		assertEquals(Arrays.asList("N/A", "2", app().getString(R.string.log_unknown)),
				StartTest.texts(log.listView).subList(1, 4));
	}

	// --- 4. Speech ---

	@Test
	public void speechActionSpeaksItsTextFromAForegroundService() {
		tag("Speaker", "04CC", "19", "Hello there");
		scan("04CC");
		// The speech action starts TTSBackgroundService rather than speaking in automode.
		Intent start = shadowOf(app()).getNextStartedService();
		assertEquals(TTSBackgroundService.class.getName(), start.getComponent().getClassName());
		TTSBackgroundService service = Robolectric.buildService(TTSBackgroundService.class, start).create().startCommand(0, 1).get();
		ShadowTextToSpeech engine = shadowOf(service.tts);
		// Nothing is spoken before the engine reports it is ready; the text waits until onInit.
		assertNull(engine.getLastSpokenText());
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("Hello there", engine.getLastSpokenText());
		assertEquals("ReTag", shadowOf(service).getLastForegroundNotification().getChannelId());
	}

	@Test
	public void speechAfterTheEngineIsReadyIsSpokenAtOnceAndTheLastUtteranceEndsTheService() throws InterruptedException {
		TTSBackgroundService service = Robolectric.buildService(TTSBackgroundService.class).create().get();
		// The first text arrives before the engine is ready and is queued.
		service.onStartCommand(new Intent().putExtra("SPEAK", "one"), 0, 1);
		shadowOf(service.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// The engine is ready, so the second text is spoken at once.
		service.onStartCommand(new Intent().putExtra("SPEAK", "two"), 0, 2);
		assertEquals(Arrays.asList("one", "two"), shadowOf(service.tts).getSpokenTextList());
		// Both starts pass the service's keep-alive wait; the engine's callbacks are still queued.
		for (int i = 0; i < 1000 && shadowOf(service).getStopSelfId() != 2; i++) {
			Thread.sleep(10);
		}
		assertEquals(2, shadowOf(service).getStopSelfId());
		// The utterance id is built from the package name and the spoken text.
		shadowOf(service.tts).getUtteranceProgressListener().onDone("TTS_" + app().getPackageName() + "_one0");
		// The service stays running until the looper runs the posted stop.
		assertTrue(service.running);
		idle();
		assertFalse(service.running);
	}

	// --- 5. The plug-in ---

	@Test
	public void missingOrOldPluginAsksToInstallIt() {
		// ACTIVITY 10 picks the request text plugin_requests[10] that the install dialog shows.
		Intent request = new Intent(app(), ConnectPlugin.class).putExtra("ACTIVITY", 10)
				.putExtra("PARAMETER", "x").putExtra("MODUS", 1);
		ConnectPlugin missing = connect(request);
		assertTrue(StartTest.describe(missing).contains(app().getResources().getStringArray(R.array.plugin_requests)[10]));
		press(missing.dialog, DialogInterface.BUTTON_NEGATIVE);
		// Declining the install finishes ConnectPlugin.
		assertTrue(missing.isFinishing());

		// Version 15 counts as old, so the dialog offers an install again.
		installPlugin(15);
		ConnectPlugin old = connect(request);
		assertEquals(app().getString(R.string.alert_install), old.dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		press(old.dialog, DialogInterface.BUTTON_POSITIVE);
		// The store is opened for a result, with a market URI.
		ShadowActivity.IntentForResult store = shadowOf(old).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_VIEW, store.intent.getAction());
		assertEquals("market", store.intent.getData().getScheme());
	}

	@Test
	public void pluginRequestsSwitchedOffInSettingsShowNoDialog() {
		ReTag_prefs prefs = settings();
		click(prefs, "show_pluginrequest");
		Intent toConnect = shadowOf(prefs).getNextStartedActivity();
		// The switch is sent to the plug-in as ACTIVITY 1 with "0" as its parameter.
		assertEquals("0", toConnect.getStringExtra("PARAMETER"));
		assertEquals(1, toConnect.getIntExtra("ACTIVITY", 0));
		// Resetting the dialog record makes the null check prove that ConnectPlugin itself showed
		// no dialog.
		ShadowAlertDialog.reset();
		ConnectPlugin connect = connect(toConnect);
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertTrue(connect.isFinishing());
	}

	// --- 6. Tasker ---

	@Test
	public void taskerActionHandsTheTaskToTaskerByBroadcast() {
		tag("Tasks", "04DD", "10", "MyTask");
		scan("04DD");
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		// Exactly one broadcast is sent per run of the Tasker action.
		assertEquals(1, sent.size());
		assertEquals("net.dinglisch.android.tasker.ACTION_TASK", sent.get(0).getAction());
		assertEquals("MyTask", sent.get(0).getStringExtra("task_name"));
		assertEquals("1.1", sent.get(0).getStringExtra("version_number"));
	}

	@Test
	public void advancedTaskerActionPassesItsVariablesAndFallsBackToTheWholeText() {
		// "06MyTaskkitchen" yields task MyTask and the value kitchen; plain "MyTask" is taken
		// whole as the task name.
		tag("Tasks", "04DD", "42", "06MyTaskkitchen");
		tag("Other", "04EE", "42", "MyTask");
		scan("04DD");
		scan("04EE");
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		assertEquals("MyTask", sent.get(0).getStringExtra("task_name"));
		assertEquals(Arrays.asList("%uid", "%rid", "%cyc", "%yvr"), sent.get(0).getStringArrayListExtra("varNames"));
		// The first value is skipped; the next three sit at the positions of %rid, %cyc and %yvr.
		assertEquals(Arrays.asList("04DD", "1", "kitchen"), sent.get(0).getStringArrayListExtra("varValues").subList(1, 4));
		assertEquals("MyTask", sent.get(1).getStringExtra("task_name"));
		// Without variables, the %yvr position holds an empty string.
		assertEquals("", sent.get(1).getStringArrayListExtra("varValues").get(3));
	}
}
