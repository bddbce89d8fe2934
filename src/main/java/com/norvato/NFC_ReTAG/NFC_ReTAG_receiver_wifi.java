/*
 * Turns Wi-Fi broadcasts into trigger-handler launches, using the broadcast's "bssid" extra as the
 * UID plus a network name and a connected flag. Under the free package name it waits 150 ms before
 * doing anything. When the broadcast has a NetworkInfo extra, only Wi-Fi events in CONNECTED or
 * DISCONNECTED state launch a trigger. Without that extra, the current WifiManager connection info
 * is used and the event is always reported as connected. Every path returns early when the "bssid"
 * extra is absent.
 */
package com.norvato.NFC_ReTAG;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Log;

public class NFC_ReTAG_receiver_wifi extends BroadcastReceiver {

	public final String logTag = "NFC_ReTAG_Receiver_Wifi";



	/**
	 * isConnected is 1 for connected and 0 for disconnected. The SSID and UID are passed exactly
	 * as received, with no null check here.
	 */
	public static void launchTrigger(Context context,String uid,String network,int isConnected)
	{
		Intent i=new Intent(context, NFC_ReTAG_trigger_handler.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("RETAG_TRIGGER_TYPE", 3);
		i.putExtra("RETAG_TRIGGER_MODE", 2);
		i.putExtra("RETAG_UID",uid);
		i.putExtra("RETAG_TRIGGER_ISCONNECTED", isConnected);
		i.putExtra("RETAG_TRIGGER_SSID", network);
		context.startActivity(i);
	}


	  @Override
	  public final void onReceive(Context context, Intent intent) {

			if(context.getPackageName().equals("com.norvato.NFC_ReTAG_FREE")){
				// short delay of 150 ms in the free version
				long future = System.currentTimeMillis() + 150;
				// wait() can return before the timeout, so the loop recomputes the remaining time
				// until 150 ms have passed. The synchronized block is required because wait() must
				// hold this object's monitor.
				while (System.currentTimeMillis() < future) {
					synchronized (this) {
						try {
							long remaining = future - System.currentTimeMillis();
							if (remaining > 0) {
								wait(remaining);
							}
						} catch (Exception e) {
						}
					}
				}
			}

			PreferenceManager.getDefaultSharedPreferences(context);

		  NetworkInfo netInfo =  intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

		  if(netInfo==null) {	// no network info in the broadcast: fall back to WifiInfo


			  WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

			  WifiInfo wifiInfo = wifiManager.getConnectionInfo();


			  if(wifiInfo == null) {
				  return;
			  }
			  
			  // The UID comes from the intent's "bssid" extra, not from wifiInfo; only the SSID is
			  // read from the connection info.
			  String UID = intent.getStringExtra("bssid");
			  String SSID = wifiInfo.getSSID();
			  if(UID==null) return;
			  
			  Log.i(logTag,"State: " +  wifiInfo.getSupplicantState().toString() + " Type: WIFI");
			  Log.i(logTag, "UID: "+UID);
			  Log.i(logTag, "SSID: "+SSID);
			  // This path always reports 1, whatever supplicant state was just logged.
			  launchTrigger(context,UID,SSID,1);
		  }
		  else
		  {
			  NetworkInfo.DetailedState wifiState = netInfo.getDetailedState();

			    // Broadcasts for networks other than Wi-Fi are ignored.
			    if(netInfo.getType() != ConnectivityManager.TYPE_WIFI) {
				    return; 
			    }
			    
			    // Only CONNECTED and DISCONNECTED launch a trigger; intermediate states such as
			    // CONNECTING fall through with no action.
			    if(wifiState == NetworkInfo.DetailedState.CONNECTED) {
			    	        String UID = intent.getStringExtra("bssid");
			    	        // The SSID here is NetworkInfo's extra info, not a value from
			    	        // WifiManager.
			    	        String SSID = netInfo.getExtraInfo();
			    			if(UID==null) return;

			    	        Log.i(logTag,"State: " +  wifiState + " Type: " + netInfo.getTypeName());
			    	        Log.i(logTag, "UID: "+UID);
			    	        Log.i(logTag, "SSID: "+SSID);
						  	launchTrigger(context,UID,SSID,1);
                        
			    }
			    else if(wifiState == NetworkInfo.DetailedState.DISCONNECTED)
			    {
			    	        // The disconnect path reads the same extras as the connect path and
			    	        // differs only in sending 0 as the connected flag.
			    	        String UID = intent.getStringExtra("bssid");
			    	        String SSID = netInfo.getExtraInfo();

			    			if(UID==null) return;

			    	        Log.i(logTag,"State: " +  wifiState + " Type: " + netInfo.getTypeName());
			    	        Log.i(logTag, "UID: "+UID);
			    	        Log.i(logTag, "SSID: "+SSID);
						  launchTrigger(context,UID,SSID,0); // 0 means  Disconnected

			    }
		  		
		  }
		  
	  }


}
