/*
 * Routes trigger intents (Wifi, battery, Bluetooth, widget, power and boot events) either to a
 * set-up flow or to the automode screen, depending on the mode extra. handleIntent copies the
 * intent extras into public fields and builds the database uid with buildTriggerUid. It checks
 * that uid with isUidInDb through the content provider. In mode 1 it enables the matching manifest
 * receiver once (enableReceiver), then shows a choice UI (bonded Bluetooth devices, a Wifi scan,
 * an action dialog) or opens TagEdit. In mode 2 it opens automode for a result, and
 * onActivityResult then finishes this activity. The database adapter is opened in onCreate,
 * onStart and onResume and closed in onDestroy, which also dismisses the dialogs and unregisters
 * the Wifi scan receiver; permission grants come back through onRequestPermissionsResult, which
 * reruns the Bluetooth listing or Wifi scan.
 */
package com.norvato.NFC_ReTAG;

import trigger.TriggerHolder;

import app.listeners.ChoiceClickListener;
import app.listeners.SettingsLaunchListener;
import app.listeners.TriggerCancelListener;
import app.listeners.TriggerChoiceListener2;

import app.dispatch.DispatchRunnable;

import permissions.PermissionHelper;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;


import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import loader.TagCursorLoader;

public class NFC_ReTAG_trigger_handler extends FragmentActivity {
    public boolean active;
    /**
     * Base context captured in onCreate; scanWifi reads the WifiManager from it, so it is null
     * before onCreate runs.
     */
    public Context context;
    /**
     * The dialog references are kept only so that onDestroy can dismiss whichever of them were
     * created.
     */
    public AlertDialog pendingDialog;
    public AlertDialog permissionDialog;
    public AlertDialog bluetoothDialog;
    public AlertDialog wifiDialog;
    public AlertDialog actionDialog;
    /**
     * Opened in onCreate before handleIntent needs getFreeCycleSlots, reopened in onStart and
     * onResume, closed in onDestroy.
     */
    public TAGDBAdapter dbAdapter;
    public SharedPreferences prefs;
    public ReTag_Alerts alerts;
    /**
     * Set by handleIntent from the RETAG_UID extra; it is null when that extra is absent.
     */
    public String uid;
    /**
     * The three int trigger fields hold -10 when their extra is missing, and handleIntent treats
     * -10 as "no value".
     */
    public int triggerType;
    public int triggerMode;
    public int triggerConnected;
    /**
     * Holds the key last passed to showActionDialog, "BATTERY" or "POWER" in the shown calls.
     */
    public String triggerLabel;
    public final String logTag = "NFC ReTag";
    /**
     * Static and set in onCreate; onCreateOptionsMenu compares it to choose between the normal and
     * the PRO menu.
     */
    public static String packageName;

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Any returning result finishes this activity, including the automode launch with request
        // code 66. The handler therefore never stays on screen after automode closes.
        super.onActivityResult(requestCode, resultCode, data);
        NFC_ReTAG_trigger_handler.this.finish();
    }

    // Related Wifi stuff
    public IntentFilter _intentFilter;
    /**
     * Built in the instance initializer so that it already exists when onCreate registers it for
     * scan-result broadcasts.
     */
    public TriggerHolder wifiReceiver;
    /**
     * Reset to false in onCreate and set to true by scanWifi once a scan has been started.
     */
    public boolean wifiScanRunning;

    {
        // Instance initializer; it runs at construction, before onCreate, so the receiver field is
        // never null at registration.
        active = true;
        wifiReceiver = new TriggerHolder(3, this);
    }

    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public final void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // An exception from setRequestedOrientation is swallowed so that the configuration change
        // still completes.
        try {
            if (Build.VERSION.SDK_INT != 26) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // Orientation locked except for 8.0 devices (Build 26)
            }
        } catch (Exception e) {
            // ignore
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored before any menu can be created, because onCreateOptionsMenu dereferences it.
        packageName = getPackageName();

        // Opening DB
        dbAdapter = new TAGDBAdapter(this);
        dbAdapter.openDatabase();

        // Stored here because scanWifi can run from handleIntent later in this same method.
        context = getBaseContext();

        wifiScanRunning = false;

        prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The same alerts object shows the slot-limit alert in handleIntent and is reset as the
        // last step of onDestroy.
        alerts = new ReTag_Alerts(0);

        // Wifi related stuff
        _intentFilter = new IntentFilter();
        _intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Registered before handleIntent runs, so a scan started by scanWifi during this call
        // already has a receiver for its results.
        registerReceiver(wifiReceiver, _intentFilter);

        // Handling Intent ..
        Intent intent = getIntent();
        // An intent relaunched from the recents list is the old one, so it is only logged.
        // Replaying it would re-run a trigger that was already handled.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) > 0) {
            Log.v("NFC ReTag", "Flag start from history");
        } else {
            handleIntent(intent);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public final void onStart() {
        super.onStart();
        // The adapter is recreated only when missing; it is then opened again on every start.
        if (dbAdapter == null) {
            dbAdapter = new TAGDBAdapter(this);
        }
        dbAdapter.openDatabase();
    }

    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public final void onResume() {
        super.onResume();
        // Same reopen as in onStart, so the database is open whenever the activity is in the
        // foreground.
        if (dbAdapter == null) {
            dbAdapter = new TAGDBAdapter(this);
        }
        dbAdapter.openDatabase();
    }

    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The database is closed before the dialogs are dismissed and the receiver is torn down.
        dbAdapter.closeDatabase();

        if (pendingDialog != null) {
            pendingDialog.dismiss();
        }
        if (bluetoothDialog != null) {
            bluetoothDialog.dismiss();
        }
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
        if (wifiDialog != null) {
            wifiDialog.dismiss();
        }
        if (actionDialog != null) {
            actionDialog.dismiss();
        }

        // unregisterReceiver throws if the receiver is not registered; that exception is ignored.
        // Setting the field to null keeps a later pass from unregistering it twice.
        try {
            if (wifiReceiver != null) {
                unregisterReceiver(wifiReceiver);
                wifiReceiver = null;
            }
        } catch (Exception e) {
            /* ignore */
        }

        alerts.reset(null, false);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // trigger types: 3 wifi, 4 battery, 6 bluetooth, 7 widget, 8 power, 9 boot
    public final void handleIntent(Intent intent) {

        // The empty assignment is overwritten at once. getStringExtra yields null when the extra
        // is absent, so uid can be null here.
        uid = "";
        uid = intent.getStringExtra("RETAG_UID");
        // -10 is the default for all three int extras, so a missing extra can be told apart from a
        // real value such as 0.
        triggerType = intent.getIntExtra("RETAG_TRIGGER_TYPE", -10);
        triggerMode = intent.getIntExtra("RETAG_TRIGGER_MODE", -10);
        triggerConnected = intent.getIntExtra(
                "RETAG_TRIGGER_ISCONNECTED", -10);

        // Checks for type of trigger ..
        Boolean isValidTrigger = false;
        // Without a trigger type the intent is logged and the activity finishes in the final else
        // branch.
        if (triggerType != -10) {
            isValidTrigger = false;

            // Mode 1 leads to the set-up screens, mode 2 to automode; any other mode is logged and
            // finishes.
            if (triggerMode == 1) {

                // Checks for opening free tag slots:
                if (dbAdapter.getFreeCycleSlots(triggerType) == 1) {

                    // builds the uid matching the DB scheme
                    String tag = buildTriggerUid(triggerType, triggerConnected, uid);

                    // finish() only schedules the close. With an empty tag the branches below
                    // still run, with isValidTrigger left false.
                    if (!"".equals(tag)) {
                        isValidTrigger = isUidInDb(tag);
                    } else {
                        Log.e(logTag, "TRIGGER ERROR uid null");
                        finish();
                    }

                    // An already registered trigger opens TagEdit in edit mode with its row id.
                    // This branch returns without calling finish().
                    if (isValidTrigger) {

                        Toast toast = Toast.makeText(getApplicationContext(),
                                getString(R.string.already_in_db), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        String rowId = getRowId(tag);

                        Intent intentE = new Intent(getBaseContext(),
                                TagEdit.class);
                        intentE.putExtra("UID", tag);
                        intentE.putExtra("EDITMODE", "EDITMODE");
                        intentE.putExtra("ROWID_EDIT", rowId);
                        intentE.putExtra("RETAG_TRIGGER_TYPE", triggerType);
                        startActivity(intentE);
                        return;

                    } else if (triggerType == -10) {
                        finish();
                        return;

                    } else if (triggerType == 6) { // Bluetooth
                        try {
                            enableReceiver(triggerType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        showBluetoothDevices();
                        return;

                    } else if (triggerType == 3) { // Wifi

                        try {
                            enableReceiver(triggerType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        scanWifi();
                        return;

                    } else if (triggerType == 4) { // Battery

                        try {
                            enableReceiver(triggerType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        showActionDialog(triggerType, tag, "BATTERY");
                        return;

                    } else if (triggerType == 8) { // Power

                        try {
                            enableReceiver(triggerType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        showActionDialog(triggerType, tag, "POWER");
                        return;

                    } else if (triggerType == 9) { // Boot

                        try {
                            enableReceiver(triggerType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String tagLocal = buildTriggerUid(triggerType, 0, tag);

                        Boolean isValidTriggerLocal = false;
                        if (!"".equals(tagLocal)) {
                            isValidTriggerLocal = isUidInDb(tagLocal);
                        } else {
                            Log.e(logTag, "TRIGGER ERROR uid null");
                            finish();
                        }
                        // An unregistered boot trigger opens TagEdit without a row id. A
                        // registered one posts a runnable and opens TagEdit with its row id and
                        // cycle id 1.
                        if (!isValidTriggerLocal) {

                            Intent intentE = new Intent(getBaseContext(),
                                    TagEdit.class);
                            intentE.putExtra("UID", tagLocal);
                            intentE.putExtra("RETAG_TRIGGER_SSID", "BOOT");
                            intentE.putExtra("RETAG_TRIGGER_TYPE", triggerType);
                            intentE.putExtra("EDITMODE", "EDITMODE");
                            intentE.putExtra("RETAG_TRIGGER_isCONNECTED", 0);
                            startActivity(intentE);

                        } else {

                            // Posting to the main looper defers the runnable until handleIntent
                            // has returned to the message loop; it does not run inline.
                            new Handler(Looper.getMainLooper()).post(new DispatchRunnable(7, this));

                            String rowId = getRowId(tagLocal);

                            Intent intentE = new Intent(getBaseContext(),
                                    TagEdit.class);
                            intentE.putExtra("UID", tagLocal);
                            intentE.putExtra("EDITMODE", "EDITMODE");
                            intentE.putExtra("ROWID_EDIT", rowId);
                            intentE.putExtra("RETAG_TRIGGER_SSID", "BOOT");
                            intentE.putExtra("RETAG_TRIGGER_TYPE", triggerType);
                            intentE.putExtra("RETAG_TRIGGER_isCONNECTED", 0);
                            intentE.putExtra("CYCLE_ID", 1); // fixed Cycle ID
                            startActivity(intentE);
                        }
                        // Both boot branches close the handler after starting TagEdit.
                        finish();
                        return;

                    } else {
                        finish();
                        return;
                    }
                } else { // no free slot left

                    // No free slot: only the limit alert is shown, and this branch does not finish
                    // the activity.
                    alerts.showLimitAlert(this, true);
                    return;
                }
            }

            else if (triggerMode == 2) {

                // Check for trigger in DB, depending on trigger
                String tag;

                if (triggerType != -10) {

                    // Widget uids are looked up exactly as received. They do not pass through
                    // buildTriggerUid, so quotes are not stripped.
                    if (triggerType == 7) { // Widget

                        if (!"".equals(uid)) {
                            isValidTrigger = isUidInDb(uid);
                        } else {
                            Log.e(logTag, "TRIGGER ERROR uid null");
                        }

                        // A known widget uid opens automode and the handler finishes; an unknown
                        // one shows a toast with the uid before finishing.
                        if (isValidTrigger) {
                            openAutomode(uid);
                            finish();
                            return;
                        } else {
                            Log.i(logTag, "Widget trigger (" + uid + ") not in db");
                            Toast toast = Toast.makeText(NFC_ReTAG_trigger_handler.this, getString(R.string.not_in_db) + " (" + uid + ")", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            finish();
                            return;

                        } // (not in database)

                    } else if (triggerType == 3) { // Wifi

                        // Checks for single tag:
                        tag = buildTriggerUid(triggerType, triggerConnected, uid);

                        if (!"".equals(tag)) {
                            isValidTrigger = isUidInDb(tag);
                        } else {
                            Log.e(logTag, "TRIGGER ERROR uid null");
                            finish();
                        }

                        if (triggerMode == 2
                                && isValidTrigger) {
                            openAutomode(tag);
                            finish();
                            return;
                        } else {
                            Log.i(logTag, "Trigger not in db");
                            finish();
                            return;
                        } // (not in database)

                    } else if (triggerType == 6) { // Bluetooth

                        // Checks for single tag:
                        tag = buildTriggerUid(triggerType, triggerConnected, uid);

                        if (!"".equals(tag)) {
                            isValidTrigger = isUidInDb(tag);
                        } else {
                            Log.e(logTag, "TRIGGER ERROR uid null");
                        }

                        if (triggerMode == 2
                                && isValidTrigger) {
                            openAutomode(tag);
                            finish();
                            return;
                        } else {
                            Log.i(logTag, "Trigger (" + tag + ") not in db");
                            finish();
                            return;
                        } // (not in database)

                    } else if (triggerType == 4) { // Battery

                        // Checks for single tag:
                        tag = buildTriggerUid(triggerType, triggerConnected, uid);

                        if (!"".equals(tag)) {
                            isValidTrigger = isUidInDb(tag);
                        } else {
                            Log.e(logTag, "TRIGGER ERROR uid null");
                            finish();
                        }

                        if (triggerMode == 2
                                && isValidTrigger) {
                            openAutomode(tag);
                            finish();
                            return;
                        } else {
                            Log.i(logTag, "Trigger not in db");
                            finish();
                            return;
                        } // (not in database)

                    } else if (triggerType == 8) { // Power

                        tag = buildTriggerUid(triggerType, triggerConnected, uid);

                        if (!"".equals(tag)) {
                            isValidTrigger = isUidInDb(tag);
                        } else {
                            Log.e(logTag, "TRIGGER ERROR uid null");
                            finish();
                        }

                        if (triggerMode == 2
                                && isValidTrigger) {
                            openAutomode(tag);
                            finish();
                            return;
                        } else {
                            Log.i(logTag, "Trigger not in db");
                            finish();
                            return;
                        } // (not in database)

                    } else if (triggerType == 9) { // Boot

                        tag = buildTriggerUid(triggerType, triggerConnected, uid);

                        if (!"".equals(tag)) {
                            isValidTrigger = isUidInDb(tag);
                        } else {
                            Log.e(logTag, "TRIGGER ERROR uid null");
                            finish();
                        }

                        if (triggerMode == 2
                                && isValidTrigger) {
                            openAutomode(tag);
                            finish();
                            return;
                        } else {
                            Log.i(logTag, "Trigger not in db");
                            finish();
                            return;
                        } // (not in database)

                    } else {
                        Log.e(logTag, "TRIGGER ERROR 2");
                        finish();
                        return;

                    }

                } else { // ((-10))
                    Log.e(logTag, "TRIGGER ERROR 1");
                    finish();
                    return;
                }

            } else { // other modes
                Log.e(logTag, "intent canceled (1): " + intent.toString());
                finish();
                return;
            }

        } else { // (triggerType == -10)
            Log.e(logTag, "intent canceled (2): " + intent.toString());
            finish();
            return;
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    public final void openAutomode(String tag) {
        // Request code 66 makes onActivityResult finish this handler when automode returns.
        Intent intent = new Intent(this, automode.class);
        // CLEAR_TOP brings back an existing automode instance in the task and removes the
        // activities above it, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("UID", tag);
        startActivityForResult(intent, 66);
    }

    // -----------------------------------------------------------------------------------------------------------------
    public final void showBluetoothDevices() {

        // A null default adapter means the device has no Bluetooth; the handler shows a toast and
        // closes.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast toast = Toast.makeText(NFC_ReTAG_trigger_handler.this, R.string.not_installed, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            finish();
            return;
        }

        String btPermission = Manifest.permission.BLUETOOTH_CONNECT;

        // Only an enabled adapter can list bonded devices; otherwise the user is offered the
        // settings dialog in the else branch.
        if (mBluetoothAdapter.isEnabled()) {

            // check permissions first
            int res = checkPermission(btPermission, android.os.Process.myPid(), android.os.Process.myUid());
            // BLUETOOTH_CONNECT exists from API 31 only; earlier versions need no runtime grant here.
            if (Build.VERSION.SDK_INT >= 31 && res != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= 23) {
                    Toast.makeText(this.getBaseContext(), R.string.toast_permission_bt, Toast.LENGTH_LONG).show();
                    PermissionHelper.requestPermissions(this, new String[]{btPermission});
                }
                // The method stops after the request. A grant arrives in
                // onRequestPermissionsResult under code 4789, which calls this method again.
                return;
            }

            // Names and addresses are filled in the same iteration, so index i in bt_strings
            // matches bt_addressCol[i]. ChoiceClickListener receives both arrays together.
            Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
            List<String> deviceNames = new ArrayList<>();
            List<String> deviceAddresses = new ArrayList<>();
            for (BluetoothDevice bt : devices) {
                deviceNames.add(bt.getName());
                deviceAddresses.add(bt.getAddress());
            }

            String[] bt_strings = new String[deviceNames.size()];
            deviceNames.toArray(bt_strings);

            String[] bt_addressCol = new String[deviceAddresses.size()];
            deviceAddresses.toArray(bt_addressCol);

            AlertDialog.Builder builder1 = new AlertDialog.Builder(
                    NFC_ReTAG_trigger_handler.this);
            builder1 = new AlertDialog.Builder(NFC_ReTAG_trigger_handler.this,
                    AlertDialog.THEME_HOLO_LIGHT);
            builder1.setTitle(R.string.chose_bt_title);
            builder1.setItems(bt_strings, new ChoiceClickListener(this ,bt_strings, bt_addressCol, 0));
            // Kept in a field so that onDestroy can dismiss it. Cancelling is handled by
            // TriggerCancelListener with mode 1.
            bluetoothDialog = builder1.create();
            bluetoothDialog.setOnCancelListener(new TriggerCancelListener(this, 1));
            bluetoothDialog.show();

        } else {

            // The adapter is off: the positive and negative buttons both use
            // SettingsLaunchListener, with modes 0 and 1.
            AlertDialog.Builder builder5 = new AlertDialog.Builder(
                    NFC_ReTAG_trigger_handler.this);
            builder5 = new AlertDialog.Builder(NFC_ReTAG_trigger_handler.this,
                    AlertDialog.THEME_HOLO_LIGHT);
            builder5.setMessage(R.string.bluetoothNotEnabled).setTitle(
                    R.string.bluetooth_permission);
            builder5.setPositiveButton(R.string.open_permission,
                    new SettingsLaunchListener(this, 0));
            builder5.setNegativeButton(R.string.cancel,
                    new SettingsLaunchListener(this, 1));
            permissionDialog = builder5.create();
            permissionDialog.show();
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    public final void scanWifi() {

        String locationPermission = android.Manifest.permission.ACCESS_FINE_LOCATION;
        // From API 23 on, Wifi scan results need fine location at runtime. The request uses code
        // 15, which onRequestPermissionsResult routes back here.
        if (Build.VERSION.SDK_INT >= 23
                && getBaseContext().checkPermission(locationPermission, android.os.Process.myPid(), android.os.Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {

            Toast.makeText(this.getBaseContext(), R.string.toast_permission_loc_wifi, Toast.LENGTH_LONG).show();
            PermissionHelper.requestPermissions(this, new String[]{locationPermission}, 15);

        } else {

            try {

                // getting wifi service
                WifiManager wifi = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);

                // check if wifi service is available
                if (wifi == null) {
                    Toast toast = Toast.makeText(NFC_ReTAG_trigger_handler.this, R.string.wifi_not_installed, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    finish();
                }

                // ---- SCAN ALWAYS AVAILABLE CONDITIONAL AND WIFI ENABLED SETTINGS
                boolean isWifiEnabled;

                // With Wifi off, a scan is still possible when scan-always is available, so either
                // condition counts as enabled.
                if (!wifi.isWifiEnabled()) {
                    isWifiEnabled = wifi.isScanAlwaysAvailable();
                } else {
                    isWifiEnabled = wifi.isWifiEnabled();
                }

                // When neither condition holds, a dialog offers the Wifi settings through
                // SettingsLaunchListener modes 2 and 3 instead of scanning.
                if (!isWifiEnabled) {

                    // neither Wifi nor scan always available: ask user
                    AlertDialog.Builder builder5 = new AlertDialog.Builder(
                            NFC_ReTAG_trigger_handler.this);
                    builder5 = new AlertDialog.Builder(NFC_ReTAG_trigger_handler.this,
                            AlertDialog.THEME_HOLO_LIGHT);
                    builder5.setMessage(R.string.wifi_always_text).setTitle(
                            R.string.wifi_always);
                    builder5.setPositiveButton(R.string.open_permission,
                            new SettingsLaunchListener(this, 2));
                    builder5.setNegativeButton(R.string.cancel,
                            new SettingsLaunchListener(this, 3));
                    wifiDialog = builder5.create();
                    wifiDialog.show();

                } else {

                    // ScanAlways or WIFI enabled, continue ...
                    wifi.startScan();

                    // The scan runs asynchronously; this toast only marks its start, and results
                    // arrive through wifiReceiver.
                    Toast toast = Toast.makeText(getApplicationContext(
                    ), "... Wifi scan ...", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();

                    // Flag for broadcast receiver
                    wifiScanRunning = true;

                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public final void onNewIntent(Intent intent) {

        // setIntent replaces the stored intent, so getIntent returns the new one and not the
        // intent that first created the activity.
        setIntent(intent);

        Intent mIntent = getIntent();
        // The same recents check as in onCreate keeps an old intent from being handled again.
        if ((mIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) > 0) {
            Log.v("flag", "start from history");
        } else {

            handleIntent(mIntent);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // A PRO package name selects the PRO menu resource; every other name gets the standard
        // trigger menu.
        if (packageName.equals("com.norvato.NFC_ReTAG_PRO")) {
            menuInflater.inflate(R.menu.trigger_menu_pro, menu);
        } else {
            menuInflater.inflate(R.menu.trigger_menu, menu);
        }
        return true;
    }

    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {

        // Selection handling is left entirely to the superclass; the item id is read but not used.
        item.getItemId();
        return super.onMenuItemSelected(featureId, item);
    }

    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] perms, int[] res) {
        // Only the first permission and its result are read. Each request made in this class asks
        // for a single permission. An empty result means the request was cancelled.
        if (perms.length == 0 || res.length == 0) {
            finish();
            return;
        }
        // Grant results are logged at error level for both outcomes.
        Log.e(logTag, "permission:" + perms[0] + " " + res[0]);
        if (res[0] == PackageManager.PERMISSION_GRANTED) {

            Log.e(logTag, "permission result: OK");
            // 4789 reruns the Bluetooth listing and 15 reruns the Wifi scan; other codes are
            // accepted without further action.
            switch (requestCode) {

                case 4789: // Bluetooth
                    showBluetoothDevices();
                    break;

                case 15: // Wifi
                    scanWifi();
                    break;
            }

        } else {

            // A denial shows the request code in a toast and closes the handler.
            Toast.makeText(this.getBaseContext(), "Error! Permission required! (" + requestCode + ")", Toast.LENGTH_LONG).show();
            finish();
            Log.e(logTag, "permission result: AAARGH");
        }
    }

    // ---------------------------------------------------------------------------------------------------------------------
    // Display a dialog to select trigger action
    public final void showActionDialog(int type, String uid, String key) {

        triggerLabel = key;
        AlertDialog.Builder builder2 = new AlertDialog.Builder(
                NFC_ReTAG_trigger_handler.this);

        builder2 = new AlertDialog.Builder(NFC_ReTAG_trigger_handler.this,
                AlertDialog.THEME_HOLO_LIGHT);
        builder2.setTitle(R.string.trigger_action_title);

        // The push-button list is the default. Type 4 swaps in the battery actions and type 8 the
        // power actions; any other type keeps the default.
        String[] powerStrings = getResources().getStringArray(
                R.array.trigger_action_pushButton);
        if (type == 4) {
            powerStrings = getResources().getStringArray(R.array.trigger_action);
        } else if (type == 8) {
            powerStrings = getResources().getStringArray(R.array.trigger_action_power);
        }

        // The listener gets the trigger type and uid, so the chosen row is tied to the tag built
        // in handleIntent.
        builder2.setItems(powerStrings, new TriggerChoiceListener2(this, type, uid));

        actionDialog = builder2.create();
        // Cancelling the action list goes to TriggerCancelListener with mode 0.
        actionDialog.setOnCancelListener(new TriggerCancelListener(this, 0));
        actionDialog.show();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Enables the broadcast receiver of the given trigger type once and
    // stores in the preferences that this has been done
    public final void enableReceiver(int type) {

        // Each handled type sets a flag key and a receiver key; the same pair is written at the
        // end.
        String firstTriggerKey = "";
        String receiverKey = "";
        switch (type) {

            case 6: // Bluetooth

                firstTriggerKey = "first_bluetooth_trigger";
                receiverKey = "receiver_bt";

                // The flag defaults to true, so the first call enables the receiver. After the
                // commit below stores false, later calls return here without touching the package
                // manager.
                if (!prefs.getBoolean(firstTriggerKey, true)) {
                    return;
                }

                // manually enabling the receivers
                getPackageManager().setComponentEnabledSetting(
                        new ComponentName(this, NFC_ReTAG_receiver_bt.class),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
                break;

            case 3: // Wifi

                firstTriggerKey = "first_wifi_trigger";
                receiverKey = "receiver_wifiTag";
                if (!prefs.getBoolean(firstTriggerKey, true)) {
                    return;
                }

                getPackageManager().setComponentEnabledSetting(
                        new ComponentName(this, NFC_ReTAG_receiver_wifi.class),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
                break;

            case 9: // Boot

                firstTriggerKey = "first_boot_trigger";
                receiverKey = "receiver_boot";
                if (!prefs.getBoolean(firstTriggerKey, true)) {
                    return;
                }

                getPackageManager().setComponentEnabledSetting(
                        new ComponentName(this, NFC_ReTAG_receiver_boot.class),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
                break;

            case 4: // Battery

                firstTriggerKey = "first_battery_trigger";
                receiverKey = "receiver_battery_tag";
                if (!prefs.getBoolean(firstTriggerKey, true)) {
                    return;
                }

                getPackageManager().setComponentEnabledSetting(
                        new ComponentName(this,
                                NFC_ReTAG_receiver_battery.class),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);

                break;

            case 8: // Power

                firstTriggerKey = "first_power_trigger";
                receiverKey = "receiver_power";
                if (!prefs.getBoolean(firstTriggerKey, true)) {
                    return;
                }

                getPackageManager().setComponentEnabledSetting(
                        new ComponentName(this,
                                NFC_ReTAG_receiver_power.class),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);

                break;

            // Other types, such as the widget type 7, return without writing any preference.
            default:
                return;
        }

        // store prefs not pending but done ...
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(receiverKey, true);
        edit.putBoolean(firstTriggerKey, false);
        // commit writes synchronously, so the flag is stored before the set-up UI appears.
        edit.commit();
    }

    // *****************************************************************************************************************
    // ---------------  BUILDING TRIGGER UID FOR DIFFERENT TRIGGERS --------------------------------------------------------------
    public static String buildTriggerUid(int type, int connected, String uid) {
        // Battery and power uids outside 0 and 1, and unknown types, fall back to the given uid.
        String tag = uid;
        String connStatus; // flag differences on/off for wifi/bt

        switch (type) {

            // For example, type 3, connected 1 and uid "Home" in quotes gives "Wifi_Home" once the
            // quotes are removed below.
            case 3: // Wifi

                connStatus = "_lost";
                if (connected != 0) {
                    connStatus = "";
                }
                tag = "Wifi_" + uid + connStatus;
                break;

            // Same scheme as Wifi: type 6, connected 0 and uid Car give "BT_Car_lost".
            case 6: // Bluetooth

                connStatus = "_lost";
                if (connected != 0) {
                    connStatus = "";
                }
                tag = "BT_" + uid + connStatus;
                break;

            case 4: // Battery
                if (connected == 0) {
                    tag = "BATTERY_LOW";
                } else if (connected == 1) {
                    tag = "BATTERY_OKAY";
                }
                break;

            case 8: // Power
                if (connected == 0) {
                    tag = "POWER_UNPLUGGED";
                } else if (connected == 1) {
                    tag = "POWER_PLUGGED";
                }
                break;

            // Boot has a single fixed uid whatever the inputs.
            case 9: // Boot
                tag = "BOOT_COMPLETED";
                break;

            default:
                tag = uid;
        }

        // remove quotes
        try {

            // Null and empty tags are returned unchanged; callers test only for the empty string.
            if (tag != null) {
                if (!"".equals(tag)) {
                    tag = tag.replace("\"", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tag;
    }

    // *****************************************************************************************************************
    public final Boolean isUidInDb(String tag) {

        // The tag is appended as a path segment of the uid URI and only the uid column is
        // requested. The count of returned rows decides the result.
        Boolean retVal = false;

        Uri uri = Uri.withAppendedPath(TagDB_Provider.uidTagUri, tag);
        String[] projection = {"uid"};

        TagCursorLoader cursorLoader = new TagCursorLoader(getBaseContext(), uri, projection);

        Cursor cursor = cursorLoader.loadCursor();

        // A null cursor from the loader counts as "not in the database".
        if (cursor == null) {
            Log.v("cursor null retag ", "gg");
            return retVal;
        }
        // Any positive count is true, so duplicate rows for one uid still count as registered.
        int count = cursor.getCount();
        cursor.close();

        if (count == 0) {
            retVal = false;
        } else {
            retVal = true;
        }

        return retVal;
    }

    // *****************************************************************************************************************
    public final String getRowId(String tag) {
        // Returns "" when no row matches. With several matches, the _id of the first row is used.
        String rowId = "";

        final String[] projection = {"a._id", "uid"};
        Uri uri = Uri.withAppendedPath(TagDB_Provider.uidTagUri, tag);

        // Queried through the content resolver directly rather than through TagCursorLoader as in
        // isUidInDb.
        Cursor cursor = getBaseContext().getContentResolver().query(uri, projection, null, null, null);
        if (cursor.getCount() > 0) {

            cursor.moveToFirst();
            // The projection asks for "a._id", but the column is read as "_id";
            // getColumnIndexOrThrow throws if the cursor exposes no such name.
            rowId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        }
        cursor.close();

        return rowId;
    }
}
