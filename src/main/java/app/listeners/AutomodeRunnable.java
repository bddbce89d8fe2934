/*
 * Carries out the automode actions that take a string argument: connecting to the saved WiFi
 * network, HTTP GET and POST requests, opening media, browser and other URIs, switching WiFi,
 * setting timers and alarms, starting navigation, dialing, and launching an app or a parsed
 * intent. run() dispatches on action, and each branch decodes its parameters from argument,
 * usually pauses through owner.waitSeconds, and then starts an activity or calls a system service
 * through owner.context. When a branch needs to report a result or an error, it posts a
 * DispatchRunnable, ServerResponseRunnable or ToastRunnable to the main looper, passing this
 * runnable and a numeric code.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import app.dispatch.DispatchRunnable;

import com.norvato.NFC_ReTAG.R;
import com.norvato.NFC_ReTAG.automode;

import runnables.ServerResponseRunnable;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;

/**
 * Runs one automode action, selected by {@code action}, with {@code argument} as its parameter.
 */
public final class AutomodeRunnable implements Runnable {
    /**
     * Selects the branch in run(); 0 to 11 each have their own case and any other value launches
     * an app or intent.
     */
    public final int action;
    /**
     * Parameter of the action; its format depends on action, from a plain URI or package name to
     * the fixed-width encodings parsed in cases 1, 2, 5, 10 and 11.
     */
    public final String argument;
    public final automode owner;

    public AutomodeRunnable(automode owner, String argument, int action) {
        this.action = action;
        this.owner = owner;
        this.argument = argument;
    }

