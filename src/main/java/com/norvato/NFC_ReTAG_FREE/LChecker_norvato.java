/*
 * Runs a license check through the Google Play Licensing library as soon as the activity is
 * created, and lets the user repeat it with a button. onCreate wires the views, a Handler, a
 * callback and a LicenseChecker, then calls checkLicense, which disables the button and shows a
 * spinner. showMessage posts a DisplayMessageRunnable to a handler made on the main thread, so it
 * may be called from other threads. onCreateDialog builds the unlicensed prompt, and onDestroy
 * releases the checker.
 */
package com.norvato.NFC_ReTAG_FREE;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class LChecker_norvato extends Activity {

	
	// Salt for the obfuscator, replace with the app's own random bytes
	private static final byte[] SALT = new byte[] { 
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		
	TextView statusText;
    Button checkButton;
    private LicenseCheckerCallback licenseCallback;
    private LicenseChecker licenseChecker;
    private Handler handler;
    
	/**
	 * Needs checkButton, statusText and licenseChecker from onCreate; this code never re-enables
	 * the button itself.
	 */
	final void checkLicense() {
	    checkButton.setEnabled(false);
	    setProgressBarIndeterminateVisibility(true);
	    statusText.setText(R.string.checking_license);
	    licenseChecker.checkAccess(licenseCallback);
	}
	
	final void showMessage(String msg) {
	    handler.post(new DisplayMessageRunnable(this, msg));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // requestWindowFeature must come before setContentView, or the platform throws.
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    setContentView(R.layout.checker);
	    
	    statusText = (TextView) findViewById(R.id.status_text);
	    checkButton = (Button) findViewById(R.id.check_license_button);
	    checkButton.setOnClickListener(new CheckLicenseClickListener(this) );
	    
	    handler = new Handler();
	    
	    // ServerManagedPolicy encrypts its cached response with a key built from SALT, the package
	    // name and this ID, which ties the cache to one device.
	    String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	    
	    // construct the LicenseCheckerCallback
	    licenseCallback = new LicenseResultCallback(this);
	    // create a LicenseChecker instance
	    licenseChecker = new LicenseChecker(this, new ServerManagedPolicy(this,new AESObfuscator(SALT,getPackageName(), deviceId)),"BASE64_PUBLIC_KEY_PLACEHOLDER");

	    // Start the library verification process.
	    checkLicense();
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
        // We have only one dialog.
        return new AlertDialog.Builder(this)
                .setTitle(R.string.unlicensed_dialog_title)
                .setMessage(R.string.unlicensed_dialog_body)
                .setPositiveButton(R.string.buy_button, new BuyClickListener(this)  )
                .setNegativeButton(R.string.quit_button, new QuitClickListener(this)  )
                .create();
    }
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds the checker from the licensing service.
        licenseChecker.onDestroy();
    }
}
