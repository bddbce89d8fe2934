/*
 * Activity that receives NFC tag intents, either at launch or through foreground dispatch while it
 * is in front, and looks up the tag's ID in the tag content provider. readTagFromIntent stores the
 * tag's description and its forward-order hex UID in static fields of NFC_ReTAG. handleTagId
 * builds a reversed-order hex ID and uses it for the lookup. An unknown ID raises a toast and a
 * non-cancelable add-tag dialog; a known ID starts automode, and this activity finishes when
 * automode returns RESULT_OK. The database adapter is opened in onCreate, onStart and onResume and
 * closed in onDestroy.
 */
package com.norvato.NFC_ReTAG;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.listeners.DialogActionListener;
import app.listeners.MultiActionClickListener;

import java.util.Formatter;

import loader.TagCursorLoader;

public class NFC_ReTAG_receiver extends FragmentActivity {
    /**
     * Opened again in onStart and onResume, and recreated there if it is null; closed in
     * onDestroy.
     */
    public TAGDBAdapter tagDbAdapter;
    
    public ReTag_Alerts alerts;
    /**
     * Null on devices without NFC, so onPause and onResume check it before touching foreground
     * dispatch.
     */
    public NfcAdapter nfcAdapter;
    /**
     * Re-delivers discovered tags to this same activity; with SINGLE_TOP, a running instance
     * receives them in onNewIntent instead of being created again.
     */
    public PendingIntent pendingIntent;
    public SharedPreferences prefs;
    /**
     * Static, set from getPackageName in each onCreate and read by onCreateOptionsMenu to pick the
     * menu.
     */
    public static String packageName;
    /**
     * The add-tag dialog last shown; onNewIntent and onDestroy dismiss it so an old prompt does
     * not stay on screen behind a new tag.
     */
    public AlertDialog alertDialog;
    /**
     * Reversed-order hex ID from handleTagId, also handed to the dialog listener and to automode.
     */
    public String tagId;

    /**
     * Locks the activity to portrait on every configuration change except on API 26 (O); any
     * exception from the request is ignored.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
        }
    } 

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        packageName = this.getPackageName();

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        tagDbAdapter = new TAGDBAdapter(this);
        tagDbAdapter.openDatabase();
        alerts = new ReTag_Alerts(0);
        prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        prefs.getBoolean("first_start_pref", true);
        prefs.getString("start_activity", "ReTag_prefs.class");
        prefs.getBoolean("counting", false);
        prefs.getBoolean("dontask", false);
        prefs.getBoolean("no_alarm_show", false);
        prefs.getBoolean("tasker_fallback", false);
        prefs.getBoolean("disable_HTTP_prefix", false);
        prefs.getBoolean("alt_carmode_enabled", false);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            // foreground dispatch needs a mutable intent so the tag extras can be filled in
            int flags = PendingIntent.FLAG_MUTABLE;
            this.pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), flags);
        } else {
            this.pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        }
        // An activity reopened from recents still carries its old launch intent, so tag handling
        // is skipped and the same tag is not acted on twice.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY ) > 0){
            Log.v("NFC ReTag", "Flag start from history");
            }  else {
                Intent intent = getIntent();
                String action = intent.getAction();
                // All three NFC discovery actions take the same path: the static tag info is
                // stored first, then the lookup by reversed ID runs.
                if(NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)){
                    readTagFromIntent(intent);
                    handleTagId(intent);
                }
            }
        packageName.equals("com.norvato.NFC_ReTAG_PRO");

    }


    /**
     * Inflates the full menu only when the package name matches the _PRO variant; every other
     * build gets the basic menu.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        int menuId;
        if(packageName.equals("com.norvato.NFC_ReTAG_PRO")) {
            menuId = R.menu.retag_main_full;
        } else {
            menuId = R.menu.retag_main;
        }
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(menuId, menu);
        return true;
    }

    /**
     * No item is handled here; the switch has only a default, so each selection goes to the
     * superclass.
     */
    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {

        switch (item.getItemId()) {


            default:
                break;

        }

        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Formats EXTRA_ID as uppercase hex and queries TagDB_Provider.uidTagUri with that ID
     * appended. A null cursor returns with the activity still open. Zero rows shows the add-tag
     * toast and dialog, and any match opens automode. An intent without EXTRA_ID finishes the
     * activity.
     */
    public final void handleTagId(Intent intent) {
        byte[] bytesId = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        if (bytesId != null) {
            StringBuilder strBuilder = new StringBuilder( 2 * bytesId.length);
            Formatter formatter = new Formatter(strBuilder);
            // Bytes are written from last to first, so EXTRA_ID {0x04, 0xA1, 0x2B} gives 2BA104,
            // while readTagFromIntent gives 04A12B for the same tag; each byte yields exactly two
            // digits, which matches the builder capacity.
            for (int i = bytesId.length - 1; i > -1; i--) {
                formatter.format("%02X", bytesId[i]);
            }
            tagId = strBuilder.toString();
            formatter.close();
            Uri uri = Uri.withAppendedPath(TagDB_Provider.uidTagUri, tagId);
            String[] selectionArgs = {"uid"};
            TagCursorLoader loader = new TagCursorLoader(getBaseContext(), uri, selectionArgs);
            Cursor cursor = loader.loadCursor();
            if(cursor == null){
                Log.v("cursor null retag ", "gg");
                return;
            }
            int cnt = cursor.getCount();
            // Only the row count is needed, so the cursor is closed at once.
            cursor.close();
            if(cnt == 0){
                String prompt = getString(R.string.unknown_tag_dialog_add_tag);
                String title = getString(R.string.unknown_tag_dialog_label);
                String text = prompt + tagId;
                Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();
                try {
                    Builder builder = new Builder(this);
                     Builder builder3 = new Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                     // OK hands the ID to DialogActionListener with action 2 and Cancel uses
                     // MultiActionClickListener with action 0; because the dialog is not
                     // cancelable, back and outside taps do not close it.
                     builder3.setMessage(prompt + tagId)
                            .setTitle(title)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogActionListener(2, this, tagId))
                            .setNegativeButton(R.string.app_cancel, new MultiActionClickListener(0, this));
                    AlertDialog dialog = builder3.create();
                     alertDialog = dialog;
                     dialog.show();
                } catch (Exception e3) {
                    Log.v("alert error ", "gg", e3);
                }
            } else {
                Intent carMode = new Intent(this, automode.class);
                carMode.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                carMode.putExtra("UID", tagId);
                // Request code 66; onActivityResult finishes this activity when automode returns
                // RESULT_OK, whatever the request code.
                startActivityForResult(carMode,66);
            }
        } else {
            finish();
        }
    }

