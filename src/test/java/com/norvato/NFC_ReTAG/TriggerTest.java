/*
 * Drives the trigger flow from end to end under Robolectric. Some tests build
 * NFC_ReTAG_trigger_handler from a type and mode intent, pick rows in its dialogs, and read the
 * TagEdit intent it starts. Others store rows through TAGDBAdapter, send system broadcasts, and
 * use runs() to check that a receiver started the handler in mode 2 and that the handler then
 * started automode with the stored uid. Within a test, the app's database, started-activity queue,
 * toasts and granted permissions are shared. next() and runs() must be called after the event,
 * since they idle the main looper and then consume the next started intent.
 */
package com.norvato.NFC_ReTAG;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.norvato.NFC_ReTAG.EditTest.press;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * Triggers added through NFC_ReTAG_trigger_handler, the receivers that run them, the lost
 * tag screen, and the home-screen widget.
 */
@RunWith(RobolectricTestRunner.class)
public class TriggerTest {

	/**
	 * Fixed Wi-Fi access point and Bluetooth addresses. They reappear in trigger keys as "Wifi_" +
	 * BSSID and "BT_" + BT, with "_lost" appended for the disconnect variant.
	 */
	static final String BSSID = "aa:bb:cc:dd:ee:ff", BT = "00:11:22:33:44:55";

	/** Each test is a new process: the shared banner of a screen that another test left open goes. */
	@Before
	public void newProcess() {
		NFC_ReTAG.bannerAd = null;
	}

	/**
	 * Every helper works through this one application object, so rows, permissions and started
	 * activities written by one helper are seen by the next.
	 */
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The handler's intent as NFC_ReTAG.openActivity builds it (mode 1) or a receiver (mode 2). */
	static Intent trigger(int type, int mode) {
		// The tests below use type 3 for Wi-Fi, 4 for battery, 6 for Bluetooth, 8 for power and 9
		// for boot. Mode 1 adds a trigger, mode 2 runs a stored one, and another mode such as 3
		// just ends the handler.
		return new Intent(app(), NFC_ReTAG_trigger_handler.class).putExtra("RETAG_TRIGGER_TYPE", type)
				.putExtra("RETAG_TRIGGER_MODE", mode);
	}

	static NFC_ReTAG_trigger_handler handler(Intent intent) {
		// setup() drives create, start and resume, so any dialog or permission request the handler
		// opens on start-up already exists when this returns.
		return Robolectric.buildActivity(NFC_ReTAG_trigger_handler.class, intent).setup().get();
	}

	/** A stored tag or trigger, as TagEdit.saveTag stores it. */
	static long store(int type, String uid) {
		TAGDBAdapter db = new TAGDBAdapter(app());
		db.openDatabase();
		// The uid is passed for both the key and the name. The returned row id is what the handler
		// later sends as ROWID_EDIT when it opens an existing row.
		long id = db.insertTag(type, uid, uid);
		db.insertTagStats(id);
		return id;
	}

