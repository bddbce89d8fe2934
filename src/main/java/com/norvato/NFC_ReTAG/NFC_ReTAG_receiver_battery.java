/*
 * Broadcast receiver that turns battery-low and battery-okay broadcasts into a launch of the
 * trigger handler activity, carrying a fixed UID string and a state of 0 or 1. When the package
 * name ends in _FREE, it first blocks for about 150 ms.
 */
package com.norvato.NFC_ReTAG;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NFC_ReTAG_receiver_battery extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Waits about 150 ms on the receiver's own monitor; the loop waits again for the remaining
        // time if wait returns early or is interrupted.
        if(context.getPackageName().equals("com.norvato.NFC_ReTAG_FREE")) {
            final long startTime = System.currentTimeMillis();
            final long endTime = startTime + 150;
            while (System.currentTimeMillis() < endTime) {
                synchronized (this) {
                    try {
                        this.wait(endTime - System.currentTimeMillis());
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Low sends state 0 with UID BATTERY_LOW, okay sends 1 with BATTERY_OKAY, and any other
        // action sends nothing.
        if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) {
            Boolean debug = NFC_ReTAG.debugEnabled;
            Log.e("NFC ReTag", "Battery low");
            sendBatteryTrigger(0, context, "BATTERY_LOW");

        } else if (Intent.ACTION_BATTERY_OKAY.equals(intent.getAction())) {
            Boolean debug = NFC_ReTAG.debugEnabled;
            Log.e("NFC ReTag", "Battery ok");
            sendBatteryTrigger(1, context, "BATTERY_OKAY");
        }
    }

    /**
     * Starts NFC_ReTAG_trigger_handler with trigger type 4 and mode 2; NEW_TASK is needed because
     * the context passed in is not an activity.
     */
    public static void sendBatteryTrigger(int arg, Context context, String tagId) {
        Intent mIntent;
        mIntent = new Intent(context, NFC_ReTAG_trigger_handler.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra("RETAG_TRIGGER_TYPE", 4);
        mIntent.putExtra("RETAG_TRIGGER_MODE", 2);
        mIntent.putExtra("RETAG_UID", tagId);
        mIntent.putExtra("RETAG_TRIGGER_ISCONNECTED", arg);
        context.startActivity(mIntent);
    }
}
