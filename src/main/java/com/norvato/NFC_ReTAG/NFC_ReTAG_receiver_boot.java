/*
 * Broadcast receiver that launches the trigger handler activity once boot completes, after a wait
 * of about 150 ms when the package name ends in _FREE.
 */
package com.norvato.NFC_ReTAG;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NFC_ReTAG_receiver_boot extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if(context.getPackageName().equals("com.norvato.NFC_ReTAG_FREE")) {
            final long startTime = System.currentTimeMillis();
            final long endTime = startTime + 150;
            // Loops on wait until the deadline, so an early wakeup or an interrupt does not cut
            // the delay short.
            while (System.currentTimeMillis() < endTime) {
                synchronized (this) {
                    try {
                        this.wait(endTime - System.currentTimeMillis());
                    } catch (Exception e) {
                    }
                }
            }
        }
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Boolean debug = NFC_ReTAG.debugEnabled;
            Log.e("NFC ReTag", "Boot completed");
            // Trigger type 9, mode 2, the fixed UID BOOT_COMPLETED and state 0; NEW_TASK lets a
            // receiver context start an activity.
            Intent mIntent = new Intent(context, NFC_ReTAG_trigger_handler.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.putExtra("RETAG_TRIGGER_TYPE", 9);
            mIntent.putExtra("RETAG_TRIGGER_MODE", 2);
            mIntent.putExtra("RETAG_UID", "BOOT_COMPLETED");
            mIntent.putExtra("RETAG_TRIGGER_ISCONNECTED", 0);
            context.startActivity(mIntent);

        }
    }
}
