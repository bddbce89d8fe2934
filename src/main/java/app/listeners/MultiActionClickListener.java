/*
 * Handles many dialog buttons, with the branch chosen by the kind fixed at construction. target is
 * cast to whatever that branch needs: a receiver activity, a Context, a PrefsClickListener
 * wrapping ReTag_prefs, a ListItemClickListener, TemplateEdit or ContextHolder. A target of the
 * wrong type throws ClassCastException. Most preference kinds read a boolean from prefs.prefs,
 * store it in a ReTag_prefs field, and enable or disable one or more manifest components with
 * DONT_KILL_APP, so each component's state follows the saved setting. Kind 14 clears the default
 * preferences and restarts the main activity.
 */
package app.listeners;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.ads.internal.util.zzt;
import com.google.android.gms.ads.internal.zzu;
import com.norvato.NFC_ReTAG.NFC_ReTAG;
import com.norvato.NFC_ReTAG.NFC_ReTAG_receiver;
import com.norvato.NFC_ReTAG.NFC_ReTAG_receiver_battery;
import com.norvato.NFC_ReTAG.NFC_ReTAG_receiver_boot;
import com.norvato.NFC_ReTAG.NFC_ReTAG_receiver_bt;
import com.norvato.NFC_ReTAG.NFC_ReTAG_receiver_lost_mod;
import com.norvato.NFC_ReTAG.NFC_ReTAG_receiver_power;
import com.norvato.NFC_ReTAG.NFC_ReTAG_receiver_wifi;
import com.norvato.NFC_ReTAG.ReTag_prefs;
import com.norvato.NFC_ReTAG.Show_Launch_List;
import com.norvato.NFC_ReTAG.TAGDBAdapter;
import com.norvato.NFC_ReTAG.TemplateEdit;
import ads.ContextHolder;

