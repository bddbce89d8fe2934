package trigger;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.norvato.NFC_ReTAG.NFC_ReTAG_trigger_handler;
import com.norvato.NFC_ReTAG.R;

import java.util.List;

import app.listeners.CancelListener;
import app.listeners.ChoiceClickListener;

/**
 * The trigger handler's receiver of wifi scan results (trigger type 3). After the scan that
 * scanWifi started, it lists the networks found; picking one goes on to the action dialog with
 * its BSSID and SSID.
 */
public class TriggerHolder extends BroadcastReceiver {
	public final Object handler;

	public TriggerHolder(int type, Object handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NFC_ReTAG_trigger_handler owner = (NFC_ReTAG_trigger_handler) handler;
		if (!owner.wifiScanRunning) {
			return;
		}
		owner.wifiScanRunning = false;
		List<ScanResult> results = ((WifiManager) owner.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE)).getScanResults();
		String[] ssids = new String[results.size()];
		String[] bssids = new String[results.size()];
		for (int i = 0; i < ssids.length; i++) {
			ssids[i] = results.get(i).SSID;
			bssids[i] = results.get(i).BSSID;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(owner, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(R.string.title_activity_wifi_add);
		builder.setItems(ssids, new ChoiceClickListener(this, ssids, bssids, 1));
		owner.pendingDialog = builder.create();
		owner.pendingDialog.setOnCancelListener(new CancelListener(0, this));
		owner.pendingDialog.show();
	}
}
