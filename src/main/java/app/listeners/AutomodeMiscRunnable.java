/*
 * Performs one of five small automode jobs chosen by the action code. Cases 0 and 1 show an NFC
 * error toast. Case 2 adds or updates a WiFi network from the owner's newSsid, newPassword and
 * newSecurity fields and connects to it. Case 3 shows an invalid byte array toast, and any other
 * code returns to the home screen after a pause. Every value is read from or written to the
 * automode owner, and case 2 leaves the resolved SSID in owner.currentSsid, the field
 * AutomodeRunnable's WiFi connect step compares against.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.norvato.NFC_ReTAG.R;
import com.norvato.NFC_ReTAG.automode;

import helpers.DialogHelper;

import java.util.Iterator;

/**
 * Runs one of the smaller automode tasks (messages, WiFi setup, home screen), selected by {@code action}.
 */
public final class AutomodeMiscRunnable implements Runnable {
    /**
     * Selects the branch in run(); 0 to 3 each have their own case and every other value falls to
     * the home-screen default.
     */
    public final int action;
    /**
     * Supplies the context, string resources, waitSeconds and the WiFi fields that case 2 reads
     * and writes.
     */
    public final automode owner;

    public AutomodeMiscRunnable(automode owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        automode owner = this.owner;
        switch (action) {
            case 0:
                // Each NFC message is shown twice: first as a centered toast, then as a second
                // toast at the default position.
                Toast toast = Toast.makeText(owner.context, owner.getString(R.string.no_nfc_tech_available), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                Toast.makeText(owner.context, owner.getString(R.string.no_nfc_tech_available), Toast.LENGTH_LONG).show();
                return;
            case 1:
                Toast adapterToast = Toast.makeText(owner.context, owner.getString(R.string.no_nfc_adapter), Toast.LENGTH_LONG);
                adapterToast.setGravity(Gravity.CENTER, 0, 0);
                adapterToast.show();
                Toast.makeText(owner.context, owner.getString(R.string.no_nfc_adapter), Toast.LENGTH_LONG).show();
                return;
            case 2:
                try {
                    android.net.wifi.WifiManager wifiManager = (android.net.wifi.WifiManager) owner.context.getSystemService(Context.WIFI_SERVICE);
                    // Networks are only configured once WiFi is on, so a disabled adapter is
                    // switched on and the task pauses before getConfiguredNetworks is called.
                    if (!wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(true);
                        owner.waitSeconds("5000");
                    }
                    // currentSsid is first set to the raw newSsid so it still holds a value if
                    // replaceParameters throws; on success both SSID and password are replaced by
                    // their substituted forms.
                    String ssid = owner.currentSsid = owner.newSsid;
                    String password = owner.newPassword;
                    try {
                        owner.currentSsid = owner.replaceParameters(ssid, 1);
                        password = owner.replaceParameters(password, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 0 = open, 1 = WPA-PSK and WPA-EAP, 2 = WPA-PSK
                    int security = -1;
                    // An unparsable newSecurity leaves security at -1, which matches none of the
                    // branches below, so no key management bit is set.
                    try {
                        security = Integer.parseInt(owner.newSecurity);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    Boolean ssidFound = Boolean.FALSE;
                    WifiConfiguration wifiConfiguration = new WifiConfiguration();
                    // WifiConfiguration takes ASCII SSIDs and keys wrapped in double quotes; the
                    // search below compares configured SSIDs against the same quoted string.
                    wifiConfiguration.SSID = "\"" + owner.currentSsid + "\"";
                    wifiConfiguration.preSharedKey = "\"" + password + "\"";
                    wifiConfiguration.hiddenSSID = false;
                    wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
                    wifiConfiguration.priority = 1;
                    // Every listed group and pairwise cipher and both WPA and RSN protocols are
                    // allowed, so only allowedKeyManagement differs between security values.
                    wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                    wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                    wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                    wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                    if (security == 0) {
                        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                        Log.v("NFC ReTag", "config sec 0 ");
                    } else if (security == 1) {
                        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                        Log.v("NFC ReTag", "config sec 1 ");
                    } else if (security == 2) {
                        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                        Log.v("NFC ReTag", "config sec 2 ");
                    }
                    java.util.List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                    // A null network list ends the task before anything is added or changed.
                    if (configuredNetworks == null) {
                        Log.e("NFC ReTag", "ERROR: WiFi list null. Activity stopped!");
                        return;
                    }
                    // -5 marks that no matching network was found; in that case it is only written
                    // to the log.
                    int networkId = -5;
                    try {
                        Iterator<WifiConfiguration> it = configuredNetworks.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            WifiConfiguration network = it.next();
                            String configuredSsid = network.SSID;
                            // The first configured network whose SSID equals the quoted current
                            // SSID wins, and its networkId is kept for the update path.
                            if (configuredSsid != null && configuredSsid.equals("\"" + owner.currentSsid + "\"")) {
                                ssidFound = Boolean.TRUE;
                                networkId = network.networkId;
                                Log.v("NFC ReTag", "ssid da: " + networkId);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Unknown SSID: the id returned by addNetwork is enabled with true, which
                    // disables all other networks, then the configuration is saved and the device
                    // reconnects.
                    if (!ssidFound.booleanValue()) {
                        Log.v("NFC ReTag", "ssid NOT found: " + networkId);
                        wifiManager.enableNetwork(wifiManager.addNetwork(wifiConfiguration), true);
                        wifiManager.saveConfiguration();
                        wifiManager.reconnect();
                    } else {
                        // Known SSID: the new configuration takes over the existing networkId, so
                        // updateNetwork replaces that entry instead of adding a second one.
                        wifiConfiguration.networkId = networkId;
                        wifiManager.updateNetwork(wifiConfiguration);
                        wifiManager.enableNetwork(networkId, true);
                        wifiManager.saveConfiguration();
                        wifiManager.reconnect();
                        Log.v("NFC ReTag", "update ssid found: " + networkId);
                    }
                    if (!ssidFound.booleanValue()) {
                        Log.d("NFC ReTag", "ssid not found");
                    }
                    // After the pause, every network from the list read earlier is enabled again
                    // with false, which leaves the others enabled and undoes the exclusive enable
                    // above.
                    owner.waitSeconds("5000");
                    Iterator<WifiConfiguration> it = configuredNetworks.iterator();
                    while (it.hasNext()) {
                        WifiConfiguration network = it.next();
                        if (network.SSID != null) {
                            wifiManager.enableNetwork(network.networkId, false);
                        }
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 3:
                automode context = owner.context;
                StringBuilder builder = new StringBuilder();
                // DialogHelper.appendString fills the builder from the not-a-byte-array string and
                // the ": " separator before the invalid byte array message is appended.
                DialogHelper.appendString(owner, R.string.stringNotAByteArray, builder, ": ");
                Toast.makeText(context, builder.append(owner.context.getString(R.string.Error_Automode_Invalid_ByteArray)).toString(), Toast.LENGTH_LONG).show();
                return;
            default:
                // Default: after a pause, a MAIN intent in the HOME category is started from
                // owner.context with FLAG_ACTIVITY_NEW_TASK to bring up the launcher.
                owner.waitSeconds("3000");
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.HOME");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                owner.context.startActivity(intent);
                return;
        }
    }
}
