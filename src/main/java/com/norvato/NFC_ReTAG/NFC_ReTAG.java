/*
 * Main NFC activity. It reads a scanned tag's ID, looks it up in the tag table, and either starts
 * the automode activity for a known tag or shows an add or edit dialog. Tags arrive through the
 * launch intent in onCreate or through foreground dispatch in onNewIntent. Dispatch is turned on
 * in onResume with the PendingIntent built in onCreate, and turned off in onPause. The activity
 * also runs one-time update steps kept as preference flags, loads a shared banner ad, routes menu
 * and button requests through openActivity, and may back up the database in onDestroy.
 */
package com.norvato.NFC_ReTAG;

import app.listeners.ConstantDialogListener;
import app.listeners.NfcReTagClickListener;
import app.listeners.NfcReTagDialogListener;
import app.listeners.TagDialogClickListener;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdSize;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

import loader.TagCursorLoader;

import helpers.DialogHelper;

import permissions.PermissionHelper;

public class NFC_ReTAG extends FragmentActivity {
    /**
     * Static copy of getPackageName() set in onCreate, so onCreateOptionsMenu can pick a menu
     * without a Context.
     */
    public static String packageName;

    public SharedPreferences prefs;
    /**
     * Written by readTag: the tag ID as upper-case hex in the order the bytes arrive; static, so
     * any code in the process sees the latest scan.
     */
    public static String tagUid;
    /**
     * Written by readTag from Tag.toString(), only for logging here.
     */
    public static String tagInfo;
    public AlertDialog firstStartDialog;
    public AlertDialog nfcDisabledDialog;
    public AlertDialog triggerDialog, permissionDialog;
    /**
     * Written by processTag: hex of EXTRA_ID with the bytes reversed; this value is the key looked
     * up in tag_table.
     */
    public String uid;

    public TAGDBAdapter dbAdapter;
    public ReTag_Alerts alerts;

    public AlertDialog editDialog;
    public AlertDialog notFoundDialog;


    public Button addButton;
    public Button secondButton;

    /**
     * Static request flag; onStart consumes it by launching automode with no UID and then resets
     * it to false.
     */
    public static Boolean pendingAutomode = false;
    public static Boolean debugEnabled = false;

    public FrameLayout adContainer;
    /**
     * One AdView for the whole process, reused across activity instances; onDestroy destroys it
     * and sets it to null so the next load builds a new one.
     */
    public static com.google.android.gms.ads.AdView bannerAd;
    /**
     * Built once and reused for every later loadAd call.
     */
    public static com.google.android.gms.ads.AdRequest adRequest;

    /**
     * Built in onCreate and handed to enableForegroundDispatch in onResume; its SINGLE_TOP intent
     * sends new tags to onNewIntent instead of opening a second copy.
     */
    public PendingIntent pendingIntent;
    public NfcAdapter nfcAdapter;