public final class MultiActionClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * The object each case casts to its own type. Its meaning changes with kind.
     */
    public final Object target;

    public MultiActionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            // Kinds 0 and 1 dismiss alertDialog before finishing the receiver activity that owns
            // it.
            case 0:
                ((NFC_ReTAG_receiver) this.target).alertDialog.dismiss();
                ((NFC_ReTAG_receiver) this.target).finish();
                return;
            case 1:
                ((NFC_ReTAG_receiver_lost_mod) this.target).alertDialog.dismiss();
                ((NFC_ReTAG_receiver_lost_mod) this.target).finish();
                return;
            // Here target must be a Context. Any exception from starting the ACTION_VIEW intent,
            // such as ActivityNotFoundException when no app handles the market scheme, is caught
            // and dropped.
            case 2:
                try {
                    Intent intentText = new Intent("android.intent.action.VIEW");
                    String wdata = "market://details?id=" + "com.norvato.NFC_ReTAG_PRO";
                    intentText.setData(Uri.parse(wdata));
                    ((Context) this.target).startActivity(intentText);
                } catch (Exception e) {
                }
                return;
            // Kind 3 only forwards to showBackupFolderDialog.
            case 3:
                ((PrefsClickListener) this.target).prefs.showBackupFolderDialog();
                return;
            case 4:
                // A missing key counts as enabled. The flag is read twice: first from prefs.prefs
                // for the first component, then from the default preferences of the base context
                // for the second. applyReceiverSettings runs only after both components are set.
                PrefsClickListener prefsclicklistener4 = (PrefsClickListener) this.target;
                prefsclicklistener4.prefs.specialReceiverEnabled = prefsclicklistener4.prefs.prefs.getBoolean("receiver_special_ReTag", true);
                prefsclicklistener4.prefs.getPackageManager().setComponentEnabledSetting(new ComponentName(prefsclicklistener4.prefs.getPackageName(), "com.norvato.NFC_ReTag_dispatch_nfc"), prefsclicklistener4.prefs.specialReceiverEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                prefsclicklistener4.prefs.specialReceiverEnabled = PreferenceManager.getDefaultSharedPreferences(prefsclicklistener4.prefs.getBaseContext()).getBoolean("receiver_special_ReTag", true);
                prefsclicklistener4.prefs.getPackageManager().setComponentEnabledSetting(new ComponentName(prefsclicklistener4.prefs.getPackageName(), "com.norvato.NFC_ReTag_dispatch_vers_independent_r"), prefsclicklistener4.prefs.specialReceiverEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                prefsclicklistener4.prefs.applyReceiverSettings();
                return;
            // A missing key counts as disabled.
            case 5:
                ReTag_prefs resTAGprefs6 = ((PrefsClickListener) this.target).prefs;
                resTAGprefs6.wifiReceiverEnabled = resTAGprefs6.prefs.getBoolean("receiver_wifiTag", false);
                // When enabled, the BSSID and SSID of the current connection are committed as
                // Trigger_BSSID and Trigger_SSID, so the trigger is whichever network is connected
                // at that moment. A null value is stored as "NoInfo". Disabling leaves the saved
                // keys unchanged.
                if (resTAGprefs6.wifiReceiverEnabled) {
                    WifiInfo wifiInfo = ((WifiManager) resTAGprefs6.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                    String bssid = wifiInfo.getBSSID() != null ? wifiInfo.getBSSID() : "NoInfo";
                    String ssid = wifiInfo.getSSID() != null ? wifiInfo.getSSID() : "NoInfo";
                    SharedPreferences.Editor triggerEditor = resTAGprefs6.prefs.edit();
                    triggerEditor.putString("Trigger_BSSID", bssid);
                    triggerEditor.putString("Trigger_SSID", ssid);
                    triggerEditor.commit();
                }
                // The component is named by class here, while the other kinds use string names
                // under the package.
                resTAGprefs6.getPackageManager().setComponentEnabledSetting(new ComponentName(resTAGprefs6, NFC_ReTAG_receiver_wifi.class), resTAGprefs6.wifiReceiverEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                return;
            // Kinds 6 to 9 share one pattern: read a flag that defaults to false, keep it on
            // ReTag_prefs, and switch the matching receiver class. For example, receiver_bt set to
            // false disables NFC_ReTAG_receiver_bt.
            case 6:
                ReTag_prefs resTAGprefs7 = ((PrefsClickListener) this.target).prefs;
                resTAGprefs7.btReceiverEnabled = resTAGprefs7.prefs.getBoolean("receiver_bt", false);
                resTAGprefs7.getPackageManager().setComponentEnabledSetting(new ComponentName(resTAGprefs7, NFC_ReTAG_receiver_bt.class), resTAGprefs7.btReceiverEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                return;
            case 7:
                ReTag_prefs resTAGprefs8 = ((PrefsClickListener) this.target).prefs;
                resTAGprefs8.batteryReceiverEnabled = resTAGprefs8.prefs.getBoolean("receiver_battery_tag", false);
                resTAGprefs8.getPackageManager().setComponentEnabledSetting(new ComponentName(resTAGprefs8, NFC_ReTAG_receiver_battery.class), resTAGprefs8.batteryReceiverEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                return;
            case 8:
                ReTag_prefs resTAGprefs9 = ((PrefsClickListener) this.target).prefs;
                resTAGprefs9.powerReceiverEnabled = resTAGprefs9.prefs.getBoolean("receiver_power", false);
                resTAGprefs9.getPackageManager().setComponentEnabledSetting(new ComponentName(resTAGprefs9, NFC_ReTAG_receiver_power.class), resTAGprefs9.powerReceiverEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                return;
            case 9:
                ReTag_prefs resTAGprefs10 = ((PrefsClickListener) this.target).prefs;
                resTAGprefs10.bootReceiverEnabled = resTAGprefs10.prefs.getBoolean("receiver_boot", false);
                resTAGprefs10.getPackageManager().setComponentEnabledSetting(new ComponentName(resTAGprefs10, NFC_ReTAG_receiver_boot.class), resTAGprefs10.bootReceiverEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                return;
            case 10:
                // Three dispatch components follow receiver_activityTag, which is read again
                // before each one. If the key is absent, all three are enabled.
                PrefsClickListener prefsclicklistener11 = (PrefsClickListener) this.target;
                prefsclicklistener11.prefs.activityTagEnabled = prefsclicklistener11.prefs.prefs.getBoolean("receiver_activityTag", true);
                prefsclicklistener11.prefs.getPackageManager().setComponentEnabledSetting(new ComponentName(prefsclicklistener11.prefs.getPackageName(), "com.norvato.NFC_ReTag_dispatch_tag"), prefsclicklistener11.prefs.activityTagEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                prefsclicklistener11.prefs.activityTagEnabled = prefsclicklistener11.prefs.prefs.getBoolean("receiver_activityTag", true);
                prefsclicklistener11.prefs.getPackageManager().setComponentEnabledSetting(new ComponentName(prefsclicklistener11.prefs.getPackageName(), "com.norvato.NFC_ReTag_dispatch_vers_independent"), prefsclicklistener11.prefs.activityTagEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                prefsclicklistener11.prefs.activityTagEnabled = prefsclicklistener11.prefs.prefs.getBoolean("receiver_activityTag", true);
                prefsclicklistener11.prefs.getPackageManager().setComponentEnabledSetting(new ComponentName(prefsclicklistener11.prefs.getPackageName(), "com.norvato.NFC_ReTag_dispatch_beam"), prefsclicklistener11.prefs.activityTagEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                return;
            case 11:
                // Kind 11 switches one component, with a default of true.
                ReTag_prefs resTAGprefs12 = ((PrefsClickListener) this.target).prefs;
                resTAGprefs12.xposedTagLostEnabled = resTAGprefs12.prefs.getBoolean("retag_support_xposed_tag_lost", true);
                resTAGprefs12.getPackageManager().setComponentEnabledSetting(new ComponentName(resTAGprefs12.getPackageName(), "com.norvato.NFC_ReTag_dispatch_tag_lost"), resTAGprefs12.xposedTagLostEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                return;
            case 12:
                // Like kind 4, kind 12 calls applyReceiverSettings after the component change.
                PrefsClickListener prefsclicklistener13 = (PrefsClickListener) this.target;
                prefsclicklistener13.prefs.unspecifiedReceiverEnabled = prefsclicklistener13.prefs.prefs.getBoolean("receiver_unspecified", true);
                prefsclicklistener13.prefs.getPackageManager().setComponentEnabledSetting(new ComponentName(prefsclicklistener13.prefs.getPackageName(), "com.norvato.NFC_ReTag_dispatch_other"), prefsclicklistener13.prefs.unspecifiedReceiverEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                prefsclicklistener13.prefs.applyReceiverSettings();
                return;
            case 13:
                // Two components follow aggressive_mode, which defaults to true.
                PrefsClickListener prefsclicklistener14 = (PrefsClickListener) this.target;
                prefsclicklistener14.prefs.aggressiveModeEnabled = prefsclicklistener14.prefs.prefs.getBoolean("aggressive_mode", true);
                prefsclicklistener14.prefs.getPackageManager().setComponentEnabledSetting(new ComponentName(prefsclicklistener14.prefs.getPackageName(), "com.norvato.NFC_ReTag_dispatch_url"), prefsclicklistener14.prefs.aggressiveModeEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                prefsclicklistener14.prefs.aggressiveModeEnabled = prefsclicklistener14.prefs.prefs.getBoolean("aggressive_mode", true);
                prefsclicklistener14.prefs.getPackageManager().setComponentEnabledSetting(new ComponentName(prefsclicklistener14.prefs.getPackageName(), "com.norvato.NFC_ReTag_dispatch_smarttag"), prefsclicklistener14.prefs.aggressiveModeEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                return;
            case 14:
                PrefsClickListener prefsclicklistener15 = (PrefsClickListener) this.target;
                // Steps run in order: clear and commit the default preferences, refill values with
                // fillAValues, then run cleanupReceivers. first_start_pref is written only after
                // the clear, so the clear cannot wipe it even if prefs.prefs is the default file.
                // Any exception prints its trace and skips the steps after it, including the
                // restart.
                try {
                    TAGDBAdapter dbAdapter = prefsclicklistener15.prefs.dbAdapter;
                    ReTag_prefs resTAGprefs15 = prefsclicklistener15.prefs;
                    SharedPreferences.Editor defaultsEditor = PreferenceManager.getDefaultSharedPreferences(resTAGprefs15).edit();
                    defaultsEditor.clear();
                    defaultsEditor.commit();
                    dbAdapter.fillAValues();
                    dbAdapter.cleanupReceivers(resTAGprefs15);
                    Log.e("ReTAGDBAdapter", "reset pref finished");
                    SharedPreferences.Editor firstStartEditor = prefsclicklistener15.prefs.prefs.edit();
                    firstStartEditor.putBoolean("first_start_pref", false);
                    firstStartEditor.commit();
                    Intent restartIntent = new Intent(prefsclicklistener15.prefs, NFC_ReTAG.class);
                    // NEW_TASK lets the start run from this listener. CLEAR_TOP closes any
                    // activities above an instance of NFC_ReTAG that is already in the task.
                    restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    prefsclicklistener15.prefs.startActivity(restartIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 15:
                ((PrefsClickListener) this.target).prefs.dbAdapter.repairDatabase(which);
                dialog.dismiss();
                return;
            case 16:
                ((Show_Launch_List) ((ListItemClickListener) this.target).host).dialog.dismiss();
                ((Show_Launch_List) ((ListItemClickListener) this.target).host).finish();
                return;
            case 17:
                ((TemplateEdit) this.target).dialog.dismiss();
                ((TemplateEdit) this.target).finish();
                return;
            default:
                // Any other kind treats target as a ContextHolder. It calls zzu.zzp() and then
                // passes that context and a parsed help-page Uri to zzt.zzU.
                zzu.zzp();
                zzt.zzU(((ContextHolder) this.target).context, Uri.parse("https://support.google.com/dfp_premium/answer/7160685#push"));
        }
    }
}