    /**
     * Every branch returns, so no case falls through. Work that has to reach the main thread is
     * posted to a Handler on the main looper. Every activity start here sets
     * FLAG_ACTIVITY_NEW_TASK.
     */
    @Override
    public final void run() {
        String argument = this.argument;
        automode owner = this.owner;
        switch (action) {
            case 0:
                try {
                    android.net.wifi.WifiManager wifiManager = (android.net.wifi.WifiManager) owner.context.getSystemService(Context.WIFI_SERVICE);
                    // Retries while the list of configured networks is not available yet
                    for (int i = 0; i < 40; i++) {
                        // The location permission is checked on every attempt; without it a toast
                        // is posted to the main thread and the action ends without touching WiFi.
                        if (owner.context.checkPermission("android.permission.ACCESS_FINE_LOCATION", android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast toast = Toast.makeText(owner.context, "WiFi: " + owner.context.getString(R.string.missing_permissions_auto_wifi_GPS), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.BOTTOM, 0, 0);
                                    toast.show();
                                }
                            });
                            Log.e("NFC ReTag", argument + " : " + owner.context.getString(R.string.missing_permissions_auto_wifi_GPS));
                            return;
                        }
                        // A null list counts as not available yet: the loop pauses and retries, up
                        // to 40 attempts. Once a list is returned the loop breaks, whether or not
                        // a match was found.
                        java.util.List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                        if (configuredNetworks != null) {
                            Iterator<WifiConfiguration> it = configuredNetworks.iterator();
                            while (it.hasNext()) {
                                WifiConfiguration network = it.next();
                                if (network.SSID != null) {
                                    Log.v("NFC ReTag", "ssid: " + network.SSID);
                                    // The stored SSID is compared as-is with owner.currentSsid; on
                                    // the first match the device disconnects, enables only that
                                    // network and reconnects.
                                    if (network.SSID.equals(owner.currentSsid)) {
                                        wifiManager.disconnect();
                                        wifiManager.enableNetwork(network.networkId, true);
                                        wifiManager.reconnect();
                                        Log.d("NFC ReTag", "ssid connect: " + network.SSID);
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        owner.waitSeconds("100");
                        Log.d("NFC ReTag", "ssid not available " + i);
                    }
                    // After a pause, every configured network is enabled again with false, which
                    // leaves the others enabled and reverses the exclusive enable above.
                    owner.waitSeconds("2000");
                    Iterator<WifiConfiguration> it = wifiManager.getConfiguredNetworks().iterator();
                    while (it.hasNext()) {
                        WifiConfiguration network = it.next();
                        if (network.SSID != null) {
                            wifiManager.enableNetwork(network.networkId, false);
                        }
                    }
                    return;
                } catch (Exception e) {
                    // Any exception in the WiFi sequence is printed and ends the action.
                    e.printStackTrace();
                    return;
                }
            case 1:
                // argument: response flag, then the URL
                String url = argument.substring(1).trim();
                try {
                    HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                    // getResponseCode sends the GET request. A failing getInputStream is caught
                    // and leaves the stream null, and that null stream is still passed to
                    // readStream.
                    int responseCode = httpURLConnection.getResponseCode();
                    InputStream inputStream = null;
                    try {
                        inputStream = httpURLConnection.getInputStream();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String response = automode.readStream(inputStream);
                    httpURLConnection.disconnect();
                    android.util.Log.i("NFC ReTag", "HttpGet activity (6.0) -- Server response(" + responseCode + ") : " + response);
                    // Only a flag of "1" hands the code and body to ServerResponseRunnable on the
                    // main thread, with code 2 here and 3 for the POST case.
                    if (argument.substring(0, 1) != null && argument.substring(0, 1).equals("1")) {
                        android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
                        handler.post(new ServerResponseRunnable(this, responseCode, response, 2));
                        return;
                    } else {
                        return;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            case 2:
                // argument: response flag, 4-digit URL length, URL, then comma-separated post parameters
                try {
                    // Worked example: for "10012", then a 12-character URL, then "a=1,b=2",
                    // substring(1,5) is "0012", so urlEnd is 17, the URL is characters 5 to 16 and
                    // the body becomes "a=1&b=2".
                    int urlEnd = Integer.valueOf(argument.substring(1, 5)).intValue() + 5;
                    String postUrl = argument.substring(5, urlEnd).trim();
                    String postData = argument.substring(urlEnd).trim().replace(",", "&");
                    HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(postUrl).openConnection();
                    // setDoOutput(true) makes HttpURLConnection send the request as POST, and the
                    // body must be written before getResponseCode sends it.
                    httpURLConnection.setDoOutput(true);
                    DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                    dataOutputStream.writeBytes(postData);
                    dataOutputStream.flush();
                    dataOutputStream.close();
                    int responseCode = httpURLConnection.getResponseCode();
                    InputStream inputStream = null;
                    try {
                        inputStream = httpURLConnection.getInputStream();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String response = automode.readStream(inputStream);
                    httpURLConnection.disconnect();
                    android.util.Log.i("NFC ReTag", "HttpPost activity (6.0) -- Server response(" + responseCode + ") : " + response);
                    if (argument.substring(0, 1) != null && argument.substring(0, 1).equals("1")) {
                        android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
                        handler.post(new ServerResponseRunnable(this, responseCode, response, 3));
                        return;
                    } else {
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                } catch (IllegalArgumentException e) {
                    android.util.Log.i("NFC ReTag", "URL: IllegalArgumentException!");
                    e.printStackTrace();
                    return;
                }
            case 3:
                try {
                    // After a pause, argument is opened as a VIEW URI; if starting fails, the
                    // exception is logged and DispatchRunnable code 10 is posted to the main
                    // thread.
                    owner.waitSeconds("1000");
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(argument));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    owner.context.startActivity(intent);
                    return;
                } catch (Exception e) {
                    android.util.Log.d("OpenMedia error", e.getMessage(), e);
                    android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
                    handler.post(new DispatchRunnable(10, this));
                    return;
                }
            case 4:
                // When owner.pluginLaunched is set, the action waits longer before touching WiFi.
                if (owner.pluginLaunched) {
                    owner.waitSeconds("2500");
                }
                // 0 = off, 1 = on, 2 = toggle, 4 = unknown
                int wifiMode = 4;
                // argument may be a digit or one of the short on, off and toggle labels; a label
                // fails parseInt and leaves mode 4 for the string match below.
                try {
                    wifiMode = Integer.parseInt(argument.toString());
                } catch (NumberFormatException e) {
                    System.out.println("Could not parse " + e);
                }
                // Mode 4 at this point means either a literal "4" or text; text is matched against
                // the localized labels, and anything unmatched stays 4.
                if (wifiMode == 4) {
                    if (!argument.equals("0") && !argument.equals("1") && !argument.equals("2")) {
                        // The on, off and toggle labels map to modes 1, 0 and 2.
                        if (argument.equals(owner.context.getString(R.string.action_network_wifi_short))) {
                            wifiMode = 1;
                        } else if (argument.equals(owner.context.getString(R.string.action_network_wifiOFF_short))) {
                            wifiMode = 0;
                        } else if (argument.equals(owner.context.getString(R.string.action_network_wifiTOGGLE_short))) {
                            wifiMode = 2;
                        }
                    } else {
                        wifiMode = Integer.parseInt(argument);
                    }
                }
                // Off disables WiFi; on enables it and reconnects; toggle flips the current state
                // and reconnects only when switching on.
                if (wifiMode == 0) {
                    ((WifiManager) owner.context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
                    return;
                }
                if (wifiMode == 1) {
                    WifiManager wifiManager = (WifiManager) owner.context.getSystemService(Context.WIFI_SERVICE);
                    wifiManager.setWifiEnabled(true);
                    wifiManager.reconnect();
                    return;
                } else if (wifiMode == 2) {
                    WifiManager wifiManager = (WifiManager) owner.context.getSystemService(Context.WIFI_SERVICE);
                    if (!wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(true);
                        wifiManager.reconnect();
                        return;
                    }
                    wifiManager.setWifiEnabled(false);
                    return;
                } else if (wifiMode != 4) {
                    return;
                } else {
                    // An unrecognized argument posts DispatchRunnable code 9 to the main thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new DispatchRunnable(9, this));
                    return;
                }
            case 5:
                owner.waitSeconds("195");
                // argument: UI flag ("1" shows the timer UI), hours, minutes, seconds (two digits each), optional message
                Boolean skipUi = Boolean.valueOf(false);
                int timerLength = 0;
                String message = "";
                try {
                    String skipFlag = argument.substring(0, 1);
                    String hours = argument.substring(1, 3);
                    String minutes = argument.substring(3, 5);
                    String seconds = argument.substring(5, 7);
                    if (argument.length() > 7) {
                        message = argument.substring(7);
                    }
                    // Worked example: "1013005Tea" gives flag "1", hours 01, minutes 30, seconds
                    // 05 and message "Tea", so timerLength is 3600 + 1800 + 5 = 5405 and SKIP_UI
                    // stays false.
                    timerLength = (Integer.parseInt(hours) * 3600) + (Integer.parseInt(minutes) * 60) + Integer.parseInt(seconds);
                    if (!"1".equals(skipFlag)) {
                        skipUi = Boolean.valueOf(true);
                    }
                } catch (NumberFormatException e) {
                    // A non-numeric field stops parsing before the flag check, leaving timerLength
                    // 0 and SKIP_UI false; a message that was already extracted is kept.
                    e.printStackTrace();
                }
                try {
                    Intent intent = new Intent("android.intent.action.SET_TIMER");
                    // Only a positive length is passed as the LENGTH extra.
                    if (timerLength > 0) {
                        intent.putExtra("android.intent.extra.alarm.LENGTH", timerLength);
                    }
                    if ("" != message) {
                        intent.putExtra("android.intent.extra.alarm.MESSAGE", message);
                    }
                    intent.putExtra("android.intent.extra.alarm.SKIP_UI", skipUi);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    owner.context.startActivity(intent);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 6:
                try {
                    owner.waitSeconds("2500");
                    // An empty argument starts the maps app's destination activity by package and
                    // class name; otherwise a navigation URI with argument as its query is viewed.
                    if ("".equals(argument)) {
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.driveabout.app.DestinationActivity");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            owner.context.startActivity(intent);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    // argument is appended to the URI after "q=: " without encoding.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("google.navigation:///?q=: " + argument));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    owner.context.startActivity(intent);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 7:
                owner.waitSeconds("1000");
                // The default preferences are also stored in owner.prefs, the field that case 10
                // reads for no_alarm_show.
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(owner.context);
                owner.prefs = defaultSharedPreferences;
                boolean disableHttpPrefix = defaultSharedPreferences.getBoolean("disable_HTTP_prefix", false);
                try {
                    if (disableHttpPrefix) {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(argument));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        owner.context.startActivity(intent);
                    } else {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse("http://" + argument));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        owner.context.startActivity(intent);
                    }
                    return;
                } catch (Exception e) {
                    android.util.Log.d("Browsing error", e.getMessage(), e);
                    return;
                }
            case 8:
                // Views argument exactly as given, without case 7's prefix handling.
                owner.waitSeconds("1000");
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(argument));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    owner.context.startActivity(intent);
                    return;
                } catch (Exception e) {
                    android.util.Log.d("Browsing error", e.getMessage(), e);
                    return;
                }
            case 9:
                owner.waitSeconds("2000");
                try {
                    // Uri.encode escapes characters such as spaces and # so the number stays one
                    // tel: URI; DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    String telUri = "tel:" + Uri.encode(argument);
                    Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(telUri));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    owner.context.startActivity(intent);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 10:
                owner.waitSeconds("2000");
                // argument: "HH:MM"
                int minute = -1;
                int hour = -1;
                try {
                    // For "07:45", hour is 7 from the first two characters and minute is 45 from
                    // everything after the third; a non-numeric part keeps its -1.
                    hour = Integer.valueOf(argument.toString().substring(0, 2)).intValue();
                    minute = Integer.valueOf(argument.substring(3)).intValue();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Any value out of range, including a -1 left by a failed parse, posts
                // DispatchRunnable code 12 instead of setting an alarm.
                if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new DispatchRunnable(12, this));
                    return;
                }
                Intent alarmIntent = new Intent("android.intent.action.SET_ALARM");
                alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                alarmIntent.putExtra("android.intent.extra.alarm.HOUR", hour);
                alarmIntent.putExtra("android.intent.extra.alarm.MINUTES", minute);
                if (owner.prefs.getBoolean("no_alarm_show", false)) {
                    alarmIntent.putExtra("android.intent.extra.alarm.SKIP_UI", true);
                }
                alarmIntent.putExtra("android.intent.extra.alarm.MESSAGE", "Alarm NFC ReTag");
                // setFlags replaces the flags from addFlags above with the same NEW_TASK value.
                alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    owner.context.startActivity(alarmIntent);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 11:
                owner.waitSeconds("1800");
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(owner.context);
                // argument: delay in minutes, at most one day
                long delayMinutes = -1;
                try {
                    delayMinutes = Long.parseLong(argument.toString());
                } catch (NumberFormatException e) {
                    System.out.println("Could not parse " + e);
                }
                // A delay of zero, a negative or unparsed value (-1), or more than 1440 minutes
                // posts DispatchRunnable code 13.
                if (delayMinutes <= 0 || delayMinutes > 1440) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new DispatchRunnable(13, this));
                    return;
                }
                java.util.Calendar now = java.util.Calendar.getInstance();
                // SET_ALARM takes a clock time, so the delay is added to now and converted back:
                // at 23:50 with 30 minutes, the sum falls on the next day and the extras become
                // hour 0 and minute 20, with seconds dropped.
                long timeInMillis = now.getTimeInMillis() + (delayMinutes * 60000);
                java.util.Calendar alarmTime = java.util.Calendar.getInstance();
                alarmTime.setTimeInMillis(timeInMillis);
                int alarmHour = alarmTime.get(java.util.Calendar.HOUR_OF_DAY);
                int alarmMinute = alarmTime.get(java.util.Calendar.MINUTE);
                Intent timerIntent = new Intent("android.intent.action.SET_ALARM");
                timerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                timerIntent.putExtra("android.intent.extra.alarm.HOUR", alarmHour);
                timerIntent.putExtra("android.intent.extra.alarm.MINUTES", alarmMinute);
                // Unlike case 10, this reads no_alarm_show from a fresh preferences lookup rather
                // than owner.prefs.
                if (preferences.getBoolean("no_alarm_show", false)) {
                    timerIntent.putExtra("android.intent.extra.alarm.SKIP_UI", true);
                }
                timerIntent.putExtra("android.intent.extra.alarm.MESSAGE", "Timer NFC ReTag");
                try {
                    owner.context.startActivity(timerIntent);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                owner.waitSeconds("1111");
                // An argument starting with "#Intent" is parsed as an intent URI; any other
                // argument is treated as a package name whose launcher intent is started.
                if (argument.startsWith("#Intent")) {
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(argument, 0);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    try {
                        owner.context.startActivity(intent);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Handler handler = new Handler(Looper.getMainLooper());
                        // A failed start posts ToastRunnable with code 0 here and code 1 on the
                        // package path.
                        handler.post(new ToastRunnable(this, 0));
                        return;
                    }
                } else {
                    try {
                        // getLaunchIntentForPackage returns null for a package without a launcher
                        // activity; the toString call then throws and the failure toast is posted.
                        Intent launchIntentForPackage = owner.getBaseContext().getPackageManager().getLaunchIntentForPackage(argument);
                        Log.v("NFC ReTag", launchIntentForPackage.toString());
                        owner.context.startActivity(launchIntentForPackage);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new ToastRunnable(this, 1));
                        return;
                    }
                }
        }
    }
}
