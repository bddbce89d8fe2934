/*
 * Broadcast receiver that forwards Bluetooth ACL connect and disconnect broadcasts to the trigger
 * handler activity as trigger type 6. The remote device's address goes in as the UID and its name
 * in the SSID extra. When the package name ends in _FREE it first blocks about 150 ms, and from
 * API 31 on it needs BLUETOOTH_CONNECT before it reads the device.
 */
package com.norvato.NFC_ReTAG;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import permissions.PermissionHelper;

public class NFC_ReTAG_receiver_bt extends BroadcastReceiver {

    public final String logTag = "NFC_ReTAG_Receiver_BT";

    @Override
    public final void onReceive(Context context, Intent intent) {
        BluetoothDevice bluetoothDevice;
        // For any action other than ACL connect or disconnect, the state stays -10 and the logged
        // text stays ERROR, and -10 is still sent as the state.
        int btstate = -10;
        String btConnected = "BT_CONNECTED";
        String btDisconnected = "BT_DISCONNECTED";
        String deviceName = "";
        if(context.getPackageName().equals("com.norvato.NFC_ReTAG_FREE")) {
            final long startTime = System.currentTimeMillis();
            final long endTime = startTime + 150;
            while (System.currentTimeMillis() < endTime) {
                // Waits on the receiver's own monitor, and waits again for the remaining time
                // whenever wait returns early.
                synchronized (this) {
                    try {
                        this.wait(endTime - System.currentTimeMillis());
                    } catch (Exception e) {
                    }
                }
            }
        }
        String action = intent.getAction();
        String msg = "ERROR";
        if (action.equals("android.bluetooth.device.action.ACL_CONNECTED")) {
            msg = btConnected;
            btstate = 1;
        } else if (action.equals("android.bluetooth.device.action.ACL_DISCONNECTED")) {
            msg = btDisconnected;
            btstate = 0;
        }
        // Without a device extra, nothing is logged or sent.
        bluetoothDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        String deviceAddress = "";
        if (bluetoothDevice != null) {
            // From API 31 on, without BLUETOOTH_CONNECT the receiver returns without reading the
            // device or sending a trigger; that permission does not exist before.
            if (Build.VERSION.SDK_INT >= 31 && PermissionHelper.checkSelfPermission( context, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            deviceAddress = bluetoothDevice.getAddress();
            // getName can return null, and the value is passed on as it is in the SSID extra.
            deviceName = bluetoothDevice.getName();
        }
        if (bluetoothDevice != null) {
            Log.e(logTag, "BT State: " + msg);
            Log.i(logTag, "UID: " + deviceAddress);
            Log.i(logTag, "Bt device: " + deviceName);
            Intent mIntent = new Intent(context, NFC_ReTAG_trigger_handler.class);
            // Unlike the other receivers, RESET_TASK_IF_NEEDED is added alongside NEW_TASK here.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            mIntent.putExtra("RETAG_TRIGGER_TYPE", 6);
            mIntent.putExtra("RETAG_TRIGGER_MODE", 2);
            mIntent.putExtra("RETAG_UID", deviceAddress);
            mIntent.putExtra("RETAG_TRIGGER_ISCONNECTED", btstate);
            mIntent.putExtra("RETAG_TRIGGER_SSID", deviceName);
            context.startActivity(mIntent);
        }
    }
}