	static Intent next() {
		// Idling first lets posted work, such as broadcast delivery and dialog callbacks, finish.
		// The result is null when nothing was started, which several assertNull checks rely on.
		ShadowLooper.idleMainLooper();
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Runs the handler that a receiver started: the uid it hands to automode, or null. */
	static String runs() {
		Intent started = next();
		// Fails unless a receiver started the handler in run mode. If nothing was started at all,
		// the call on the null intent throws instead.
		assertEquals(2, started.getIntExtra("RETAG_TRIGGER_MODE", 0));
		// Replays the receiver's exact intent into a fresh handler, then looks at what that
		// handler itself started.
		Intent automode = shadowOf(handler(started)).getNextStartedActivity();
		// A null here means the handler ran but started no automode, for example because no stored
		// row matches the event's key.
		if (automode == null) {
			return null;
		}
		assertEquals(automode.class.getName(), automode.getComponent().getClassName());
		return automode.getStringExtra("UID");
	}

	static void grant(Activity activity, String permission, int code) {
		// Checks that the activity requested exactly this one permission with this request code:
		// 15 for location and 4789 for Bluetooth connect in these tests. It then grants the
		// permission and replays the result callback, so the activity continues past its
		// permission step.
		assertArrayEquals(new String[] {permission}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertEquals(code, shadowOf(activity).getLastRequestedPermission().requestCode);
		shadowOf(app()).grantPermissions(permission);
		activity.onRequestPermissionsResult(code, new String[] {permission}, new int[] {PackageManager.PERMISSION_GRANTED});
	}

	static BluetoothDevice car() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Registers the fixed address as the single bonded device, named "Car". The handler's
		// device list then has one row, and ACL broadcasts carry a device with this address.
		BluetoothDevice car = adapter.getRemoteDevice(BT);
		shadowOf(car).setName("Car");
		shadowOf(adapter).setBondedDevices(Collections.singleton(car));
		return car;
	}

	// ---- the jobs --------------------------------------------------------------------------------

	@Test
	public void batteryTriggerAddedThroughTheHandlerRunsWhenTheBatteryGoesLow() {
		NFC_ReTAG_trigger_handler handler = handler(trigger(4, 1).putExtra("RETAG_UID", "BATTERY"));
		// Row 0 of the battery choice yields the low-battery key.
		shadowOf(handler.actionDialog).clickOnItem(0);
		Intent edit = next();
		assertEquals("BATTERY_LOW", edit.getStringExtra("UID"));
		// Only TagEdit's start-up comes between the choice and the broadcast, so that start-up is
		// what leaves the BATTERY_LOW row the receiver later finds.
		Robolectric.buildActivity(TagEdit.class, edit).setup();

		app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		assertEquals("BATTERY_LOW", runs());
	}

	@Test
	public void wifiTriggerAsksForLocationThenOffersTheScannedNetworks() {
		NFC_ReTAG_trigger_handler handler = handler(trigger(3, 1));
		// Location is requested on start-up. Scan results are only set and announced after it is
		// granted.
		grant(handler, Manifest.permission.ACCESS_FINE_LOCATION, 15);
		WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		// One scan result, whose SSID keeps its surrounding quotes as the platform reports them.
		shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance("\"Home\"", BSSID, "", -50, 2412)));
		app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		ShadowLooper.idleMainLooper();

