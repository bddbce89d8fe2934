/*
 * Runs the actions stored for a scanned NFC tag. When started with a "UID" extra, onCreate reads
 * that tag's activity rows through the content provider. It turns each activity code, given as
 * digits or as a localized name, into a number, dispatches it through executeActivity, and then
 * moves the tag's cycle and scan count forward in tag_stats_table. When started with "isTag"
 * instead, handleNdef and processTagPayload split a "°"-separated string of activity/parameter
 * pairs taken from the tag or beam. Before each dispatch, replaceParameters fills the [%...]
 * placeholders from fields set in onCreate and cached by readRealUid and reverseUid, while slower
 * actions go to AutomodeRunnable, AutomodeMiscRunnable, ActivityLauncher or ConnectPlugin on their
 * own threads or activities.
 */
package com.norvato.NFC_ReTAG;

import helpers.ForegroundServiceHelper;

import launcher.ActivityLauncher;

import app.listeners.AutomodeMiscRunnable;
import app.listeners.AutomodeRunnable;
import app.listeners.TaskerIntent;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.internal.ads.KA;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Per-scan state is kept in public fields, and AutomodeRunnable, AutomodeMiscRunnable and
 * ActivityLauncher are all constructed with this instance. An instance handles one launch, and
 * both onCreate paths call finish() once their actions have been dispatched.
 */
public class automode extends FragmentActivity {
    /**
     * Holds the cycle count of the scanned tag, read from nr_of_cycles. It is static, so it keeps
     * its value across instances until the next row overwrites it. It is the point where the next
     * cycle wraps back to 1.
     */
    public static int cycleCount;
    /**
     * Holds the value of the "UID" extra. When it is non-null, onCreate takes the database path;
     * otherwise it falls back to the raw-tag path guarded by "isTag".
     */
    public static String intentUid;
    /**
     * This dialog is shown only while a wait action (code 11) is blocking. It is dismissed right
     * after waitSeconds returns.
     */
    public static ProgressDialog waitDialog;
    /**
     * Holds the activity_a value of the row being dispatched in onCreate. It is either a number
     * string or a localized activity name.
     */
    public String activityCode;
    /**
     * Holds the last activity_t read by loadTagActivities. It is overwritten for every row of the
     * template.
     */
    public String activityType;
    public String activityValue;
    public String androidId;
    /**
     * Set to this in onCreate. Every method that goes through context therefore relies on onCreate
     * having run first.
     */
    public automode context;
    public String lastTagId;
    public String newPassword;
    public String newSecurity;
    public String newSsid;
    /**
     * Holds the next_cycle column as text. It is parsed into currentCycle and substituted for
     * [%CYC]. If it is still null after the queries, onCreate finishes without updating
     * statistics.
     */
    public String nextCycle;
    public int numberOfScans;
    public String parameter;
    /**
     * Set true only by startPluginWithFlag (activity code 8), and reset to false in onCreate.
     */
    public boolean pluginLaunched;
    /**
     * Set true by every startPlugin call, and reset to false in onCreate.
     */
    public boolean pluginPending;
    /**
     * Caches the UID chosen by readRealUid. Once it is set, readRealUid returns it without
     * querying again.
     */
    public String realUid;
    /**
     * Comes from the "replacement_active" preference, which defaults to true. When it is false,
     * replaceParameters returns every parameter unchanged.
     */
    public boolean replacementActive;
    /**
     * Caches the first result of reverseUid. Later calls return it whatever argument they get.
     */
    public String reversedUid;
    /**
     * Holds the _id of the tag row as text. The cycle update in onCreate needs it, and so does the
     * database branch of replaceParameters.
     */
    public String rowId;
    /**
     * Set to the current time once in onCreate. [%DAT] and [%TIM] therefore show the moment the
     * activity started, not the moment each action runs.
     */
    public Time time;
    public String title;
    public String uid;
    /**
     * Comes from the "UID_FROM_TAG" extra. It replaces [%UID] for activity tags and beams, where
     * no database row exists.
     */
    public String uidFromNfcTag;
    public TAGDBAdapter tagDb;
    public int currentCycle;
    /**
     * Reused by loadTagActivities, which closes it before returning.
     */
    public Cursor tagCursor;
    /**
     * Holds the "TAG_STRING" extra, which is the first payload handleNdef tries.
     */
    public String tagStringTech;
    /**
     * Holds the "TAG_STRING_ALT" extra. handleNdef falls back to it when TAG_STRING holds no "°"
     * separator.
     */
    public String tagStringUid;
    public String tagActivity;
    public String tagParameter;
    /**
     * Holds the milliseconds parsed by waitSeconds(String). A value of -1 marks input that could
     * not be parsed.
     */
    public int waitSeconds;
    /**
     * Counts the vibration actions (code 53) dispatched so far in this instance. Each one delays
     * the next by a further 2500 ms.
     */
    public long vibeDelay;
    /**
     * Holds the SSID given to connectExistingSSID, stored before AutomodeRunnable mode 0 is
     * started with this instance.
     */
    public String currentSsid;
    /**
     * Points to the default SharedPreferences. onCreate loads it twice, and setAlarm and case 43
     * load it again before reading it.
     */
    public SharedPreferences prefs;

    /**
     * Reads the stream as UTF-8 and joins all lines with their line breaks dropped, so "a\nb"
     * becomes "ab". A null stream or any read error returns a single space, so callers never get
     * null.
     */
    public static String readStream(InputStream inputStream) {
        try {
            if (inputStream == null) {
                return " ";
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    return sb.toString();
                }
                sb.append(readLine);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return " ";
        }
    }

    /**
     * Hands the parameter to AutomodeRunnable mode 12 on a new thread and returns at once. Later
     * actions in the same scan do not wait for the launch.
     */
    public final void launchApp(String text) {
        AutomodeRunnable runnable = new AutomodeRunnable(this, text, 12);
        Thread thread = new Thread(runnable);
        thread.setName("LaunchApp");
        thread.start();
    }