    /**
     * Maps a request name to an activity and starts it; a name that matches nothing in the direct
     * branch starts nothing.
     */
    public final void openActivity(String activityClass) {
        // On API 26 and above, the WiFi, battery and power trigger names never reach an activity;
        // only the alert is shown.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (activityClass.equals("add_wifi_trigger") || activityClass.equals("add_battery_trigger") || activityClass.equals("add_power_trigger"))){
            alerts.showAddTriggerAlert(NFC_ReTAG.this);
        } else {

            // The flag defaults to false and is inverted for the FREE package. With the flag
            // unset, the FREE package gets true and takes the direct branch, while other packages
            // get false and go through the intermediate activity.
            boolean norvato = prefs.getBoolean("lic3nse_ok", false);
            if (getPackageName().equals("com.norvato.NFC_ReTAG_FREE")) {
                norvato = !norvato;
            }
            // The PRO package, or a false flag, sends every request through PCheck_norvato, with
            // the requested name passed as "ReTag_startActivity".
            if (getPackageName().equals(R.string.show_MarketID) || !norvato || getPackageName().equals("com.norvato.NFC_ReTAG_PRO")) {
                Intent showActivityIntent = new Intent(getBaseContext(), PCheck_norvato.class);
                showActivityIntent.putExtra("ReTag_startActivity", activityClass);
                startActivity(showActivityIntent);
            } else {
                Intent showActivityIntent = null;
                if (activityClass.equals("ShowDB.class")) {
                    showActivityIntent = new Intent(getBaseContext(), ShowDB.class);
                } else if (activityClass.equals("ShowTemplate.class")) {
                    showActivityIntent = new Intent(getBaseContext(), ShowTemplate.class);
                } else if (activityClass.equals("ReTag_prefs.class")) {
                    showActivityIntent = new Intent(getBaseContext(), ReTag_prefs.class);
                } else if (activityClass.equals("Write_tag.class")) {
                    showActivityIntent = new Intent(getBaseContext(), Write_tag.class);
                } else if (activityClass.equals("Write_smarttag.class")) {
                    showActivityIntent = new Intent(getBaseContext(), Write_smarttag.class);
                } else if (activityClass.equals("Ndef_format_tag.class")) {
                    showActivityIntent = new Intent(getBaseContext(), Ndef_format_tag.class);
                } else if (activityClass.equals("Import_ActivityTag.class")) {
                    showActivityIntent = new Intent(getBaseContext(), Import_ActivityTag.class);
                } else if (activityClass.equals("add_wifi_trigger")) {
                    //trigger types: 3 wifi, 4 battery, 6 bluetooth, 8 power, 9 boot
                    showActivityIntent = new Intent(getBaseContext(), NFC_ReTAG_trigger_handler.class);
                    showActivityIntent.putExtra("RETAG_TRIGGER_TYPE", 3);
                    showActivityIntent.putExtra("RETAG_TRIGGER_MODE", 1);
                } else if (activityClass.equals("add_battery_trigger")) {
                    showActivityIntent = new Intent(getBaseContext(), NFC_ReTAG_trigger_handler.class);
                    showActivityIntent.putExtra("RETAG_TRIGGER_TYPE", 4);
                    showActivityIntent.putExtra("RETAG_UID", "BATTERY");

                    showActivityIntent.putExtra("RETAG_TRIGGER_MODE", 1);
                } else if (activityClass.equals("add_bluetooth_trigger")) {
                    showActivityIntent = new Intent(getBaseContext(), NFC_ReTAG_trigger_handler.class);
                    showActivityIntent.putExtra("RETAG_TRIGGER_TYPE", 6);
                    showActivityIntent.putExtra("RETAG_TRIGGER_MODE", 1);
                } else if (activityClass.equals("add_power_trigger")) {
                    showActivityIntent = new Intent(getBaseContext(), NFC_ReTAG_trigger_handler.class);
                    showActivityIntent.putExtra("RETAG_TRIGGER_TYPE", 8);
                    showActivityIntent.putExtra("RETAG_TRIGGER_MODE", 1);
                } else if (activityClass.equals("add_boot_trigger")) {
                    showActivityIntent = new Intent(getBaseContext(), NFC_ReTAG_trigger_handler.class);
                    showActivityIntent.putExtra("RETAG_TRIGGER_TYPE", 9);
                    showActivityIntent.putExtra("RETAG_TRIGGER_MODE", 1);
                } else return;
                // Reached only after one of the branches above has set the intent, because the
                // final else returns first.
                startActivity(showActivityIntent);
            }

        }

    }

    /**
     * Needs an intent that carries EXTRA_TAG; the result goes into the static tagInfo and tagUid
     * fields.
     */
    public final void readTag(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        tagInfo = tag.toString();
        byte[] tagUidB = tag.getId();
        StringBuilder sb = new StringBuilder(tagUidB.length * 2);
        Formatter formatter = new Formatter(sb);
        // Two hex digits per byte, first byte first. For example, bytes 0x04, 0xA1 give "04A1".
        for (int i = 0; i < tagUidB.length; i++) {
            formatter.format("%02X", tagUidB[i]);
        }
        tagUid = sb.toString();
        Log.v("NFC ReTag", "Tag discovered: " + tagInfo + " mifare tagid: " + tagUid);
        formatter.close();
    }

    /**
     * Builds the lookup UID from EXTRA_ID, then picks one of three outcomes: unknown tag, known
     * tag in normal mode, or known tag in edit mode.
     */
    public final void processTag(Intent intent) {
        byte[] idBytes = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        StringBuilder sb = new StringBuilder(idBytes.length * 2);
        Formatter formatter = new Formatter(sb);
        // Walks the bytes from last to first, so 0x04, 0xA1 becomes "A104". This is the reverse of
        // the order readTag uses for tagUid.
        for (int i = idBytes.length - 1; i > -1; i--) {
            formatter.format("%02X", idBytes[i]);
        }
        uid = sb.toString();
        formatter.close();

        Cursor cursor;
        // Distinct query on tag_table restricted to rows whose uid column equals the reversed hex
        // string; only the row count is used afterwards.
        cursor = dbAdapter.database.query(true, "tag_table", new String[]{"_id", "title", "uid", "tech", "activity"},
                "uid='" + uid + "'", null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        if (null == cursor) {
            Log.v("cursor null retag ", "gg");
        }
        //Uid not in DB -> show dialog
        int count = cursor.getCount();
        cursor.close();

        // No matching row: the UID is shown as a bottom toast and in a cancelable dialog whose
        // positive button passes the UID to TagDialogClickListener with mode 0.
        if (count == 0) {
            String nonFoundMessage = getString(R.string.dialog_tag_uid_not_found);
            String nonFoundTitle = getString(R.string.dialog_tag_uid_not_found_t);

            Toast message = Toast.makeText(NFC_ReTAG.this, nonFoundMessage + uid, Toast.LENGTH_LONG);
            //force toast to appear at the bottom
            message.setGravity(Gravity.BOTTOM, 0, 0);
            message.show();

            try {
                //build alert dialog with the possible actions
                AlertDialog.Builder builder = new AlertDialog.Builder(NFC_ReTAG.this);
                builder.setMessage(nonFoundMessage + uid)
                        .setTitle(nonFoundTitle)
                        .setCancelable(true)
                        .setPositiveButton(R.string.add_tag, new TagDialogClickListener(this, uid, 0))
                        .setNegativeButton(R.string.dismiss, new NfcReTagDialogListener(this, 0));
                notFoundDialog = builder.create();
                notFoundDialog.show();

            } catch (Exception e) {
                Log.v("alert error ", "gg", e);
            }
        } else { //Uid is in DB
            // Preferences are re-read so the editmode switch is current when the tag is scanned.
            prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            boolean edit = prefs.getBoolean("editmode", false);
            if (!edit) {
                // With edit mode off, the known UID is handed to automode. CLEAR_TOP reuses an
                // automode instance already on the stack and removes any activities above it.
                Intent startReTag = new Intent(NFC_ReTAG.this, automode.class);
                startReTag.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                //pass uid to NFC ReTag
                startReTag.putExtra("UID", uid);
                // Request code 66 is also used by onStart when it starts automode without a UID.
                startActivityForResult(startReTag, 66);
            } else {
                String editMessage = getString(R.string.dialog_tag_uid_in_db_unlock);
                String editTitle = getString(R.string.dialog_tag_uid_in_db_unlock_t);

                // With edit mode on, a dialog with mode 1 listeners and a toast show the UID
                // instead of running the tag; dialog build errors are dropped so the toast still
                // appears.
                try {
                    //build alert dialog with the possible actions
                    AlertDialog.Builder builder = new AlertDialog.Builder(NFC_ReTAG.this);
                    builder.setMessage(editMessage + uid)
                            .setTitle(editTitle)
                            .setCancelable(true)
                            .setPositiveButton(R.string.open_settings, new TagDialogClickListener(this, uid, 1))
                            .setNegativeButton(R.string.dismiss, new NfcReTagDialogListener(this, 1));
                    editDialog = builder.create();
                    editDialog.show();

                } catch (Exception ignored) {
                }

                Toast message = Toast.makeText(NFC_ReTAG.this, editMessage + uid, Toast.LENGTH_LONG);
                //force toast to appear at the bottom
                message.setGravity(Gravity.BOTTOM, 0, 0);
                message.show();
            }
        }
    }

    /**
     * Does nothing for the PRO package; otherwise creates the AdView if needed, attaches it to the
     * container and requests an ad.
     */
    public final void loadBannerAd(Context context) {
        if (getPackageName().equals("com.norvato.NFC_ReTAG_PRO")) {
            return;
        }

        try {
            // Unit ID and size are set only when a new AdView is created, since an existing one
            // already has both.
            if (bannerAd == null) {
                bannerAd = new com.google.android.gms.ads.AdView(context);
                bannerAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

                //determine the screen width to use for the adaptive ad width
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int adWidthPixels = displayMetrics.widthPixels;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    adWidthPixels = getWindowManager().getCurrentWindowMetrics().getBounds().width();
                }
                // Converts pixels to density-independent units for the adaptive size; for example,
                // 1080 px at density 2.625 gives 411.
                int adWidth = (int) (adWidthPixels / displayMetrics.density);
                bannerAd.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth));
            }

            // onPause empties the container, so on each resume this adds the shared view back
            // exactly once.
            if (adContainer.getChildCount() == 0) {
                adContainer.addView(bannerAd);
            }

            if (adRequest == null) {
                adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            }

            if (bannerAd != null) {
                bannerAd.loadAd(adRequest);
                bannerAd.resume();
            }
        } catch (Exception e) {
            // Any ad failure is rethrown unchecked, so it ends the calling lifecycle method.
            throw new RuntimeException(e);
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default preferences are loaded first because the language setting, update flags and
        // dialogs below all depend on them.
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        try {
            String prefLang = prefs.getString("language_setting", "auto");
            Configuration config = new Configuration(getBaseContext().getResources().getConfiguration());
            // "auto" keeps the device locale; any other stored value is used as a language code,
            // for example "de" gives new Locale("de").
            if (prefLang.equals("auto")) {
                config.locale = Locale.getDefault();
            } else {
                config.locale = new Locale(prefLang);
            }
            // Applied before setContentView so the layout and the getString calls below resolve in
            // the chosen language; a failure is only printed and the device language stays.
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_nfc__re_tag_main);
        adContainer = findViewById(R.id.ad_view_container);

        packageName = getPackageName();

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        addButton = findViewById(R.id.showDB);
        secondButton = findViewById(R.id.writeTag);

        // The database is opened before the update steps, the tag count and processTag, which all
        // query it.
        dbAdapter = new TAGDBAdapter(this);
        dbAdapter.openDatabase();
        alerts = new ReTag_Alerts(0);

        //initialize help
        boolean firstStartPrefs = prefs.getBoolean("first_start_pref", true);

        //for 2.7
        boolean firstStartPrefs_2_7 = prefs.getBoolean("first_start_2_7", true);
        //for 2.11
        boolean firstStartPrefs_2_11 = prefs.getBoolean("first_start_2_11", true);
        //for 2.16
        boolean firstStartPrefs_2_16 = prefs.getBoolean("first_start_2_16", true);
        //for 2.16.3
        boolean firstStartPrefs_2_16_3 = prefs.getBoolean("first_start_2_16_3", true);

        // The first-start dialog cannot be cancelled; its buttons go to the listener with modes 2
        // and 3. Clearing first_start_pref is not done here.
        if (firstStartPrefs) {
            AlertDialog.Builder builderStart = new AlertDialog.Builder(this);
            builderStart.setTitle(R.string.deprecated_android_19_dialog_title);
            builderStart.setCancelable(false);
            builderStart.setMessage(
                    getString(R.string.deprecated_android_19_dialog_hint) + "\n\n" +
                            getString(R.string.introduction_hint) + "\n\n" +
                            getString(R.string.deprecated_android_19_dialog_warning));

            builderStart.setPositiveButton(R.string.hints_pref_summary,
                    new NfcReTagDialogListener(this, 2));
            builderStart.setNegativeButton(R.string.dismiss,
                    new NfcReTagDialogListener(this, 3));
            firstStartDialog = builderStart.create();
            firstStartDialog.show();
            // The message TextView exists only after show(), so the font size is set after the
            // dialog is displayed.
            TextView textView = firstStartDialog.findViewById(android.R.id.message);
            textView.setTextSize(14);
        }

        // code snipplet for version 2.7 update
        if (firstStartPrefs_2_7) {
            // Each update step clears its own flag only after its work succeeds. If the work
            // throws, the flag stays true and the step runs again on the next start.
            try {
                //cleanup
                dbAdapter.cleanupReceivers(this);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("first_start_2_7", false);
                editor.commit();
                Log.e("NFC ReTag", "First start v 2.7");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // code snipplet for version 2.11 update
        if (firstStartPrefs_2_11) {
            try {
                dbAdapter.fillAValues();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("first_start_2_11", false);
                editor.commit();
                Log.e("NFC ReTag", "First start v 2.11");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // code snipplet for version 2.16 update
        if (firstStartPrefs_2_16) {
            try {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("disable_autobackup_pref", true);
                editor.putBoolean("first_start_2_16", false);
                editor.commit();
                Log.e("NFC ReTag", "First start v 2.16");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Stores the date once, when counting is still false. Calendar.MONTH is zero-based, so 5
        // March is stored as day 5, month 2.
        boolean counting = prefs.getBoolean("counting", false);
        if (!counting) {
            Calendar cal = Calendar.getInstance();
            int mDay = cal.get(Calendar.DAY_OF_MONTH);
            int mMonth = cal.get(Calendar.MONTH);
            int mYear = cal.get(Calendar.YEAR);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("mDay", mDay);
            editor.putInt("mMonth", mMonth);
            editor.putInt("mYear", mYear);
            editor.putBoolean("counting", true);
            editor.commit();
        }

        //check the Tag amount in the free version
        if (packageName.equals("com.norvato.NFC_ReTAG_FREE")) {
            // The FREE package counts every row in the tag table through the content provider,
            // loading synchronously on this thread.
            Uri tagTableUri = TagDB_Provider.tagTableUri;
            Cursor cursor = new TagCursorLoader(getBaseContext(), tagTableUri,
                    new String[]{"_id"}).loadInBackground();
            int count = cursor.getCount();
            cursor.close();

            // More than six rows, meaning seven or more, shows the non-cancelable limit dialog.
            if (count > 6) {
                //tag limit of the free version reached
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                DialogHelper.setup(builder, R.string.dialog_TagLimit_t, R.string.dialog_TagLimit, false)
                        .setNegativeButton(R.string.dismiss, new NfcReTagDialogListener(this, 8));

                builder.show();
            }
        }

        // Without an adapter, nfcAdapter stays null; the later dispatch calls and the disabled-NFC
        // check test for null, so they are skipped.
        if (nfcAdapter == null) {

            //no NFC adapter available

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            DialogHelper.setup(builder, R.string.dialog_NFC_unavailable_t, R.string.dialog_NFC_unavailable, false)
                    .setNeutralButton(R.string.to_settings, new ConstantDialogListener(1));

            builder.show();
        }
        //foreground dispatch needs a mutable PendingIntent from Android 12 (API level 31) on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // Below API 31 the flags are 0. From API 31 the mutable flag lets the system put the
            // discovered tag's extras into the delivered intent.
            pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        }else{
            pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
        }

        //on button click display database
        addButton.setOnClickListener(new NfcReTagClickListener(this, 1));
        //on button click write tag
        secondButton.setOnClickListener(new NfcReTagClickListener(this, 0));

        // A task reopened from recents brings back its original NFC intent, which would otherwise
        // replay the old scan.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) > 0) {
            //ignore the old tag intent when started from the recent apps list
            Log.v("NFC ReTag", "Flag start from history");
        } else {
            Intent launchIntent = getIntent();
            // Any of the three NFC discovery actions is handled the same way: readTag fills the
            // static fields, then processTag looks up and acts on the UID.
            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(launchIntent.getAction()) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(launchIntent.getAction()) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(launchIntent.getAction())) {
                readTag(launchIntent);
                processTag(launchIntent);
            }
        }

        // Preferences are re-read here; the date block below writes only if counting is still
        // false.
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        counting = prefs.getBoolean("counting", false);
        Boolean dontAsk = prefs.getBoolean("dontask", false);
        if (!counting) {
            Calendar cal = Calendar.getInstance();
            int mDay = cal.get(Calendar.DAY_OF_MONTH);
            int mMonth = cal.get(Calendar.MONTH);
            int mYear = cal.get(Calendar.YEAR);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("mDay", mDay);
            editor.putInt("mMonth", mMonth);
            editor.putInt("mYear", mYear);
            editor.putBoolean("counting", true);
            editor.commit();
        }
        //show start dialog for NFC (deactivated on start)
        if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
            // Shown when the adapter exists but NFC is switched off; its buttons use listener
            // modes 4 and 5.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.nfc_disabled)
                    .setTitle(R.string.nfc_disabled_t);
            builder.setPositiveButton(R.string.to_settings,
                    new NfcReTagDialogListener(this, 4));
            builder.setNegativeButton(R.string.dismiss,
                    new NfcReTagDialogListener(this, 5));
            nfcDisabledDialog = builder.create();
            nfcDisabledDialog.show();
        }

        // Initialize the banner ad
        loadBannerAd(NFC_ReTAG.this);
    }

    @Override
    public final void onStart() {
        // Reopens the database and recreates the adapter if it is missing, because onDestroy
        // closes it.
        super.onStart();
        if (dbAdapter == null) {
            dbAdapter = new TAGDBAdapter(this);
        }
        dbAdapter.openDatabase();
        // Consumes the static request by starting automode with a null UID.
        if (pendingAutomode) {
            //pass uid to NFC ReTag
            String noUid = null;
            Intent startReTag = new Intent(NFC_ReTAG.this, automode.class);
            startReTag.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startReTag.putExtra("UID", noUid);
            startActivityForResult(startReTag, 66);

            pendingAutomode = false;
        }
    }

    @Override
    public final void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Every configuration change locks the screen to portrait; any exception is ignored.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Uses the static packageName, so onCreate must have run first.
        if (packageName.equals("com.norvato.NFC_ReTAG_PRO")) {
            getMenuInflater().inflate(R.menu.menu_pro, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu, menu);
        }
        return true;
    }

    @Override
    public final void onDestroy() {
        // The AdView is destroyed before super.onDestroy(), and the static reference is cleared.
        if (bannerAd != null) bannerAd.destroy();
        bannerAd = null;
        super.onDestroy();
        // The database is closed after super.onDestroy().
        dbAdapter.closeDatabase();

        // The preference holds the disable setting and defaults to true, so the automatic backup
        // runs only when it is explicitly false.
        boolean autobackup = prefs.getBoolean("disable_autobackup_pref", true);

        Long time = System.currentTimeMillis();
        // With no stored time, the default is time minus 86400001 ms, so last + 86400000 equals
        // time minus 1 and the first check passes; after that, a backup runs at most once every 24
        // hours.
        Long last = prefs.getLong("last_auto_backup", time - 86400001);

        if (!autobackup && (last + 86400000 < time)) {
            // From API 23 the backup needs runtime permission to write external storage; without
            // it, only a log entry is written and last_auto_backup stays unchanged.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) &&
                    (PermissionHelper.checkPermission(this.getBaseContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED)) {
                Log.e("NFC ReTag", "No autobackup...permission missing...");
            } else {
                dbAdapter.backupDatabase(1);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("last_auto_backup", time);
                editor.commit();
            }
        }

        // Each dialog that may still be showing is dismissed so none stays attached to the
        // finished activity.
        if (nfcDisabledDialog != null) {
            nfcDisabledDialog.dismiss();
        }
        if (triggerDialog != null) {
            triggerDialog.dismiss();
        }
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
        if (editDialog != null) {
            editDialog.dismiss();
        }
        if (notFoundDialog != null) {
            notFoundDialog.dismiss();
        }
        if (firstStartDialog != null) {
            firstStartDialog.dismiss();
        }

        // Also closes whatever the shared alerts helper has open.
        alerts.dismiss(null, false);
    }

    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The alerts helper handles the item first; the framework result is then returned.
        alerts.onMenuItem(NFC_ReTAG.this, item);
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        //called during ongoing activity to register new Intent/s
        //without activity instance being destroyed
        setIntent(intent);
        // A new scan replaces any open not-found dialog from an earlier tag.
        if (notFoundDialog != null) {
            notFoundDialog.dismiss();
        }

        // Starts empty so the string comparisons below are safe when the intent has no data URI.
        String intentData = "";
        if (intent.getData() != null) {
            intentData = intent.getData().toString();
        }

        //disable the activity tag if wanted by the user
        boolean disableActivityTag = prefs.getBoolean("disable_activityTag", false);

        // An external-type NDEF record for the activity tag or beam is forwarded, with all extras,
        // to the receiver activity, unless the user has disabled activity tags.
        if ((intentData.equals("vnd.android.nfc://ext/nfc_retag:tag") || intentData.equals("vnd.android.nfc://ext/nfc_retag:beam")) &&
                !disableActivityTag) {
            Intent activityIntent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, null, this, NFC_ReTAG_receiver_tag.class);
            activityIntent.putExtras(intent);
            startActivity(activityIntent);
            Log.d("NFC ReTag", "activity tag or beam: " + intentData);
        } else if (intent.getByteArrayExtra(NfcAdapter.EXTRA_ID) != null) {
            // Any other intent that carries a tag ID is treated like a launch scan: read first,
            // then look up.
            Log.i("Foreground dispatch", "Discovered tag with intent: " + intent);

            readTag(intent);
            processTag(intent);
        }
    }

    @Override
    public final void onPause() {
        if (adContainer != null) {
            // The ad view is removed on pause and added back by loadBannerAd in onResume.
            adContainer.removeAllViews();
        }
        super.onPause();
        if (nfcDisabledDialog != null)
            nfcDisabledDialog.dismiss();
        // Foreground dispatch must be turned off before the activity leaves the foreground;
        // onResume turns it on again.
        if (nfcAdapter != null) nfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // An interrupted request delivers empty arrays, which are ignored.
        if (permissions.length == 0 || grantResults.length == 0) return;
        // Only the first permission and its result are checked.
        Log.e("NFC ReTag", "permission:" + permissions[0] + " " + grantResults[0]);
        // Only request code 12 triggers any action: it imports the database backup with the
        // "firststart" argument.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.e("NFC ReTag", "ReTag Class permission result: OK");
            switch (requestCode) {
                case 12: //import database backup on first start
                    dbAdapter.importDatabase("firststart");
            }
        } else {
            Log.e("NFC ReTag", "permission result: AAARGH");
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Reattaches or recreates the banner removed in onPause.
        loadBannerAd(NFC_ReTAG.this);

        if (dbAdapter == null) {
            dbAdapter = new TAGDBAdapter(this);
        }
        // Ensures the database is open even if this instance's adapter was lost.
        dbAdapter.openDatabase();

        // Null filters and tech lists send every discovered tag to this activity while it is in
        // front, through pendingIntent and onNewIntent.
        if (nfcAdapter != null) nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
    }

}