    /**
     * Stores Tag.toString and the forward-order hex of Tag.getId in the static NFC_ReTAG.tagInfo
     * and tagUid fields; an intent without EXTRA_TAG leaves both unchanged.
     */
    public final void readTagFromIntent(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            NFC_ReTAG.tagInfo = tag.toString();
            byte[] idBytes = tag.getId();
            StringBuilder strBuilder = new StringBuilder(2 * idBytes.length);
            Formatter formatter = new Formatter(strBuilder);
            for (int i = 0; i < idBytes.length; i++) {
                formatter.format("%02X", idBytes[i]);
            }
            NFC_ReTAG.tagUid = strBuilder.toString();
            Log.v("ReceiverTagdiscovered: ", NFC_ReTAG.tagInfo + " m tagid: " + NFC_ReTAG.tagUid);
            formatter.close();
        }
    }


    @Override
    public final void onStart() {
        super.onStart();
        // onStart and onResume both recreate the adapter if it is missing and reopen it, even
        // though onCreate has already opened it.
        if(tagDbAdapter == null) {
            tagDbAdapter = new TAGDBAdapter(this);
        }
        tagDbAdapter.openDatabase();
   }

    @Override
    public final void  onDestroy(){
        // The database is closed before super.onDestroy, and the dialog is dismissed afterwards so
        // its window does not outlive the activity.
        tagDbAdapter.closeDatabase();
        super.onDestroy();
        if (alertDialog != null) {
        alertDialog.dismiss();
        }
    }
    

    @Override
    public final void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return the newest tag intent instead of the launch
        // intent.
        setIntent(intent);
        if (alertDialog != null) {
        alertDialog.dismiss();
        }
        // Only intents with a tag ID are handled; any other intent is stored by setIntent but
        // otherwise ignored.
        if(intent.getByteArrayExtra(NfcAdapter.EXTRA_ID) != null){
            Log.i("Foreground dispatch", "Discovered tag with intent: " + intent);
            readTagFromIntent(intent);
            handleTagId(intent);
         }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Dispatch is switched off whenever the activity leaves the foreground and switched back
        // on in onResume.
        if (nfcAdapter != null) nfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if(tagDbAdapter == null) {
            tagDbAdapter = new TAGDBAdapter(this);
        }
        tagDbAdapter.openDatabase();
        // Null filters and tech lists send every discovered tag to pendingIntent while this
        // activity is resumed.
        if(nfcAdapter != null) nfcAdapter.enableForegroundDispatch(this, this.pendingIntent, null, null);
    }

/**
 * Any result other than RESULT_OK, such as a cancel from automode, leaves this activity open.
 */
@Override
public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if ( resultCode == RESULT_OK ) {
        finish();
    }
}
}
