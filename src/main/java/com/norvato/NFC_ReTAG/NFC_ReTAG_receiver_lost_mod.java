/*
 * Activity that handles tag-lost intents: it turns the lost tag's ID into reversed-order hex with
 * a _LOST suffix and looks that key up in the tag content provider. A known key starts automode;
 * an unknown key shows an add-tag toast and dialog unless the dont_add_new_lost_tags preference is
 * set. Handling is skipped when screen_off_mode_lost_tags is on and the screen is off. Cases with
 * nothing left to do, such as a wrong action, a missing ID or a null cursor, call finish. Any
 * result from automode, OK or canceled, also closes the activity.
 */
package com.norvato.NFC_ReTAG;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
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

public class NFC_ReTAG_receiver_lost_mod extends FragmentActivity {
    /**
     * Static, set in onCreate and read by onCreateOptionsMenu to pick the menu.
     */
    public static String packageName;
    /**
     * Key built by handleLostTagIntent, for example 2BA104_LOST.
     */
    public String lostTagUid;
    public TAGDBAdapter tagDbAdapter;
    public ReTag_Alerts alerts;
    public SharedPreferences prefs;
    /**
     * The add-tag dialog last shown; onNewIntent and onDestroy dismiss it.
     */
    public AlertDialog alertDialog;
    
    /**
     * Locks the activity to portrait except on API 26 (O), and ignores any exception from the
     * request.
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

        
       // A relaunch from recents carries the old intent, so it is neither handled nor finished.
       if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY ) > 0){
              Log.v("flag", "start from history");
              }  else {
               Intent intent = getIntent();
               String action = intent.getAction();
                // Only the tag-lost action is handled; any other launch finishes at once.
                if ("android.nfc.action.TAG_LOST".equals(action)) {
                   handleLostTagIntent(intent);
                   Log.v("NFC_ReTag", "Tag Lost from xposed");
               } else {
                   finish();
                }
         }
        
    }

    
    /**
     * Picks the full menu only when the package name matches the _PRO variant.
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
     * The switch has only a default, so every selection goes to the superclass.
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
     * Looks up uid, which already carries the _LOST suffix, through TagDB_Provider.uidTagUri;
     * unlike the tag receiver, a null cursor here finishes the activity.
     */
    public final void handleLostTagUid(String uid){
        Uri uri = Uri.withAppendedPath(TagDB_Provider.uidTagUri, uid);
        String[] selectionArgs = {"uid"};
        TagCursorLoader loader = new TagCursorLoader(getBaseContext(), uri, selectionArgs);

        Cursor cursor = loader.loadCursor();
        if(cursor == null){
            Log.v("cursor null retag ", "gg");
            finish();
            return;
        }
        int cnt = cursor.getCount();
        cursor.close();
        // For an unknown key, the activity either finishes quietly when dont_add_new_lost_tags is
        // set, or prompts to add the key.
        if(cnt == 0){
            if(prefs.getBoolean("dont_add_new_lost_tags", false)){
                finish();
            } else {
             String prompt = getString(R.string.unknown_tag_dialog_add_tag);
             String title = getString(R.string.unknown_tag_dialog_label) ;
             String text = prompt+uid;
             Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
             toast.setGravity(Gravity.BOTTOM, 0, 0);
             toast.show();
              try {
                Builder builder = new Builder(this);
                     Builder builder3 = new Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                     // OK passes the key to DialogActionListener with action 3 and Cancel uses
                     // MultiActionClickListener with action 1, unlike the 2 and 0 used by the tag
                     // receiver.
                     builder3.setMessage(prompt + uid)
                            .setTitle(title)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogActionListener(3, this, uid))
                            .setNegativeButton(R.string.app_cancel, new MultiActionClickListener(1, this));
                     AlertDialog dialog = builder3.create();
                     alertDialog = dialog;
                     dialog.show();
                } catch (Exception e3) {
                    Log.v("alert error ", "gg", e3);
                }
         }


         } else {
              Intent carMode = new Intent(this, automode.class);
              carMode.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              carMode.putExtra("UID",uid);
              // Request code 66; onActivityResult closes this activity for both OK and canceled
              // results.
              startActivityForResult(carMode,66);
          }
        
    }

    /**
     * With screen_off_mode_lost_tags set and the screen off, the condition fails and the activity
     * only finishes. Otherwise EXTRA_ID is formatted last byte first, so {0x04, 0xA1, 0x2B}
     * becomes 2BA104_LOST, and then handled; the early return keeps finish from running after
     * that.
     */
    public final void handleLostTagIntent(Intent intent) {
        boolean screen_mode = prefs.getBoolean("screen_off_mode_lost_tags", false);
        PowerManager powerManager = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
        boolean screen_state = powerManager.isScreenOn();
        if(!screen_mode || screen_state) {
            byte[] bytesId = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
            if (bytesId != null) {
                try {
                    StringBuilder strBuilder = new StringBuilder(2 * bytesId.length);
                    Formatter formatter = new Formatter(strBuilder);
                    for (int i = bytesId.length - 1; i > -1; i--) {
                        formatter.format("%02X", bytesId[i]);
                    }
                    lostTagUid = strBuilder.toString() + "_LOST";
                    formatter.close();
                    handleLostTagUid(lostTagUid);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        finish();
    }



    @Override
    public final void  onDestroy(){
        // Besides closing the database and dismissing the dialog, this resets the alerts object
        // with setActive(null, FALSE).
        tagDbAdapter.closeDatabase();
        super.onDestroy();
        if (alertDialog != null) {
        alertDialog.dismiss();
        }
            alerts.setActive(null, Boolean.FALSE);
    }
    

    @Override
    public final void onNewIntent(Intent intent) {
        setIntent(intent);
        if (alertDialog != null) {
        alertDialog.dismiss();
        }
        // Unlike onCreate, the action is not checked here: any intent with EXTRA_ID is handled as
        // a lost tag.
        if(intent.getByteArrayExtra(NfcAdapter.EXTRA_ID) != null){
            Log.i("Foreground dispatch", "Discovered tag with intent: " + intent);
            handleLostTagIntent(intent);
            Log.v("NFC_ReTag", "Tag Lost from xposed");
         }
    }

       
   /**
    * Both OK and canceled results finish the activity; any other result code leaves it open.
    */
   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
       if ( resultCode == RESULT_OK ) {           
          finish();
       }
       if (resultCode == RESULT_CANCELED) {
           finish();
       }
   }
}
