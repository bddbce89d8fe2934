/*
 * Broadcast receiver that maps power connected and disconnected broadcasts to a launch of the
 * trigger handler activity, after a wait of about 150 ms when the package name ends in _FREE.
 */
package com.norvato.NFC_ReTAG;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NFC_ReTAG_receiver_power extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Blocks on the receiver's monitor until the 150 ms deadline, and waits again for the
        // remaining time after any early return.
        if(context.getPackageName().equals("com.norvato.NFC_ReTAG_FREE")) {
            final long startTime = System.currentTimeMillis();
            final long endTime = startTime + 150;
            while(System.currentTimeMillis() < endTime) {
                synchronized(this) {
                    try {
                        this.wait(endTime - System.currentTimeMillis());
                    } catch (Exception e) {
                    }
                }
            }
        }
        Boolean debug = NFC_ReTAG.debugEnabled;
        // Every received intent is logged before its action is checked.
        Log.e("NFC ReTag", "Power intent:" + intent);
        // Unplugged sends state 0 with UID POWER_UNPLUGGED, plugged sends 1 with POWER_PLUGGED,
        // and any other action sends nothing.
        if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
            Log.e("NFC ReTag", "Power unplugged ");
            sendPowerTrigger(0, context, "POWER_UNPLUGGED");
        } else if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
            Log.e("NFC ReTag", "Power plugged ");
            sendPowerTrigger(1, context, "POWER_PLUGGED");

        }
    }

    /**
     * Same extras as the battery trigger but with trigger type 8; NEW_TASK allows the start from a
     * receiver context.
     */
    public static void sendPowerTrigger(int arg, Context context, String tagId) {
        Intent mIntent;
        mIntent = new Intent(context, NFC_ReTAG_trigger_handler.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra("RETAG_TRIGGER_TYPE", 8);
        mIntent.putExtra("RETAG_TRIGGER_MODE", 2);
        mIntent.putExtra("RETAG_UID", tagId);
        mIntent.putExtra("RETAG_TRIGGER_ISCONNECTED", arg);
        context.startActivity(mIntent);
    }
}