		// pendingDialog lists the scanned networks. Row 0 picks "Home", and row 0 of the following
		// action choice picks the connect event.
		shadowOf(handler.pendingDialog).clickOnItem(0);
		shadowOf(handler.actionDialog).clickOnItem(0);
		Intent edit = next();
		// The key carries the BSSID, while the quoted SSID travels separately as the display
		// title.
		assertEquals("Wifi_" + BSSID, edit.getStringExtra("UID"));
		assertEquals("\"Home\"", edit.getStringExtra("RETAG_TRIGGER_SSID"));
		assertEquals(3, edit.getIntExtra("RETAG_TRIGGER_TYPE", 0));
	}

	@Test
	public void bluetoothTriggerPickedInShowDbListsTheBondedDevices() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		car();
		ActivityController<ShowDB> showDB = Robolectric.buildActivity(ShowDB.class).setup();
		showDB.get().addButton.performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// Row 2 of the ShowDB picker leads to the Bluetooth trigger, as the BLUETOOTH_CONNECT
		// request that follows shows.
		shadowOf(picker).clickOnItem(2);
		press(picker, AlertDialog.BUTTON_POSITIVE);
		showDB.pause();
		NFC_ReTAG_trigger_handler handler = handler(next());

		grant(handler, Manifest.permission.BLUETOOTH_CONNECT, 4789);
		shadowOf(handler.bluetoothDialog).clickOnItem(0);
		// Row 1 of the action choice picks the disconnect event, so "_lost" is appended. Row 0 is
		// used for connect in the Wi-Fi case.
		shadowOf(handler.actionDialog).clickOnItem(1);
		Intent edit = next();
		assertEquals("BT_" + BT + "_lost", edit.getStringExtra("UID"));
		assertEquals("Car", edit.getStringExtra("RETAG_TRIGGER_SSID"));
	}

	@Test
	public void bootTriggerGoesStraightToTagEdit() {
		// The boot trigger has no dialog: the handler starts TagEdit at once and finishes.
		NFC_ReTAG_trigger_handler handler = handler(trigger(9, 1));
		Intent edit = next();
		assertEquals(TagEdit.class.getName(), edit.getComponent().getClassName());
		assertEquals("BOOT_COMPLETED", edit.getStringExtra("UID"));
		assertTrue(handler.isFinishing());
		// Adding the boot trigger also switches the boot receiver component on, so the boot
		// broadcast can reach it.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app().getPackageManager()
				.getComponentEnabledSetting(new ComponentName(app(), NFC_ReTAG_receiver_boot.class)));
	}

	@Test
	public void eachReceiverRunsTheStoredTriggerOfItsEvent() {
		store(9, "BOOT_COMPLETED");
		// Each stored row is checked right after its own broadcast, because runs() consumes the
		// handler intent that the broadcast started.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals("BOOT_COMPLETED", runs());

		store(8, "POWER_PLUGGED");
		app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		assertEquals("POWER_PLUGGED", runs());

		store(3, "Wifi_" + BSSID);
		// A CONNECTED Wi-Fi network info plus the BSSID extra is what lets the receiver build the
		// "Wifi_" key.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, info).putExtra(WifiManager.EXTRA_BSSID, BSSID));
		assertEquals("Wifi_" + BSSID, runs());
		// Without the network info, the connection info names the network.
		app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_BSSID, BSSID));
		assertEquals("Wifi_" + BSSID, runs());

		store(6, "BT_" + BT);
		// Without this grant, the ACL broadcast starts nothing, as
		// receiversIgnoreWhatIsNotTheirEvent shows.
		shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		app().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car()));
		assertEquals("BT_" + BT, runs());
	}

	@Test
	public void anEventWithNoStoredTriggerRunsNothing() {
		store(8, "POWER_PLUGGED");
		// The receiver still starts the handler for the unplug event, but the only stored key is
		// POWER_PLUGGED, so runs() returns null.
		app().sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		assertNull(runs());
	}

	@Test
	public void lostTagRunsItsLostActions() {
		store(0, "A104_LOST");
		NFC_ReTAG_receiver_lost_mod lost = Robolectric.buildActivity(NFC_ReTAG_receiver_lost_mod.class,
				new Intent("android.nfc.action.TAG_LOST").putExtra(NfcAdapter.EXTRA_ID, new byte[] {0x04, (byte) 0xA1})).setup().get();
		// The lost-tag screen starts automode for a result, so it is read from the for-result
		// queue.
		Intent automode = shadowOf(lost).getNextStartedActivityForResult().intent;
		assertEquals(automode.class.getName(), automode.getComponent().getClassName());
		assertEquals("A104_LOST", automode.getStringExtra("UID"));
	}

	@Test
	public void widgetConfiguredForATagRunsThatTagsActionsWhenTapped() {
		// Two tags are stored so that the spinner's index matters: selection 1 is "0BEE", which
		// the tap later runs.
		store(0, "04A1");
		store(0, "0BEE");
		AppWidgetManager manager = AppWidgetManager.getInstance(app());
		int id = shadowOf(manager).createWidget(ReTag_WidgetProvider.class, R.layout.widget);
		Widget_config config = Robolectric.buildActivity(Widget_config.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		((Spinner) config.dialog.findViewById(R.id.widget_config_tags)).setSelection(1);
		// Spinner selection callbacks are posted, so the looper is idled before the chosen tag is
		// read.
		ShadowLooper.idleMainLooper();
		config.iconPreview.performClick();
		((GridView) config.iconDialog.findViewById(R.id.dialog_picture_selector_grid)).performItemClick(null, 2, 0);
		((EditText) config.dialog.findViewById(R.id.widget_config_name)).setText("Door");
		press(config.dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());

		// The widget view is read back from the manager, so the checks see what the provider
		// actually pushed.
		View widget = shadowOf(manager).getViewFor(id);
		assertEquals("Door", ((TextView) widget.findViewById(R.id.widget_name)).getText().toString());
		widget.findViewById(R.id.widget_icon).performClick();
		assertEquals("0BEE", runs());
	}

	// ---- the rules they rest on ------------------------------------------------------------------

	@Test
	public void triggerKeysAreBuiltPerType() {
		// Wi-Fi keys drop the SSID's quotes: "\"Home\"" becomes "Wifi_Home". Battery in mode 1
		// yields "BATTERY_OKAY", while mode -10 keeps "BATTERY" unchanged. Type 7 with no uid
		// yields null.
		assertEquals("Wifi_Home", NFC_ReTAG_trigger_handler.buildTriggerUid(3, 1, "\"Home\""));
		assertEquals("BATTERY_OKAY", NFC_ReTAG_trigger_handler.buildTriggerUid(4, 1, "BATTERY"));
		assertEquals("BATTERY", NFC_ReTAG_trigger_handler.buildTriggerUid(4, -10, "BATTERY"));
		assertNull(NFC_ReTAG_trigger_handler.buildTriggerUid(7, 1, null));
	}

	@Test
	public void theEventRowsNameTheTriggerAndItsTitle() {
		NFC_ReTAG_trigger_handler handler = handler(trigger(8, 1));
		// Row 0 of the power choice is the unplug event. Its row passes the title string and an
		// isCONNECTED value of 0, and choosing it ends the handler.
		shadowOf(handler.actionDialog).clickOnItem(0);
		Intent edit = next();
		assertEquals("POWER_UNPLUGGED", edit.getStringExtra("UID"));
		assertEquals(app().getString(R.string.power_unplugged), edit.getStringExtra("RETAG_TRIGGER_SSID"));
		assertEquals(0, edit.getIntExtra("RETAG_TRIGGER_isCONNECTED", -1));
		assertTrue(handler.isFinishing());
	}

	@Test
	public void aStoredTriggerOpensItsRowInsteadOfAddingItTwice() {
		long boot = store(9, "BOOT_COMPLETED");
		handler(trigger(9, 1));
		Intent edit = next();
		// An existing key opens its row by id, passed as a string, instead of inserting a
		// duplicate. The toast explains why.
		assertEquals(String.valueOf(boot), edit.getStringExtra("ROWID_EDIT"));
		assertEquals(app().getString(R.string.already_in_db), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aStoredEventIsOpenedOnItsFirstCycle() {
		long low = store(4, "BATTERY_LOW");
		NFC_ReTAG_trigger_handler handler = handler(trigger(4, 1).putExtra("RETAG_UID", "BATTERY"));
		// Even with BATTERY_LOW stored, the choice still appears. Choosing it opens the stored row
		// with CYCLE_ID 1.
		assertTrue(handler.actionDialog.isShowing());
		shadowOf(handler.actionDialog).clickOnItem(0);
		Intent edit = next();
		assertEquals(String.valueOf(low), edit.getStringExtra("ROWID_EDIT"));
		assertEquals(1, edit.getIntExtra("CYCLE_ID", 0));
	}

	@Test
	public void theFreeVersionKeepsTwoTriggersAtMost() {
		store(9, "BOOT_COMPLETED");
		store(8, "POWER_PLUGGED");
		NFC_ReTAG_trigger_handler handler = handler(trigger(4, 1).putExtra("RETAG_UID", "BATTERY"));
		// With two rows already stored, a third trigger gets the limit dialog instead of the
		// action choice, and confirming it ends the handler.
		assertNull(handler.actionDialog);
		AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.dialog_TagLimit_t), shadowOf(limit).getTitle().toString());
		press(limit, AlertDialog.BUTTON_POSITIVE);
		assertTrue(handler.isFinishing());
	}

	@Test
	public void showDbOffersNoWifiBatteryOrPowerTriggerFromApi26On() {
		ActivityController<ShowDB> showDB = Robolectric.buildActivity(ShowDB.class).setup();
		showDB.get().addButton.performClick();
		// Confirming the picker without choosing a row keeps its default choice. ShowDB answers
		// with the API info dialog and starts no handler.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		showDB.pause();
		assertEquals(app().getString(R.string.trigger_api_info_t),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(next());
	}

	@Test
	public void radiosThatAreOffOfferTheirSettingsAndADeniedPermissionEndsTheHandler() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		NFC_ReTAG_trigger_handler handler = handler(trigger(6, 1));
		// With Bluetooth off, the handler's dialog sends the user to the Bluetooth settings screen
		// and finishes.
		press(handler.permissionDialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("android.settings.BLUETOOTH_SETTINGS", next().getAction());
		assertTrue(handler.isFinishing());

		handler = handler(trigger(3, 1));
		WifiManager wifi = (WifiManager) handler.context.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		// With Wi-Fi off and background scanning unavailable, the handler cannot scan, so after
		// location is granted it offers the Wi-Fi settings screen.
		shadowOf(wifi).setIsScanAlwaysAvailable(false);
		grant(handler, Manifest.permission.ACCESS_FINE_LOCATION, 15);
		press(handler.wifiDialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("android.settings.WIFI_SETTINGS", next().getAction());
		assertTrue(handler.isFinishing());

		handler = handler(trigger(3, 1));
		handler.onRequestPermissionsResult(15, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
				new int[] {PackageManager.PERMISSION_DENIED});
		// A denial shows a toast naming the request code, 15, and ends the handler.
		assertEquals("Error! Permission required! (15)", ShadowToast.getTextOfLatestToast());
		assertTrue(handler.isFinishing());
	}

	@Test
	public void cancellingTheChoiceEndsTheHandler() {
		NFC_ReTAG_trigger_handler handler = handler(trigger(8, 1));
		// Dialog.cancel delivers its cancel listener through the looper, so the looper is idled
		// before checking that the handler finished.
		handler.actionDialog.cancel();
		ShadowLooper.idleMainLooper();
		assertTrue(handler.isFinishing());

		handler = handler(trigger(3, 1));
		grant(handler, Manifest.permission.ACCESS_FINE_LOCATION, 15);
		// An empty scan still shows pendingDialog, and cancelling that ends the handler.
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.emptyList());
		app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		ShadowLooper.idleMainLooper();
		handler.pendingDialog.cancel();
		ShadowLooper.idleMainLooper();
		assertTrue(handler.isFinishing());
	}

	@Test
	public void intentsTheHandlerCannotServeEndIt() {
		// With no extras, with the unknown mode 3, or with a run request whose uid has no stored
		// row, the handler finishes. The last case also shows the not_in_db toast with the uid in
		// parentheses and starts nothing.
		assertTrue(handler(new Intent(app(), NFC_ReTAG_trigger_handler.class)).isFinishing());
		assertTrue(handler(trigger(4, 3)).isFinishing());
		NFC_ReTAG_trigger_handler handler = handler(trigger(7, 2).putExtra("RETAG_UID", "NO UID"));
		assertTrue(handler.isFinishing());
		assertEquals(app().getString(R.string.not_in_db) + " (NO UID)", ShadowToast.getTextOfLatestToast());
		assertNull(next());
	}

	@Test
	public void receiversIgnoreWhatIsNotTheirEvent() {
		store(6, "BT_" + BT);
		app().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car()));
		// Without BLUETOOTH_CONNECT granted, the ACL broadcast starts nothing.
		assertNull("no BLUETOOTH_CONNECT permission", next());
		app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		assertNull(next());

		// A CONNECTING state is ignored. Only CONNECTED runs the connect key, and DISCONNECTED
		// runs the "_lost" key.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING);
		app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, info).putExtra(WifiManager.EXTRA_BSSID, BSSID));
		assertNull(next());

		store(3, "Wifi_" + BSSID + "_lost");
		info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, info).putExtra(WifiManager.EXTRA_BSSID, BSSID));
		assertEquals("Wifi_" + BSSID + "_lost", runs());
	}

	@Test
	public void anUnknownLostTagIsOfferedForAddingUnlessThatIsSwitchedOff() {
		// The bytes are unknown here, so the screen offers to add "A105_LOST" instead of running
		// anything.
		Intent lostIntent = new Intent("android.nfc.action.TAG_LOST").putExtra(NfcAdapter.EXTRA_ID, new byte[] {0x05, (byte) 0xA1});
		NFC_ReTAG_receiver_lost_mod lost = Robolectric.buildActivity(NFC_ReTAG_receiver_lost_mod.class, lostIntent).setup().get();
		assertEquals(app().getString(R.string.unknown_tag_dialog_label), shadowOf(lost.alertDialog).getTitle().toString());
		press(lost.alertDialog, AlertDialog.BUTTON_POSITIVE);
		Intent edit = next();
		assertEquals(TagEdit.class.getName(), edit.getComponent().getClassName());
		assertEquals("A105_LOST", edit.getStringExtra("UID"));

		// commit() writes the preference synchronously, so the next lost-tag screen reads it and
		// finishes without a dialog.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("dont_add_new_lost_tags", true).commit();
		lost = Robolectric.buildActivity(NFC_ReTAG_receiver_lost_mod.class, lostIntent).setup().get();
		assertNull(lost.alertDialog);
		assertTrue(lost.isFinishing());
	}

	@Test
	public void theProviderRebuildsEachWidgetFromItsStoredRow() {
		AppWidgetManager manager = AppWidgetManager.getInstance(app());
		int id = shadowOf(manager).createWidget(ReTag_WidgetProvider.class, R.layout.widget);
		View widget = shadowOf(manager).getViewFor(id);
		// A widget with no stored row shows "Error" as its name.
		assertEquals("Error", ((TextView) widget.findViewById(R.id.widget_name)).getText().toString());

		store(0, "04A1");
		TAGDBAdapter db = new TAGDBAdapter(app());
		db.openDatabase();
		ContentValues row = new ContentValues();
		// The row is written straight into widget_table. Alpha and icon are stored as strings,
		// with the icon being a drawable resource id.
		row.put("widget_id", id);
		row.put("widget_uid", "04A1");
		row.put("widget_name", "Gate");
		row.put("widget_alpha", "200");
		row.put("widget_icon", String.valueOf(R.drawable.write_tag_partial));
		db.database.insert("widget_table", null, row);
		// The update broadcast names the widget id, so the provider rebuilds that widget from its
		// row.
		app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
		ShadowLooper.idleMainLooper();
		widget = shadowOf(manager).getViewFor(id);
		assertEquals("Gate", ((TextView) widget.findViewById(R.id.widget_name)).getText().toString());
		// The background image is checked by the resource id it was created from.
		assertEquals(R.drawable.write_tag_partial,
				shadowOf(((ImageView) widget.findViewById(R.id.widget_bg)).getDrawable()).getCreatedFromResId());
		widget.findViewById(R.id.widget_icon).performClick();
		assertEquals("04A1", runs());

		// Once onDeleted removes the row, the old view's tap still starts the handler, but it
		// finds nothing to run.
		new ReTag_WidgetProvider().onDeleted(app(), new int[] {id});
		widget.findViewById(R.id.widget_icon).performClick();
		assertNull(runs());
	}

	@Test
	public void cancellingTheWidgetConfigurationCancelsTheWidget() {
		Widget_config config = Robolectric.buildActivity(Widget_config.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5)).setup().get();
		// Cancelling sets RESULT_CANCELED, finishes the screen and closes its tag cursor.
		press(config.dialog, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
		assertTrue(config.isFinishing());
		assertTrue(config.cursor.isClosed());

		// Without a widget id extra, the screen finishes at once and never builds its dialog.
		config = Robolectric.buildActivity(Widget_config.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)).setup().get();
		assertTrue(config.isFinishing());
		assertNull(config.dialog);
	}
}