    /**
     * Sends one press and release of a media key as two ordered MEDIA_BUTTON broadcasts. The
     * parameter is a code from 0 to 7 or the matching localized action name. For example, "4"
     * becomes KEYCODE_MEDIA_NEXT, and "0" or any unrecognised text ends up as
     * KEYCODE_MEDIA_PLAY_PAUSE.
     */
    public final void sendMediaKey(String text) {
        // -1 marks a failed parse, so the localized names are tried next. Text that is not a
        // number and matches no name keeps -1 and falls through to play/pause.
        int action = -1;
        try {
            action = Integer.parseInt(text.toString());
        } catch (NumberFormatException e) {
            System.out.println("Could not parse " + e);

        }

        if (action == -1) {
            if (text.equals(context.getString(R.string.action_playpause))) {
                action = 0;
            } else if (text.equals(context.getString(R.string.action_play))) {
                action = 1;
            } else if (text.equals(context.getString(R.string.action_pause))) {
                action = 2;
            } else if (text.equals(context.getString(R.string.action_stop))) {
                action = 3;
            } else if (text.equals(context.getString(R.string.action_next))) {
                action = 4;
            } else if (text.equals(context.getString(R.string.action_previous))) {
                action = 5;
            } else if (text.equals(context.getString(R.string.action_fastforward))) {
                action = 6;
            } else if (text.equals(context.getString(R.string.action_rewind))) {
                action = 7;
            }
        }

        int keyCode;
        if (action == 1) {
            keyCode = KeyEvent.KEYCODE_MEDIA_PLAY;
        } else if (action == 2) {
            keyCode = KeyEvent.KEYCODE_MEDIA_PAUSE;
        } else if (action == 3) {
            keyCode = KeyEvent.KEYCODE_MEDIA_STOP;
        } else if (action == 4) {
            keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
        } else if (action == 5) {
            keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
        } else if (action == 6) {
            keyCode = KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
        } else if (action == 7) {
            keyCode = KeyEvent.KEYCODE_MEDIA_REWIND;
        } else {
            keyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
        }

        long eventTime = SystemClock.uptimeMillis();

        Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        // Down and up events use the same timestamp for both down time and event time, so together
        // they describe one instant press.
        KeyEvent downEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyCode, 0);
        downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);

        Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        KeyEvent upEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, keyCode, 0);
        upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);

        // Implicit broadcasts are not delivered from Android O on, so address the receivers explicitly
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> list = pm.queryBroadcastReceivers(downIntent, 0);
            // Holds the index of the first receiver flagged isDefault. found stays false when no
            // receiver has that flag.
            int defaultPos = 0;
            boolean found = false;

            int i = 0;
            for (Iterator<ResolveInfo> iterator = list.iterator(); iterator.hasNext(); ++i) {
                if (iterator.next().isDefault) {
                    defaultPos = i;
                    found = true;
                    break;
                }
            }

            // With no default receiver, the down/up pair goes to each matching receiver in turn,
            // and the method returns here, skipping the final send below. An empty list sends
            // nothing at all.
            if (!found) {
                for (ResolveInfo resolveInfo : list) {
                    ComponentName broadcastReceiver = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
                    downIntent.setComponent(broadcastReceiver);
                    upIntent.setComponent(broadcastReceiver);
                    context.sendOrderedBroadcast(downIntent, null);
                    context.sendOrderedBroadcast(upIntent, null);
                }
                return;
            }
            // Both intents are pointed at the default receiver, so on O and later only that
            // receiver gets the key from the final send.
            ComponentName broadcastReceiver = new ComponentName(list.get(defaultPos).activityInfo.applicationInfo.packageName, list.get(defaultPos).activityInfo.name);
            downIntent.setComponent(broadcastReceiver);
            upIntent.setComponent(broadcastReceiver);
        }

        // Before O these two broadcasts stay implicit and reach every registered MEDIA_BUTTON
        // receiver. The down event is always sent before the up event.
        context.sendOrderedBroadcast(downIntent, null);
        context.sendOrderedBroadcast(upIntent, null);
    }

    /**
     * Hands the navigation target to AutomodeRunnable mode 6 on its own thread and returns at
     * once.
     */
    public final void runNavigation(String text) {
        AutomodeRunnable runnable = new AutomodeRunnable(this, text, 6);
        Thread thread = new Thread(runnable);
        thread.setName("runNavThread");
        thread.start();
    }

    /**
     * Posts AutomodeMiscRunnable mode 1 to the main looper, then opens the notification-policy
     * access screen for this package. If that screen cannot start with the "package:" URI, it
     * retries without data, and a second failure is only logged.
     */
    public final void requestPolicyAccess() {
        (new Handler(Looper.getMainLooper())).post(new AutomodeMiscRunnable(this, 1));
        Intent intent = new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
        intent.setData(Uri.parse("package:" + getPackageName()));

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            intent = new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");

            try {
                context.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shows a long, centered toast. The "" + prefix turns a null text into the word "null" instead
     * of throwing.
     */
    public final void showToast(String text) {
        Toast toast = Toast.makeText(context, "" + text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Sets the ringer mode from a number or a localized name. "1" is parsed directly to 1, and the
     * names for silent, vibrate and normal map to 0, 1 and 2. Any text that is neither shows an
     * error toast.
     */
    public final void setRingerMode(String text) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int mode = -1;

        try {
            mode = Integer.parseInt(text.toString());
        } catch (NumberFormatException e) {
            System.out.println("Could not parse " + e);

        }

        // This block runs only when the parse above failed. Only the three localized names can
        // change mode here.
        if (mode == -1) {
            if (!text.equals("0") && !text.equals("1") && !text.equals("2")) {
                if (text.equals(context.getString(R.string.ringmode_silent))) {
                    mode = 0;
                } else if (text.equals(context.getString(R.string.ringmode_vibrate))) {
                    mode = 1;
                } else if (text.equals(context.getString(R.string.ringmode_normal))) {
                    mode = 2;
                }
            } else {
                mode = Integer.parseInt(text);
            }
        }

        if (mode != -1) {
            // Above M, changing the ringer mode needs notification-policy access. Without it, the
            // settings screen opens and the mode stays as it was, so the action only takes effect
            // on a scan after access has been granted.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
                requestPolicyAccess();
            } else {
                audioManager.setRingerMode(mode);
            }
        } else {
            Toast toast = Toast.makeText(context, context.getString(R.string.ringmode_setting) + ": " + context.getString(R.string.error), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
        }

    }

    /**
     * Maps a code from 0 to 7 to a screen timeout in milliseconds; the local called seconds holds
     * milliseconds. "3" gives 60000 and "7" gives 1800000, while any other value shows an error
     * toast and writes nothing.
     */
    public final void setScreenTimeout(String text) {
        int action = -1;
        try {
            action = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            e.printStackTrace();

        }

        int seconds;
        if (action == 0) {
            seconds = 0;
        } else if (action == 1) {
            seconds = 15000;
        } else if (action == 2) {
            seconds = 30000;
        } else if (action == 3) {
            seconds = 60000;
        } else if (action == 4) {
            seconds = 120000;
        } else if (action == 5) {
            seconds = 300000;
        } else if (action == 6) {
            seconds = 600000;
        } else if (action == 7) {
            seconds = 1800000;
        } else {
            Toast.makeText(context, context.getString(R.string.screen_time_out) + ": " + context.getString(R.string.error), Toast.LENGTH_LONG).show();

            return;
        }

        // Writing SCREEN_OFF_TIMEOUT needs write-settings permission. If the write throws, the
        // exception leaves this method, and executeActivity case 31 then opens the permission
        // screen.
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, seconds);
    }

    /**
     * Chooses the ringtone type from the calling code: 39 means notification, 40 means alarm, and
     * anything else, which is 38 in executeActivity, means the phone ringtone.
     */
    public final void setRingtone(String text, int aPrefValue) {

        int ringtoneType;
        if (aPrefValue == 39) {
            ringtoneType = RingtoneManager.TYPE_NOTIFICATION;

        } else if (aPrefValue == 40) {
            ringtoneType = RingtoneManager.TYPE_ALARM;

        } else {
            ringtoneType = RingtoneManager.TYPE_RINGTONE;

        }
        Uri uri = null;

        try {
            uri = Uri.parse(text);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A URI that fails to parse leaves uri null and nothing is changed. Failures inside
        // setActualDefaultRingtoneUri are only logged.
        if (uri != null) {
            try {
                RingtoneManager.setActualDefaultRingtoneUri(context, ringtoneType, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs the Tasker task named by text. The permission check only warns: when the permission is
     * missing it logs and shows a toast, but the TaskerIntent broadcast is still sent.
     */
    public final void sendTaskerBroadcast(String text) {
        Boolean taskerInstalled;
        PackageManager pm=context.getPackageManager();
        String permission="net.dinglisch.android.tasker.PERMISSION_RUN_TASKS";
        if(pm.checkPermission(permission,  this.getPackageName()) == PackageManager.PERMISSION_GRANTED)
        {
            taskerInstalled = true;
        }
        else
        {
            Log.v("NFC ReTag","Tasker Permission ERROR");
            taskerInstalled = false;
        }

        if(!taskerInstalled) {
            Toast.makeText(context, "TASKER PERMISSION ERROR",Toast.LENGTH_LONG).show();
        }


        TaskerIntent taskerIntent = new TaskerIntent(text);
        context.sendBroadcast(taskerIntent);
    }

    /**
     * Hands the Wi-Fi parameter to AutomodeRunnable mode 4 on its own thread.
     */
    public final void runWifi(String text) {
        AutomodeRunnable runnable = new AutomodeRunnable(this, text, 4);
        Thread thread = new Thread(runnable);
        thread.setName("runWifiThread");
        thread.start();
    }

    /**
     * Same pattern as requestPolicyAccess, but with AutomodeMiscRunnable mode 0 and the
     * write-settings screen for this package. Setters that write Settings.System fall back to this
     * when they throw.
     */
    public final void requestWriteSettings() {

        (new Handler(Looper.getMainLooper())).post(new AutomodeMiscRunnable(this, 0));
        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
        intent.setData(Uri.parse("package:" + getPackageName()));

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");

            try {
                context.startActivity(intent);
            } catch (Exception ex) {
                e.printStackTrace();
            }
        }
    }

    /**
     * -100 marks a failed parse. The name matched by brightness_auto or -20 selects automatic
     * mode, brightness_automatic or -10 selects manual mode, brightness_auto_switch or -30 toggles
     * the mode, and any other integer from 0 to 255 sets that level in manual mode.
     */
    public final void setScreenBrightness(String text) {
        int action = -100;
        try {
            action = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            e.printStackTrace();

        }


        if(context.getString(R.string.brightness_auto).equals(text.toString()) || action == -20) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } else if (context.getString(R.string.brightness_automatic).equals(text) || action == -10) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        } else if (context.getString(R.string.brightness_auto_switch).equals(text) || action == -30) {

            // A missing mode setting reads as manual, so the toggle then switches it to automatic.
            if (Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            } else if (Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            }
        } else {
            // The text is parsed again for the level. Text that is not a number keeps -1 and fails
            // the range check below, as does a value such as "300".
            int value = -1;

            try {
                value = Integer.valueOf(text);
            } catch (NumberFormatException e) {
                e.printStackTrace();

            }

            if (value >= 0 && value <= 255) {

                // "128", for example, writes brightness 128. Manual mode is then set with it,
                // because in automatic mode the system adjusts brightness itself.
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            } else {
                Toast.makeText(context, context.getString(R.string.screen_brightness) + ": " + context.getString(R.string.error), Toast.LENGTH_LONG).show();

            }

        }
    }


    /**
     * Runs an activity tag or beam payload of "°"-separated pairs. A null string does nothing and
     * does not finish the activity; any other string finishes it, including when case 44 of
     * executeActivity calls here after loading a template.
     */
    public final void handleNdef(String string) {
        if (string != null) {
            if (prefs.getBoolean("enable_log", false)) {
                // Log entries for tags and beams are written under the fixed label "ActivityTag/
                // BEAM" with cycle 1, because no tag row exists for them.
                tagDb.insertLog("ActivityTag/ BEAM", 1);
            }

            // The -1 limit keeps trailing empty strings, so "7°" splits into two pieces and still
            // counts as a payload.
            String[] actions = string.split("°", -1);
            int count = actions.length;
            if (count > 1) {
                Log.v("NFC ReTag", "beam/tag");
                processTagPayload(string);
            } else {
                // A string with no separator is not a payload, so the TAG_STRING_ALT value is
                // tried instead. If that is also empty, an error toast appears and nothing runs.
                if (tagStringUid == null || tagStringUid.equals("")) {
                    Log.e("nfc ReTag", string + " " + tagStringUid);
                    Toast.makeText(context, getString(R.string.error_no_activity), Toast.LENGTH_LONG).show();

                } else {
                    actions = tagStringUid.split("°", -1);
                    if (actions.length > 1) {
                        Log.v("NFC ReTag", "version independent tag");
                        processTagPayload(tagStringUid);

                    }
                }
            }

            setResult(Activity.RESULT_OK);
            finish();
        }

    }

    /**
     * Starts, stops or toggles the Wi-Fi hotspot through hidden WifiManager methods called by
     * reflection, which is only done below O. From O on, the method only shows a toast.
     */
    public final void setHotspot(String text) {
        // 4 marks "not resolved yet". The localized names map to 0 (off), 1 (on) and 2 (toggle). A
        // literal "4" or an unmatched name ends in the error toast.
        int action = 4;

        Toast toast;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            toast = Toast.makeText(context, context.getString(R.string.hotspot) + ": " + context.getString(R.string.android_no_hotspot), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            try {
                action = Integer.parseInt(text.toString());
            } catch (NumberFormatException e) {
                System.out.println("Could not parse " + e);

            }

            if (action == 4) {
                if (text.equals(context.getString(R.string.brightness_automatic))) {
                    action = 0;
                } else if (text.equals(context.getString(R.string.brightness_auto))) {
                    action = 1;
                } else if (text.equals(context.getString(R.string.brightness_auto_switch))) {
                    action = 2;
                }
            }

            if (action == 0) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                // Every declared method named setWifiApEnabled is invoked with a null
                // configuration and false. Wi-Fi is then switched back on if it is off, and any
                // failure opens the write-settings screen.
                Method[] methods = wifiManager.getClass().getDeclaredMethods();

                for (Method m : methods) {
                    if (m.getName().equals("setWifiApEnabled")) {
                        try {
                            m.invoke(wifiManager, null, false);
                            if (!wifiManager.isWifiEnabled()) {
                                wifiManager.setWifiEnabled(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            requestWriteSettings();
                        }
                    }
                }
            } else if (action == 1) {
                // Wi-Fi is switched off first, then the hotspot is enabled through the same
                // reflective method.
                WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
                if (wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(false);
                }

                Method[] methods = wifiManager.getClass().getDeclaredMethods();

                for (Method m : methods) {
                    if (m.getName().equals("setWifiApEnabled")) {
                        try {
                            m.invoke(wifiManager, null, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            requestWriteSettings();
                        }
                    }
                }

            } else if (action == 2) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
                String state = "";

                for (Method m : wifiManager.getClass().getDeclaredMethods()) {
                    if (m.getName().equals("getWifiApState")) {
                        try {
                            // The state is compared as its string form. If this invocation throws,
                            // state stays "" and the toggle goes down the "turn on" branch.
                            state = m.invoke(wifiManager, null).toString();
                            Log.v("retag hotspot", state);
                        } catch (Exception e) {
                            e.printStackTrace();
                            requestWriteSettings();
                        }

                        // A state of "13" takes the switch-off path, which also re-enables Wi-Fi.
                        // Any other state takes the switch-on path, which first disables Wi-Fi.
                        if ("13".equals(state)) {
                            wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);

                            for (Method method : wifiManager.getClass().getDeclaredMethods()) {
                                if (method.getName().equals("setWifiApEnabled")) {
                                    try {
                                        method.invoke(wifiManager, null, false);
                                        if (!wifiManager.isWifiEnabled()) {
                                            wifiManager.setWifiEnabled(true);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        requestWriteSettings();
                                    }
                                }
                            }
                        } else {
                            wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
                            if (wifiManager.isWifiEnabled()) {
                                wifiManager.setWifiEnabled(false);
                            }
                            Method[] methods = wifiManager.getClass().getDeclaredMethods();

                            for (Method method : methods) {
                                if (method.getName().equals("setWifiApEnabled")) {
                                    try {

                                        method.invoke(wifiManager, null, true);
                                    } catch (Exception e) {
                                        requestWriteSettings();
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (action == 4) {
                toast = Toast.makeText(context, context.getString(R.string.hotspot) + ": " + context.getString(R.string.error), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();
            }
        }

    }

    /**
     * Sets the STREAM_RING volume from a percentage from 0 to 100. The result rounds down, so with
     * a maximum of 7, "50" gives 7*50/100 = 3, and a toast shows the old and new levels.
     */
    public final void setMediaVolume(String text) {
        int percentileValue;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int oldVol = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Above M, the policy-access check comes before the parse. Without access, the method only
        // opens the settings screen, whatever the text is.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && !mNotificationManager.isNotificationPolicyAccessGranted()) {
            requestPolicyAccess();
        } else {
            try {
                percentileValue = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Toast.makeText(context, context.getString(R.string.media_volume) + ": " + context.getString(R.string.error), Toast.LENGTH_LONG).show();

                return;
            }

            if (percentileValue >= 0 && percentileValue <= 100) {
                int volumeValue = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING) * percentileValue / 100;
                audioManager.setStreamVolume(AudioManager.STREAM_RING, volumeValue, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND);
                Toast.makeText(context, getString(R.string.old_level) + " " + oldVol + " " + getString(R.string.new_level) + " " + volumeValue, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getString(R.string.media_volume) + ": " + context.getString(R.string.error), Toast.LENGTH_LONG).show();

            }

        }
    }

    /**
     * Blocks the calling thread for the given number of milliseconds and returns true. "3000"
     * returns after about 3 seconds. A negative value other than -1 returns at once, while text
     * that cannot be parsed, or "-1", shows an error toast and returns false.
     */
    public final Boolean waitSeconds(String text) {
        waitSeconds = -1;
        try {
            waitSeconds = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (waitSeconds != -1) {
            long futureTime = System.currentTimeMillis() + waitSeconds;
            // The clock is checked again on every pass, so a notify or an early wake-up from
            // wait() cannot shorten the pause.
            while (System.currentTimeMillis() < futureTime) {
                // wait() must be called while holding this object's monitor, which is why the
                // synchronized block is needed.
                synchronized (this) {
                    try {
                        long remaining = futureTime - System.currentTimeMillis();
                        if (remaining > 0) {
                            wait(remaining);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            return true;
        } else {
            Toast toast = Toast.makeText(context, context.getString(R.string.activity_wait) + ": " + context.getString(R.string.error), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            Log.e("NFC ReTag", "wait activity error!");
            return false;

        }

    }

    /**
     * Sets ACCELEROMETER_ROTATION to 0 or 1, or toggles it, from a code or a localized name.
     * Writing it needs write-settings permission, and case 21 of executeActivity handles the
     * exception that follows.
     */
    public final void setAutoRotate(String text) {
        int action = 4;
        try {
            action = Integer.parseInt(text.toString());
        } catch (NumberFormatException e) {
            System.out.println("Could not parse " + e);

        }
        if (action == 4) {
            if (text.equals(context.getString(R.string.brightness_automatic))) {
                action = 0;
            } else if (text.equals(context.getString(R.string.brightness_auto))) {
                action = 1;
            } else if (text.equals(context.getString(R.string.brightness_auto_switch))) {
                action = 2;
            }
        }


        if (action == 0) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        } else if (action == 1) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        } else if (action == 2) {
            // A missing setting reads as 0, so the toggle writes 1.
            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1 ? 0 : 1);
        } else if (action == 4) {
            Toast toast = Toast.makeText(context, context.getString(R.string.auto_rotate) + ": " + context.getString(R.string.error), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
        }

    }

    /**
     * Builds a handleNdef payload from the template rows stored under rowId_. Rows (7,"2") and
     * (13,"Hi") become "7°2°13°Hi". No rows, or a failed query, give "", which makes handleNdef
     * fall back to TAG_STRING_ALT.
     */
    public final String loadTagActivities(String rowId_) {
        String string;

        Uri uri = Uri.withAppendedPath(TagDB_Provider.templateActivityUri, String.valueOf(rowId_));
        String[] projection = new String[]{"template_id", "activity_t", "parameter"};
        tagCursor = getBaseContext().getContentResolver().query(uri, projection, null, null, null);

        string = "";

        if (tagCursor != null && tagCursor.getCount() > 0) {

            tagCursor.moveToFirst();

            int i = 0;
            while (i < tagCursor.getCount()) {
                tagCursor.moveToPosition(i);
                activityType = tagCursor.getString(tagCursor.getColumnIndexOrThrow("activity_t"));
                // Any "°" inside a stored parameter is removed, so a parameter can never add extra
                // separators and shift the pairs.
                String parameter = tagCursor.getString(tagCursor.getColumnIndexOrThrow("parameter")).replace("°", "");
                // The last row gets no trailing separator, so the split in processTagPayload gives
                // an even count for whole pairs.
                if (tagCursor.isLast())
                    string += activityType + "°" + parameter;
                else
                    string += activityType + "°" + parameter + "°";
                i++;
            }
        }
        if (tagCursor != null)
            tagCursor.close();

        return string;
    }

    /**
     * Chooses the UID used for [%UID]. For a tag whose tagtech contains "Mifare", it takes
     * mifare_uid unless that is "-11"; otherwise it takes the uid field from onCreate. The chosen
     * value is cached in realUid.
     */
    public final String readRealUid(String rowId_) {
        if (realUid != null) {
            return realUid;
        }

        Cursor cursor;
        String strUid = "ERROR";
        String tagTech = "ERROR";
        try {
            Uri uri = Uri.withAppendedPath(TagDB_Provider.tagTechUri, rowId_);
            String[] projection = new String[]{"tagtech", "mifare_uid"};
            cursor = getBaseContext().getContentResolver().query(uri, projection, null, null, null);

            // When the query finds no row, tagTech stays "ERROR", so the uid field below is used.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                strUid = cursor.getString(cursor.getColumnIndexOrThrow("mifare_uid"));
                tagTech = cursor.getString(cursor.getColumnIndexOrThrow("tagtech"));
            }
            if (cursor != null)
                cursor.close();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        if (tagTech != null && tagTech.contains("Mifare") && strUid != null && !strUid.equals("-11")) {
            realUid = strUid;

            Log.v("NFC ReTag", "(M) real uid: " + realUid);

            return realUid;
        } else if (uid != null) {
            Log.v("NFC ReTag", "real uid: " + uid);
            realUid = uid;
            return realUid;
        }
        // "ERROR_UID" is not cached, so the next call queries the database again.
        Log.e("NFC ReTag", "real uid: ERROR!");
        return "ERROR_UID";
    }

    // Reverses the byte order of a hex UID (two characters at a time), keeping a "_LOST" suffix
    public final String reverseUid(String dataString) {
        String msg = dataString;
        String reverse = "";

        // The cached result is returned no matter what argument is passed, so each instance
        // reverses at most one UID.
        if (reversedUid != null) {
            msg = reversedUid;
            return msg;
        }

        try {
            // Values containing Wifi_, BATTERY, BT_ or POWER_ come back unchanged and are not
            // cached.
            if (!(dataString.contains("Wifi_") || dataString.contains("BATTERY") || dataString.contains("BT_")
                    || dataString.contains("POWER_"))) {

                if (dataString.contains("_LOST")) {
                    msg = dataString.substring(0, dataString.length() - 5);
                }

                // The string is walked back in two-character steps. "04A1B2" gives "B2A104", and
                // "04A1B2_LOST" gives "B2A104_LOST". An odd length throws inside the loop, the
                // exception is caught, and msg is returned as it was before the loop, uncached.
                for (int i = 0; i < msg.length(); i += 2) {
                    reverse += dataString.substring(msg.length() - 2 - i, msg.length() - i);
                }

                if (dataString.contains("_LOST")) {
                    reverse += "_LOST";
                }
                msg = reverse;

                reversedUid = msg;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return msg;
    }

    /**
     * Above KITKAT_WATCH, this is delegated to the plugin as activity 22 with modus 2. On older
     * versions, mobile data is set to off, on or toggled through the hidden setMobileDataEnabled
     * method called by reflection.
     */
    public final void setMobileData(String text) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            startPlugin(22, 2, text);
        } else {
            int action = 4;

            try {
                action = Integer.parseInt(text.toString());
            } catch (NumberFormatException e) {
                System.out.println("Could not parse " + e);
            }

            if (action == 4) {
                if (text.equals(context.getString(R.string.brightness_automatic))) {
                    action = 0;
                } else if (text.equals(context.getString(R.string.brightness_auto))) {
                    action = 1;
                } else if (text.equals(context.getString(R.string.brightness_auto_switch))) {
                    action = 2;
                }
            }

            if (action == 0) {
                ConnectivityManager dataManager;

                dataManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Method dataMtd = null;
                try {
                    dataMtd = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);

                    dataMtd.setAccessible(true);
                    dataMtd.invoke(dataManager, false);

                } catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                }

            } else if (action == 1) {
                ConnectivityManager dataManager;

                dataManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Method dataMtd = null;
                try {
                    dataMtd = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);

                    dataMtd.setAccessible(true);
                    dataMtd.invoke(dataManager, true);

                } catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                }

            } else if (action == 2) {
                Boolean mobileDataEnabled = true;
                ConnectivityManager dataManager;

                dataManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Method dataMtd = null;

                // For the toggle, the current state comes from getMobileDataEnabled. If that call
                // fails, mobileDataEnabled stays true, so the toggle switches data off.
                for (Method m : dataManager.getClass().getDeclaredMethods()) {
                    if (m.getName().equals("getMobileDataEnabled")) {
                        try {
                            mobileDataEnabled = (Boolean) m.invoke(dataManager, null);
                        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (mobileDataEnabled) {
                                dataMtd = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);

                                dataMtd.setAccessible(true);
                                dataMtd.invoke(dataManager, false);

                            } else {
                                dataMtd = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);

                                dataMtd.setAccessible(true);
                                dataMtd.invoke(dataManager, true);
                            }
                        } catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (action == 4) {
                Toast toast = Toast.makeText(context, context.getString(R.string.mobile_data) + ": " + context.getString(R.string.error), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();
            }
        }
    }

    /**
     * Passes the text to TTSBackgroundService in the "SPEAK" extra. From O on, it is started
     * through ForegroundServiceHelper instead of startService.
     */
    public final void speak(String text) {
        Intent mIntent = new Intent(context, TTSBackgroundService.class);
        mIntent.putExtra("SPEAK", text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ForegroundServiceHelper.startForegroundCompat(context, mIntent);
        } else {
            context.startService(mIntent);
        }
    }

    /**
     * Sets the language, opens the database and resets the per-scan fields. It then runs the
     * database path for a "UID" extra, or the raw-tag path for "isTag". With no extras at all,
     * nothing runs and the activity is not finished here.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        try {
            String lang = prefs.getString("language_setting", "auto");
            Locale myLocale;
            Configuration config = new Configuration();

            // "auto" keeps the device locale. Any other value is used as a language code.
            if (lang.equals("auto")) {
                myLocale = Locale.getDefault();
            } else {
                myLocale = new Locale(lang);
            }

            // The chosen locale is applied to the base context's resources. The name matching in
            // onCreate and in the setters compares against these strings, so the language decides
            // which activity names are recognised.
            config.locale = myLocale;

            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
        }

        vibeDelay = 0;
        context = this;
        time = new Time();
        time.setToNow();

        pluginLaunched = false;
        pluginPending = false;


        getPackageName();
        // The database is opened here and closed in onDestroy. Case 50 and the cycle update write
        // through tagDb.database in between.
        tagDb = new TAGDBAdapter(this);
        tagDb.openDatabase();

        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        replacementActive = prefs.getBoolean("replacement_active", true);

        // The device's ANDROID_ID is read once for the [%AID] placeholder.
        androidId = Settings.Secure.getString(getContentResolver(), "android_id");


        new ReTag_Alerts(0);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            intentUid = extras.getString("UID");
            boolean readingAction = extras.getBoolean("isTag");

            if (intentUid != null) {
                // Each row returned for this UID is one activity of the tag. All rows carry the
                // same tag-level columns, which are read from the first row.
                Uri uri = Uri.withAppendedPath(TagDB_Provider.autoTagUri, intentUid);
                String[] projection = new String[]{"title", "a._id", "uid", "activity_a", "parameter_name", "parameter",
                        "next_cycle", "nr_of_cycles", "a_value_current", "number_of_scans"};

                Cursor cursor = getBaseContext().getContentResolver().query(uri, projection, null, null, null);

                if (cursor != null) {
                    if (cursor.getCount() > 0) {

                        cursor.moveToFirst();
                        uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
                        title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                        nextCycle = cursor.getString(cursor.getColumnIndexOrThrow("next_cycle"));
                        rowId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                        cycleCount = cursor.getInt(cursor.getColumnIndexOrThrow("nr_of_cycles"));
                        numberOfScans = cursor.getInt(cursor.getColumnIndexOrThrow("number_of_scans"));

                        // nextCycle must be numeric here. A value that cannot be parsed throws out
                        // of onCreate.
                        currentCycle = Integer.parseInt(nextCycle);

                        SharedPreferences shared_prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        // "mute_pop_up" defaults to true, so the info screen opens only when the
                        // user has turned that preference off.
                        if (!shared_prefs.getBoolean("mute_pop_up", true)) {
                            int rowIdValue = Integer.parseInt(rowId);
                            Intent intent = new Intent(getBaseContext(), info.class);
                            intent.putExtra("ROWID", rowIdValue);
                            intent.putExtra("mCycle_ID", currentCycle);
                            intent.putExtra("mTitle", title);
                            context.startActivity(intent);
                        }

                        if (shared_prefs.getBoolean("enable_log", false)) {
                            tagDb.insertLog(intentUid, currentCycle);
                        }

                        for (int i = 0; i < cursor.getCount(); i++) {

                            cursor.moveToPosition(i);
                            activityCode = cursor.getString(cursor.getColumnIndexOrThrow("activity_a"));
                            activityValue = cursor.getString(cursor.getColumnIndexOrThrow("a_value_current"));
                            parameter = cursor.getString(cursor.getColumnIndexOrThrow("parameter"));
                            Log.d("NFC ReTag", "activity: " + activityCode + " (" + activityValue + ") parameter: " + parameter);
                            // These three codes parse a two-digit length prefix, and expanded
                            // placeholders would put that prefix out of step. Codes 42 and 43 run
                            // replaceParameters on their own pieces after splitting.
                            if (!activityCode.equals("43") && !activityCode.equals("42") && !activityCode.equals("33")) {
                                parameter = replaceParameters(parameter, 1);
                            }
                            int action = -1;
                            try {
                                action = Integer.parseInt(activityCode);
                            } catch (NumberFormatException e) {

                                e.printStackTrace();

                            }

                            // Names are matched only when the code is not a number. They map onto
                            // codes 1 to 29. A name that matches nothing keeps -1, and
                            // executeActivity ignores it through its default branch.
                            if (action < 0) {
                                if (activityCode.equals(context.getString(R.string.activity_dial))) {
                                    action = 1;
                                } else if (activityCode.equals(context.getString(R.string.activity_uri))) {
                                    action = 2;
                                } else if (activityCode.equals(context.getString(R.string.activity_browse))) {
                                    action = 3;
                                } else if (activityCode.equals(context.getString(R.string.activity_navigation))) {
                                    action = 4;
                                } else if (activityCode.equals(context.getString(R.string.activity_wifi))) {
                                    action = 5;
                                } else if (activityCode.equals(context.getString(R.string.bluetooth))) {
                                    action = 6;
                                } else if (activityCode.equals(context.getString(R.string.ringmode_setting))) {
                                    action = 7;
                                } else if (activityCode.equals(context.getString(R.string.activity_plugin))) {
                                    action = 8;
                                } else if (activityCode.equals(context.getString(R.string.activity_launch_app))) {
                                    action = 9;
                                } else if (activityCode.equals(context.getString(R.string.activity_tasker))) {
                                    action = 10;
                                } else if (activityCode.equals(context.getString(R.string.activity_wait))) {
                                    action = 11;
                                } else if (activityCode.equals(context.getString(R.string.activity_mediabuttons))) {
                                    action = 12;
                                } else if (activityCode.equals(context.getString(R.string.activity_toast))) {
                                    action = 13;
                                } else if (activityCode.equals(context.getString(R.string.calendar_new))) {
                                    action = 14;
                                } else if (activityCode.equals(context.getString(R.string.activity_plugin_setting))) {
                                    action = 15;
                                } else if (activityCode.equals(context.getString(R.string.activity_home))) {
                                    action = 16;
                                } else if (activityCode.equals(context.getString(R.string.media_volume))) {
                                    action = 17;
                                } else if (activityCode.equals(context.getString(R.string.stream_volume))) {
                                    action = 18;
                                } else if (activityCode.equals(context.getString(R.string.TTS))) {
                                    action = 19;
                                } else if (activityCode.equals(context.getString(R.string.activity_sync))) {
                                    action = 20;
                                } else if (activityCode.equals(context.getString(R.string.auto_rotate))) {
                                    action = 21;
                                } else if (activityCode.equals(context.getString(R.string.mobile_data))) {
                                    action = 22;
                                } else if (activityCode.equals(context.getString(R.string.alarm_new))) {
                                    action = 23;
                                } else if (activityCode.equals(context.getString(R.string.alarm_timer))) {
                                    action = 24;
                                } else if (activityCode.equals(context.getString(R.string.screen_brightness))) {
                                    action = 25;
                                } else if (activityCode.equals(context.getString(R.string.activity_car_mode))) {
                                    action = 26;
                                } else if (activityCode.equals(context.getString(R.string.hotspot))) {
                                    action = 27;
                                } else if (activityCode.equals(context.getString(R.string.activity_connect_ssid))) {
                                    action = 28;
                                } else if (activityCode.equals(context.getString(R.string.alarm_volume))) {
                                    action = 29;
                                }

                            }

                            executeActivity(parameter, action);

                        }

                    } else {
                        // A tag with a row but no activities is looked up again in a smaller form.
                        // The toast reports its title, UID and cycle, and the fields filled here
                        // still let the cycle advance below.
                        Uri uri_ = Uri.withAppendedPath(TagDB_Provider.autoSmallTagUri, intentUid);
                        String[] projection_ = new String[]{"a._id", "title", "uid", "next_cycle", "nr_of_cycles", "number_of_scans"};
                        Cursor cursor_ = getBaseContext().getContentResolver().query(uri_, projection_, null, null, null);


                        if (cursor_ != null && cursor_.getCount() > 0) {
                            cursor_.moveToFirst();

                            uid = cursor_.getString(cursor_.getColumnIndexOrThrow("uid"));
                            title = cursor_.getString(cursor_.getColumnIndexOrThrow("title"));
                            nextCycle = cursor_.getString(cursor_.getColumnIndexOrThrow("next_cycle"));
                            cycleCount = cursor_.getInt(cursor_.getColumnIndexOrThrow("nr_of_cycles"));
                            numberOfScans = cursor_.getInt(cursor_.getColumnIndexOrThrow("number_of_scans"));
                            rowId = cursor_.getString(cursor_.getColumnIndexOrThrow("_id"));
                            Toast toast = Toast.makeText(context, getString(R.string.template) + getString(R.string.faulty) + ": [ " + title + " ] " + getString(R.string.uid2) + ": [ " + uid + " ] " + getString(R.string.set_cycle) + ": [ " + nextCycle + " ]", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                        }
                        if (cursor_ != null)
                            cursor_.close();
                    }

                }
                if (cursor != null)
                    cursor.close();

                // If no row was found in either query, the statistics update is skipped and the
                // activity finishes.
                if (nextCycle == null || rowId == null) {
                    this.setResult(Activity.RESULT_OK);
                    this.finish();
                    return;
                }

                currentCycle = Integer.parseInt(nextCycle);

                int tmpNextCycle;
                // The cycle wraps: with cycleCount 3, cycle 2 gives next 3, and cycle 3 gives next
                // 1.
                if (currentCycle < cycleCount) {
                    tmpNextCycle = currentCycle + 1;
                } else {
                    tmpNextCycle = 1;
                }

                // A negative stored count is treated as 0 before the increment, so the first
                // recorded scan writes 1.
                if (numberOfScans < 1) {
                    numberOfScans = 0;
                }

                int scans = numberOfScans + 1;

                long rowId_ = Long.parseLong(rowId);
                long timeInMillis = Calendar.getInstance().getTimeInMillis();
                // The local time is formatted as year-month-day hours:minutes:seconds.
                String lastScan = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(timeInMillis));
                ContentValues values = new ContentValues();
                values.put("curr_cycle", currentCycle);
                values.put("next_cycle", tmpNextCycle);
                values.put("last_scan", lastScan);
                values.put("number_of_scans", scans);
                // Only the statistics row matching s_rowid_t is updated. Observers of the autoTag
                // URI are then told the data changed.
                tagDb.database.update("tag_stats_table", values, "s_rowid_t=" + rowId_, null);
                getContentResolver().notifyChange(uri, null);

                this.setResult(Activity.RESULT_OK);
                this.finish();

            } else if (readingAction) {
                tagStringTech = extras.getString("TAG_STRING");
                tagStringUid = extras.getString("TAG_STRING_ALT");
                uidFromNfcTag = extras.getString("UID_FROM_TAG");
                handleNdef(tagStringTech);
            }
        }
    }


    /**
     * Runs each activity/parameter pair in order. "7°2°13°Hi" calls executeActivity("2", 7) and
     * then executeActivity("Hi", 13). A trailing unpaired element is ignored, and a string with no
     * separator runs nothing and opens no info screen.
     */
    public final void processTagPayload(String payload) {
        String[] actions = payload.split("°", -1);

        int count = actions.length;
        if (count > 1) {
            Log.v("NFC ReTag", "Count: " + count);
            int i = 0;
            int index = 1;
            while (i + 1 < count) {
                tagActivity = actions[i];
                tagParameter = actions[i + 1];

                // These three codes skip pre-replacement for the same reason as in onCreate. Here
                // replaceParameters uses source 2, so the tag-level fields are not used.
                if (!tagActivity.equals("43") && !tagActivity.equals("42") && !tagActivity.equals("33")) {
                    tagParameter = replaceParameters(tagParameter, 2);
                }
                String message;

                int action;
                // A template activity (44) or a play-media activity (52) inside a tag or beam is
                // skipped with a toast, and the loop goes on to the next pair.
                if (tagActivity.equals(String.valueOf(44))) {
                    Log.d("NFC ReTag", "Template activity within activity tag or beam (skipped!)");
                    message = getString(R.string.error_template);
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                } else if (tagActivity.equals(String.valueOf(52))) {
                    Log.d("NFC ReTag", "Play Media activity within activity tag or beam (skipped!)");
                    message = getString(R.string.activity_play_media) + " " + getString(R.string.not_supported);
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }  else {

                    try {
                        action = Integer.parseInt(tagActivity);
                        executeActivity(tagParameter, action);
                    } catch (NumberFormatException e) {
                        Log.e("NFC ReTag", "activity tag or beam: invalid activity " + tagActivity);
                        e.printStackTrace();
                    }
                }

                Log.v("NFC ReTag", "Counter: " + index);
                Log.v("NFC ReTag", "activity: " + tagActivity);
                Log.v("NFC ReTag", "parameter: " + tagParameter);

                i += 2;
                index++;
            }

            // The info_activitytag screen receives the whole payload, and it opens only when
            // "mute_pop_up" has been turned off.
            if (!this.prefs.getBoolean("mute_pop_up", true)) {

                Intent intent = new Intent(this.getBaseContext(), info_activitytag.class);
                intent.putExtra("BEAMED", payload);
                context.startActivity(intent);
            }

        }
    }

    // Replaces the [%...] placeholders; source 1 means a ReTag tag, anything else an activity tag or beam
    public final String replaceParameters(String parameter, Integer source) {

        // When replacement is off, or any replace throws, the parameter is returned in whatever
        // state it has reached. A null uid or nextCycle makes replace throw, so placeholders from
        // that point on stay literal.
        if (replacementActive) {

            try {
                String strUid;

                String thisDate = time.format("%Y-%m-%d");
                String thisTime = time.format("%H:%M");

                // Source 1 with a known rowId fills [%UID] from readRealUid, [%RID] from the tag's
                // uid and [%CYC] from nextCycle. Any other source uses the UID read from the tag
                // and the literal texts "NO RID" and "NO CYC".
                if (source.intValue() == 1 && rowId != null) {
                    if (realUid != null) {
                        parameter = parameter.replace("[%UID]", this.realUid);
                        strUid = this.realUid;
                    } else {
                        parameter = parameter.replace("[%UID]", readRealUid(rowId));
                        strUid = readRealUid(rowId);
                    }
                    parameter = parameter.replace("[%RID]", uid);
                    parameter = parameter.replace("[%CYC]", nextCycle);
                }
                else {
                    parameter = parameter.replace("[%UID]", uidFromNfcTag);
                    strUid = uidFromNfcTag;
                    parameter = parameter.replace("[%RID]", "NO RID");
                    parameter = parameter.replace("[%CYC]", "NO CYC");
                    Log.d("NFC ReTag", "Parameter replacement: UID " + uidFromNfcTag + " Activity Tag or BEAM, so NO RID, CYC etc.");
                }

                parameter = parameter.replace("[%AID]", androidId);
                parameter = parameter.replace("[%DAT]", thisDate);
                parameter = parameter.replace("[%TIM]", thisTime);
                // [%UID_M] is not touched by the earlier [%UID] replacement, because its text has
                // "_M" before the closing bracket.
                parameter = parameter.replace("[%UID_M]", reverseUid(strUid));

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return parameter;

    }

    /**
     * Dispatches one action by its numeric code. Codes with no case, such as 34, 56, 59, 60 and
     * the -1 from unmatched names, do nothing. Handlers that start threads, plugins or services
     * return at once, while a wait (11) blocks this thread until it ends.
     */
    public final void executeActivity(String activityParameter, int activityCode) {

        switch (activityCode) {

            case 1:
                runDialer(activityParameter);
                break;
            case 2:
                startPluginDirect(activityParameter);
                break;
            case 3:
                runBrowse(activityParameter);
                break;
            case 4:
                runNavigation(activityParameter);
                break;
            case 5:
                runWifi(activityParameter);
                break;
            case 6:
                setBluetooth(activityParameter);
                break;
            case 7:
                setRingerMode(activityParameter);
                break;
            case 8:
                startPluginWithFlag(activityParameter);
                break;
            case 9:
                launchApp(activityParameter);
                break;
            case 10:
                sendTaskerBroadcast(activityParameter);
                break;
            case 11:
                // The dialog stays up while waitSeconds blocks. The wait runs on the calling
                // thread, so later actions from the same scan start only after it ends.
                waitDialog= ProgressDialog.show(this.context,"Wait", "I'm waiting...");
                // the action's parameter is in seconds; waitSeconds takes milliseconds, as its other callers pass them
                String waitMillis = activityParameter;
                try {
                    // "5" becomes "5000". Text that is not a number is passed on unchanged, and
                    // waitSeconds then reports the error.
                    waitMillis = String.valueOf(Integer.parseInt(activityParameter) * 1000L);
                } catch (NumberFormatException e) {
                }
                if(waitSeconds(waitMillis).booleanValue()) {
                    Log.v("NFC ReTag","wait finished");
                } else {
                    Log.v("NFC ReTag","wait error");
                }
                waitDialog.dismiss();
                break;
            case 12:
                sendMediaKey(activityParameter);
                break;
            case 13:
                showToast(activityParameter);
                break;
            case 14:
                insertCalendarEvent(activityParameter);
                break;
            case 15:
                startPlugin(15, 1, activityParameter);
                break;
            case 16:
                // Code 16 has no parameter. It starts AutomodeMiscRunnable mode 4 on a new thread.
                AutomodeMiscRunnable homeRunnable = new AutomodeMiscRunnable(this, 4);
                Thread myHomeThread = new Thread(homeRunnable);
                myHomeThread.setName("myHomeThread");
                myHomeThread.start();
                break;
            case 17:
                setMediaVolume(activityParameter);
                break;
            case 18:
                setStreamVolume(activityParameter);
                break;
            case 19:
                speak(activityParameter);
                break;
            case 20:
                syncSetting(activityParameter);
                break;
            case 21:
                // A failed settings write throws out of the setter, and the write-settings screen
                // is opened instead. Cases 25 and 31 do the same.
                try {
                    setAutoRotate(activityParameter);
                } catch (Exception e) {
                    requestWriteSettings();
                }
                break;
            case 22:
                setMobileData(activityParameter);
                break;
            case 23:
                setAlarm(activityParameter);
                break;
            case 24:
                setAlarmTimer(activityParameter);
                break;
            case 25:
                try {
                    setScreenBrightness(activityParameter);
                } catch (Exception e) {
                    requestWriteSettings();
                }
                break;
            case 26:
                setCarMode(activityParameter);
                break;
            case 27:
                setHotspot(activityParameter);
                break;
            case 28:
                connectExistingSSID(activityParameter);
                break;

            case 29:
                setAlarmVolume(activityParameter);
                break;
            case 30:
                dialSpecialCode(activityParameter);
                break;
            case 31:
                try {
                    setScreenTimeout(activityParameter);
                } catch (Exception e) {
                    requestWriteSettings();
                }
                break;

            case 33:
                addExistingSSID(activityParameter);
                break;
            case 32:
                startPluginWithSecSetting(activityParameter);
                break;
            case 35:
                // Code 35 speaks the current time of day, formatted for the device locale, through
                // speak.
                String curDateStr = "";
                try {
                    Calendar cal = Calendar.getInstance();
                    curDateStr = DateUtils.formatDateTime(this.context, cal.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                speak(curDateStr);
                break;
            case 36:
                launchApp2(activityParameter);
                break;
            case 37:
                startBT(activityParameter);
                break;
            case 38:
                setRingtone(activityParameter, 38);
                break;
            case 39:
                setRingtone(activityParameter, 39);
                break;
            case 40:
                setRingtone(activityParameter, 40);
                break;
            case 41:
                startPlugin(41, 2, activityParameter);
                break;
            case 42:

                // Same permission warning as sendTaskerBroadcast. The broadcast below is still
                // sent when the permission is missing.
                Boolean taskerInstalled;
                PackageManager pm=context.getPackageManager();
                String permission="net.dinglisch.android.tasker.PERMISSION_RUN_TASKS";
                if(pm.checkPermission(permission,  this.getPackageName()) == PackageManager.PERMISSION_GRANTED)
                {
                    taskerInstalled = true;
                }
                else
                {
                    Log.v("NFC ReTag","Tasker Permission ERROR");
                    taskerInstalled = false;
                }

                if(!taskerInstalled) {
                    Toast.makeText(context, "TASKER PERMISSION ERROR",Toast.LENGTH_LONG).show();
                }


                String task = activityParameter;
                String param = "";
                int sepLeng;
                // Layout is a two-digit task-name length, then the task name, then a user value.
                // "05Hellomyvar" gives task "Hello" and value "myvar". On a parse error, the task
                // stays the whole parameter and the value stays "".
                try {
                    String subStr = activityParameter.substring(0, 2);
                    Log.v("NFC ReTag", "task_len: " + subStr);
                    int taskLen = Integer.parseInt(subStr);
                    sepLeng = taskLen + 2;
                    task = activityParameter.substring(2, sepLeng);
                    param = activityParameter.substring(sepLeng);

                    Log.v("NFC ReTag", "Received: Tasker advanced: task len: "+ taskLen +" Task: "+ task + " your var: " + param);

                } catch (NumberFormatException | IndexOutOfBoundsException e) {
                    Log.e("NFC ReTag", "Tasker advanced: Parsing Error");
                    e.printStackTrace();
                }

                // These use source 1 whichever path started the scan. On a raw tag, rowId is null,
                // so the tag's own UID and "NO RID"/"NO CYC" are used.
                String tUid = replaceParameters("[%UID]" , 1);
                String tRid = replaceParameters("[%RID]" , 1);
                String tCyc = replaceParameters("[%CYC]" , 1);
                String tYvr = replaceParameters(param , 1);

                TaskerIntent myTaskerIntent = new TaskerIntent(task);
                myTaskerIntent.addVariable("%uid", tUid);
                myTaskerIntent.addVariable("%rid", tRid);
                myTaskerIntent.addVariable("%cyc", tCyc);
                myTaskerIntent.addVariable("%yvr", tYvr);
                context.sendBroadcast(myTaskerIntent);

                break;
            case 43:

                task = activityParameter;
                param = "ERROR";
                try {
                    String subStr = activityParameter.substring(0, 2);
                    String subStrTest = activityParameter.substring(0, 2);
                    Log.v("NFC ReTag", "task_len: " + subStr);
                    // The prefix "-9" selects the fixed SIMPLE_RETAG_BROADCAST action and makes
                    // the rest the value, so "-9abc" gives value "abc". Otherwise the prefix is a
                    // two-digit length, as in case 42, and a parse error leaves the value as
                    // "ERROR".
                    if (subStrTest.equals("-9")) {
                        task = "com.norvato.NFC_ReTAG.SIMPLE_RETAG_BROADCAST";
                        param = activityParameter.substring(2);
                    } else {
                        sepLeng = Integer.parseInt(subStrTest);
                        sepLeng = sepLeng + 2;
                        task = activityParameter.substring(2, sepLeng);
                        param = activityParameter.substring(sepLeng);
                    }

                    Log.v("NFC ReTag", "ReTag Broadcast: len: "+ subStr +" Task: "+ task + " your var: " + param);

                } catch (NumberFormatException | IndexOutOfBoundsException e) {
                    Log.e("NFC ReTag", "Tasker advanced: Parsing Error");
                    e.printStackTrace();
                }

                String myUID = replaceParameters("[%UID]" , 1);
                String myID = replaceParameters("[%RID]" , 1);
                String myCycle = replaceParameters("[%CYC]" , 1);
                String myVar = replaceParameters(param , 1);


                String keyID = "RETAG_ID";
                String keyUID = "RETAG_UID";
                String keyCYC = "RETAG_CYC";
                String keyMyVar = "RETAG_MYVAR";

                // With "retag_broadcast_var_lowercase" on, the four extra keys are sent in lower
                // case. The "rtc" key is always lower case.
                try {
                    prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    if (prefs.getBoolean("retag_broadcast_var_lowercase", false)) {
                        keyID = keyID.toLowerCase(Locale.US);
                        keyUID = keyUID.toLowerCase(Locale.US);
                        keyCYC = keyCYC.toLowerCase(Locale.US);
                        keyMyVar = keyMyVar.toLowerCase(Locale.US);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The broadcast action is the task string taken from the parameter, and the same
                // user value goes out under both keyMyVar and "rtc".
                Intent retagIntent = new Intent(task);
                retagIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                retagIntent.putExtra(keyID, myID);
                retagIntent.putExtra(keyUID, myUID);
                retagIntent.putExtra(keyCYC, myCycle);
                retagIntent.putExtra(keyMyVar, myVar);
                retagIntent.putExtra("rtc", myVar);
                try {
                    sendBroadcast(retagIntent);
                    String myMsg = "broadcast out: UID ("+ keyUID +"): " + myUID + " ReTag ID ("+ keyID +"): " + myID + " Cycle ("+ keyCYC +"):" + myCycle + " MyVar:("+ keyMyVar +") " + myVar + " Custom: (rtc) " + myVar + " intent: " + retagIntent.toString();
                    Log.d("NFC ReTag", myMsg);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("NFC ReTag", e.toString());

                }

                break;
            case 44:
                // Code 44 loads the template stored under the row id in the parameter and runs it
                // through handleNdef, which also finishes this activity.
                String tActivities = "";
                try {
                    tActivities = loadTagActivities(activityParameter);
                    handleNdef(tActivities);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 45:
                startPlugin(45, 2, activityParameter);
                break;
            case 46:
                startPlugin(46, 2, activityParameter);
                break;
            case 47:
                startPlugin(47, 2, activityParameter);
                break;
            case 48:
                AutomodeRunnable tUriRunnable = new AutomodeRunnable(this, activityParameter, 8);
                Thread myURIThread = new Thread(tUriRunnable);
                myURIThread.setName("myURIThread");
                myURIThread.start();
                break;
            case 49:
                startPlugin(49, 2, activityParameter);
                break;
            case 50:
                try {
                    String rowIdText = "";
                    // The first three characters are the new cycle and the rest is the statistics
                    // row id. "003123" sets next_cycle 3 on row 123.
                    String tNextCycle = activityParameter.substring(0, 3);
                    if ("-99".equals(tNextCycle)) {
                        ContentValues resetValues = new ContentValues();
                        resetValues.put("next_cycle", 1);
                        // "-99" resets next_cycle to 1 on every row of tag_stats_table, not just
                        // one row.
                        tagDb.database.update("tag_stats_table", resetValues, null, null);
                    } else {
                        rowIdText = activityParameter.substring(3);
                        long stat_rowId = Long.parseLong(rowIdText);
                        int tmpCycle = Integer.parseInt(tNextCycle);

                        ContentValues cycleValues = new ContentValues();
                        cycleValues.put("next_cycle", tmpCycle);
                        tagDb.database.update("tag_stats_table", cycleValues, "s_rowid_t=" + stat_rowId, null);
                    }
                } catch (NumberFormatException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                break;
            case 51:
                AutomodeRunnable timerRunnable = new AutomodeRunnable(this, activityParameter, 5);
                Thread myKKTimerThread = new Thread(timerRunnable);
                myKKTimerThread.setName("myKKTimerThread");
                myKKTimerThread.start();
                break;
            case 52:
                AutomodeRunnable tUriRunnable2 = new AutomodeRunnable(this, activityParameter, 3);
                Thread myOpenMediaThread = new Thread(tUriRunnable2);
                myOpenMediaThread.setName("runOpenMedia");
                myOpenMediaThread.start();
                break;

            case 53:

                // Each of the first four characters sets one pulse in the pattern: "2" gives 200
                // ms, "1" gives 50 ms, and anything else gives 0. "2100" gives
                // {0,200,400,50,400,0,400,0}. A parameter shorter than four characters is logged
                // and skipped.
                Vibrator vibrator = (Vibrator)context.getSystemService(VIBRATOR_SERVICE);
                long pattern[] = {0, 200, 400, 200, 400, 200, 400, 200};
                String subStr;

                if (activityParameter == null || activityParameter.length() < 4) {
                    Log.e("NFC ReTag", "vibration: wrong parameter");
                    break;
                }
                subStr = activityParameter.substring(0,1);
                if (subStr.equals("2")) {
                    pattern[1] = 200;
                } else if (subStr.equals("1")) {
                    pattern[1] = 50;
                } else {
                    pattern[1] = 0;
                }
                subStr = activityParameter.substring(1,2);
                if (subStr.equals("2")) {
                    pattern[3] = 200;
                } else if (subStr.equals("1")) {
                    pattern[3] = 50;
                } else {
                    pattern[3] = 0;
                }
                subStr = activityParameter.substring(2,3);
                if (subStr.equals("2")) {
                    pattern[5] = 200;
                } else if (subStr.equals("1")) {
                    pattern[5] = 50;
                } else {
                    pattern[5] = 0;
                }
                subStr = activityParameter.substring(3,4);
                if (subStr.equals("2")) {
                    pattern[7] = 200;
                } else if (subStr.equals("1")) {
                    pattern[7] = 50;
                } else {
                    pattern[7] = 0;
                }

                if (vibrator.hasVibrator()) {
                    final Handler mainHandler = new Handler(Looper.getMainLooper());
                    // successive vibrations are spaced 2.5 seconds apart
                    mainHandler.postDelayed(new KA(11, vibrator, pattern), vibeDelay*2500);
                } else {
                    Toast errToast = Toast.makeText(context, "ReTag " + getString(R.string.vibration) + ": " + getString(R.string.vibration_not_supported), Toast.LENGTH_LONG);
                    errToast.setGravity(Gravity.CENTER, 0, 0);
                    errToast.show();
                    Log.e("NFC ReTag", getString(R.string.vibration_not_supported));
                }
                // The counter goes up even when the device has no vibrator. With 2500 ms per step,
                // the third vibration in a scan starts after 5000 ms.
                vibeDelay++;
                break;
            case 54:
                // Codes 54 and 55 hand the parameter to AutomodeRunnable modes 1 and 2, each on
                // its own thread.
                AutomodeRunnable httpGetRunnable = new AutomodeRunnable(this, activityParameter, 1);
                Thread myGetThread = new Thread(httpGetRunnable);
                myGetThread.setName("runHttpGet_M");
                myGetThread.start();
                break;
            case 55:
                AutomodeRunnable httpPostRunnable = new AutomodeRunnable(this, activityParameter, 2);
                Thread myPostThread = new Thread(httpPostRunnable);
                myPostThread.setName("runHttpPost_M");
                myPostThread.start();
                break;

            case 57:
                // Code 57 speaks the current date with weekday and year, formatted for the device
                // locale.
                curDateStr = "";
                try {
                    Calendar cal = Calendar.getInstance();
                    curDateStr = DateUtils.formatDateTime(this.context, cal.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                speak(curDateStr);
                break;

            case 58:
                try {
                    // -5 marks a failed parse. Only values from -1.0 to 1.0 are written to
                    // screen_auto_brightness_adj, anything else posts AutomodeMiscRunnable mode 3,
                    // and at KITKAT_WATCH or below nothing happens.
                    float autob = -5;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                        try {
                            autob = Float.valueOf(activityParameter);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();

                        }

                        if (autob >= -1.0f && autob <= 1.0f) {
                            Settings.System.putFloat(this.context.getContentResolver(), "screen_auto_brightness_adj", autob);
                        } else {

                            Handler mHandler = new Handler(Looper.getMainLooper());
                            mHandler.post(new AutomodeMiscRunnable(this, 3));
                        }
                    }
                } catch (Exception e) {
                    requestWriteSettings();
                }

                break;
            case 61:
                startPlugin(61, 2, activityParameter);
                break;



            default:
                break;
        }
    }

    /**
     * Opens the calendar insert screen with the parameter as the event title. If no screen can
     * handle it, an error toast appears.
     */
    public final void insertCalendarEvent(String parameter) {
        Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI).putExtra(CalendarContract.Events.TITLE, parameter);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.d("Calendar  error", e.getMessage(), e);
            e.printStackTrace();
            Toast.makeText(context,getString(R.string.calendar_new) + ": ERROR", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hands the number to AutomodeRunnable mode 9 on its own thread.
     */
    public final void runDialer(String tel) {
        AutomodeRunnable runnable = new AutomodeRunnable(this, tel, 9);
        Thread thread = new Thread(runnable);
        thread.setName("myDialThread");
        thread.start();
    }

    /**
     * On every configuration change, portrait orientation is requested on all versions except
     * exactly O. Any exception from the request is ignored.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets master sync off (0) or on (1), or toggles it (2), from a code or a localized name. The
     * 4 sentinel, from unmatched text or a literal "4", shows an error toast; other integers are
     * ignored without a message.
     */
    private void syncSetting(String text) {
        int value = 4;

        try {
            value = Integer.parseInt(text.toString());
        } catch (NumberFormatException e) {
            System.out.println("Could not parse " + e);
        }

        if (value == 4) {
            if (text.equals(context.getString(R.string.brightness_automatic))) {
                value = 0;
            } else if (text.equals(context.getString(R.string.brightness_auto))) {
                value = 1;
            } else if (text.equals(context.getString(R.string.brightness_auto_switch))) {
                value = 2;
            }
        }
        switch (value) {
            case 0:
                ContentResolver.setMasterSyncAutomatically(false);
                break;
            case 1:
                ContentResolver.setMasterSyncAutomatically(true);
                break;
            case 2:
                if (!ContentResolver.getMasterSyncAutomatically()) {
                    ContentResolver.setMasterSyncAutomatically(true);
                } else {
                    ContentResolver.setMasterSyncAutomatically(false);
                }
                break;
            case 4:
                Toast toast = Toast.makeText(context,context.getString(R.string.activity_sync) + ": " + context.getString(R.string.error), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();
                break;
            default:
                break;
        }

    }

    /**
     * Closes the database opened in onCreate. The result is set to RESULT_OK here as well as at
     * the finish() calls.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        tagDb.closeDatabase();

        setResult(Activity.RESULT_OK);
    }

    /**
     * Reloads the preferences from context, then hands the parameter to AutomodeRunnable mode 10
     * on its own thread.
     */
    private void setAlarm(String text) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

        AutomodeRunnable runnable = new AutomodeRunnable(this, text, 10);
        Thread thread = new Thread(runnable);
        thread.setName("myAlarmThread");
        thread.start();
    }

    /**
     * Activity 8 is the only plugin start that sets pluginLaunched before delegating, with modus
     * 2.
     */
    public final void startPluginWithFlag(String parameter) {
        pluginLaunched = true;
        startPlugin(8, 2, parameter);
    }

    /**
     * The parameter is a package name and an activity name separated by "/#/", such as
     * "pkg/#/Activity". With no separator, the caught exception leaves the activity name "", and
     * the launcher still runs with the original parameter.
     */
    private void launchApp2(String parameter) {
        ActivityLauncher runnable;
        String pName = "";
        String aName = "";

        String[] finalActivites = parameter.split("/#/", -1);
        try {
            pName = finalActivites[0];
            aName = finalActivites[1];
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("NFC ReTag", "wrong activity Launch parameter!");
        }
        Log.e("NFC ReTag", pName + " ..." + aName + " orig: " + parameter);
        runnable = new ActivityLauncher(this, pName, aName, parameter);

        Thread th = new Thread(runnable);
        th.setName("runLaunchAppActivity_thread");
        th.start();

    }

    /**
     * Turns car mode off (0), turns it on (1), or toggles it against the current UI mode type (2),
     * from a code or a localized name. The 4 sentinel shows an error toast.
     */
    private void setCarMode(String parameter) {
        UiModeManager uiModeManager = (UiModeManager)context.getSystemService(Context.UI_MODE_SERVICE);

        int action = 4;

        try {
            action = Integer.parseInt(parameter.toString());
        } catch (NumberFormatException e) {
            System.out.println("Could not parse " + e);
        }

        if (action == 4) {
            if (!parameter.equals("0") && !parameter.equals("1") && !parameter.equals("2")) {
                if (parameter.equals(context.getString(R.string.brightness_automatic))) {
                    action = 0;
                } else if (parameter.equals(context.getString(R.string.brightness_auto))) {
                    action = 1;
                } else if (parameter.equals(context.getString(R.string.brightness_auto_switch))) {
                    action = 2;
                }
            } else {
                action = Integer.parseInt(parameter);
            }
        }

        if (action == 0) {
            uiModeManager.disableCarMode(UiModeManager.DISABLE_CAR_MODE_GO_HOME);
        } else if (action == 1) {
            uiModeManager.enableCarMode(UiModeManager.ENABLE_CAR_MODE_GO_CAR_HOME);
        } else if (action == 2) {
            if (uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_CAR) {
                uiModeManager.enableCarMode(UiModeManager.ENABLE_CAR_MODE_GO_CAR_HOME);
            } else {
                uiModeManager.disableCarMode(UiModeManager.DISABLE_CAR_MODE_GO_HOME);
            }
        }
        else if (action == 4) {
            Toast toast = Toast.makeText(context,context.getString(R.string.activity_car_mode) + ": " + context.getString(R.string.error), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();

        }
    }

    /**
     * Sets STREAM_ALARM from a percentage from 0 to 100, rounding down, so a maximum of 7 and "50"
     * give 3. Text that cannot be parsed stays -1 and shows the error toast.
     */
    private void setAlarmVolume(String text) {

        int action = -1;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int oldVol = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

        try {
            action = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (action >= 0 && action <= 100) {
            int toVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) * action / 100;
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, toVol, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            Toast.makeText(context,getString(R.string.old_alarm_level) + " " + oldVol + " " + getString(R.string.new_level) + " " + toVol, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context,context.getString(R.string.alarm_volume) + ": " + context.getString(R.string.error), Toast.LENGTH_LONG).show();
        }
    }

    private void dialSpecialCode(String text) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Toast toast = Toast.makeText(context, context.getString(R.string.activity_dial_secret_code) + ": " + context.getString(R.string.android_no_hotspot), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            try {
                String secretCode = "android_secret_code://"
                        + text;
                Intent secretCodeIntent = new Intent("android.provider.Telephony.SECRET_CODE",
                        Uri.parse(secretCode));
                context.sendBroadcast(secretCodeIntent);
            } catch (Exception se) {
                se.printStackTrace();
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                for (Method m : tm.getClass().getDeclaredMethods()) {
                    if (m.getName().equals("sendDialerSpecialCode")) {
                        try {
                            m.invoke(tm, text);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }
    }

    /**
     * The code picks a discoverable duration in seconds: 0 gives 120, 1 gives 300, 2 gives 3600, 3
     * gives 0, and anything else gives 120. The text must be an integer, because this parseInt has
     * no catch.
     */
    private void startBT(String text) {

        int duration = Integer.parseInt(text);
        switch (duration) {
            case 0:
                duration = 120;
                break;
            case 1:
                duration = 300;
                break;
            case 2:
                duration = 3600;
                break;
            case 3:
                duration = 0;
                break;
            default:
                //intent with default timeout
                duration = 120;
        }
        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, duration);
        // From S on, the discoverable request needs BLUETOOTH_ADVERTISE. Without it, only a toast
        // and a log entry appear.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && checkPermission(Manifest.permission.BLUETOOTH_ADVERTISE, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            Toast toast = Toast.makeText(context, "Bluetooth: " + context.getString(R.string.error_permission_denied), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
            Log.e("NFC ReTag", text + " : " + context.getString(R.string.error_permission_denied));
            return;
        }
        context.startActivity(discoverableIntent);
    }

    /**
     * Sets STREAM_MUSIC from a percentage from 0 to 100, rounding down, so a maximum of 15 and
     * "40" give 6. A toast shows the old and new levels.
     */
    private void setStreamVolume(String text) {

        int action = -1;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int oldVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        try {
            action = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            e.printStackTrace();

        }

        if (action >= 0 && action <= 100) {
            int toVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * action / 100;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, toVol, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            Toast.makeText(context,getString(R.string.old_stream_level) + " " + oldVol + " " + getString(R.string.new_level) + " " + toVol, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context,context.getString(R.string.stream_volume) + ": " + context.getString(R.string.error), Toast.LENGTH_LONG).show();
        }
    }

    private void addExistingSSID(String text) {
        // Without fine location permission, the method stops here with a toast, before parsing.
        if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            Toast toast = Toast.makeText(context, "WiFi Location: " + context.getString(R.string.error_permission_denied), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
            Log.e("NFC ReTag", text + " : " + context.getString(R.string.error_permission_denied));
            return;
        }

        int lenInt;
        String lenStr;

        // parameter layout: two-digit SSID length, SSID, one security char, password
        String mCode = text;
        String stringSSID;
        String stringSEC;
        String stringPW;
        try {
            // "07HomeNet2secret" gives length 7, SSID "HomeNet", security "2" and password
            // "secret". A short or non-numeric prefix is logged and nothing is started.
            lenStr = mCode.substring(0, 2);
            Log.e("NFC ReTag", "ssid_len: " + lenStr);
            lenInt = Integer.parseInt(lenStr);

            stringSSID = mCode.substring(2, 2 + lenInt);
            stringSEC = mCode.substring(2 + lenInt, 3 + lenInt);
            stringPW = mCode.substring(3 + lenInt);
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            Log.e("NFC ReTag", "add ssid: Parsing Error");
            e.printStackTrace();
            return;
        }

        Log.e("NFC ReTag", "Received: add ssid: ssid_len: " + lenStr + " ssid: " + stringSSID + " sec: " + stringSEC + " pw: ***");
        // These three fields pass the parsed values to AutomodeMiscRunnable mode 2, which is
        // constructed with this instance right after.
        newSsid = stringSSID;
        newPassword = stringPW;
        newSecurity = stringSEC;

        AutomodeMiscRunnable send = new AutomodeMiscRunnable(this, 2);
        Thread th = new Thread(send);
        th.setName("runAddNewSSID");
        th.start();
    }

    /**
     * Code 2 goes to the plugin with modus 1. Every other startPlugin call in this class passes
     * either 1 (code 15) or 2.
     */
    public final void startPluginDirect(String parameter) {
        startPlugin(2, 1, parameter);
    }

    /**
     * Starts ConnectPlugin in a new task with the activity code, parameter and modus as extras,
     * and marks a plugin as pending. A failed start is only logged, and pluginPending stays true.
     */
    public final void startPlugin(int activity, int modus, String parameter) {
        pluginPending = true;
        Intent intent = new Intent(getBaseContext(), ConnectPlugin.class);
        intent.putExtra("ACTIVITY", activity);
        intent.putExtra("PARAMETER", parameter);
        intent.putExtra("MODUS", modus);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing "plugin_hasSecSetting" only shows a warning toast. The plugin is started with
     * activity 32 either way.
     */
    private void startPluginWithSecSetting(String parameter) {

        if (!prefs.getBoolean("plugin_hasSecSetting", false)) {
            Toast.makeText(context,getString(R.string.plugin_not_set), Toast.LENGTH_LONG).show();
        }

        startPlugin(32, 2, parameter);
    }

    /**
     * Stores the SSID and turns Wi-Fi on, then starts AutomodeRunnable mode 0 on its own thread to
     * do the connecting.
     */
    private void connectExistingSSID(String text) {

        currentSsid = text;

        WifiManager wifi = (WifiManager) this.context.getSystemService(WIFI_SERVICE);
        wifi.setWifiEnabled(true);


        AutomodeRunnable runnable = new AutomodeRunnable(this, text, 0);

        Thread thread = new Thread(runnable);
        thread.setName("run_connect_ssid_thread");
        thread.start();
    }

    /**
     * Hands the parameter to AutomodeRunnable mode 11 on its own thread.
     */
    private void setAlarmTimer(String text) {
        AutomodeRunnable runnable = new AutomodeRunnable(this, text, 11);
        Thread thread = new Thread(runnable);
        thread.setName("myAlarmTimerThread");
        thread.start();
    }

    /**
     * Hands the URL to AutomodeRunnable mode 7 on its own thread and returns at once.
     */
    public final void runBrowse(String url) {
        AutomodeRunnable runnable = new AutomodeRunnable(this, url, 7);

        Thread thread = new Thread(runnable);
        thread.setName("myBrowseThread");
        thread.start();
    }

    /**
     * From S on, BLUETOOTH_CONNECT must be granted, or only a toast and a log entry appear.
     */
    public final void setBluetooth(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && checkPermission(Manifest.permission.BLUETOOTH_CONNECT, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            Toast toast = Toast.makeText(context, context.getString(R.string.bluetooth) + ": " + context.getString(R.string.error_permission_denied), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
            Log.e("NFC ReTag", text + " : " + context.getString(R.string.error_permission_denied));
            return;
        }

        int action = -1;
        try {
            action = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Only text that cannot be parsed reaches the name matching. The brightness_auto_switch or
        // brightness_auto_light names toggle, and brightness_auto or brightness_auto_lumi turn
        // Bluetooth on. Unmatched text gives -1, which shows the error toast.
        if (action <= -1) {
            if (text.equals(context.getString(R.string.brightness_automatic))) {
                action = 0;
            } else if (text.equals(context.getString(R.string.brightness_auto))) {
                action = 1;
            } else if (text.equals(context.getString(R.string.brightness_auto_switch)) || text.equals(context.getString(R.string.brightness_auto_light))) {
                action = 2;
            } else if (text.equals(context.getString(R.string.brightness_auto_lumi))) {
                action = 1;
            } else {
                action = -1;
            }
        }
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // 0 disables Bluetooth, 1 and 3 enable it, and 2 and 4 toggle it based on isEnabled. Any
        // other integer does nothing.
        switch (action) {
            case -1:
                Toast toast = Toast.makeText(context,context.getString(R.string.bluetooth) + ": " + context.getString(R.string.error), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();
                break;
            case 0:
                bluetooth.disable();
                break;
            case 1:
                bluetooth.enable();
                break;
            case 2:
            case 4:
                if (!bluetooth.isEnabled()) {
                    bluetooth.enable();
                } else {
                    bluetooth.disable();
                }
                break;
            case 3:
                bluetooth.enable();
                break;
            default:
                break;
        }
    }
}
