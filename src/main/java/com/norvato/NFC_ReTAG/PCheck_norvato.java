/*
 * Shows a progress wheel while checking the app's license, then reports the outcome to a
 * LicenseCallback. onCreate chooses the activity to open next from the start_activity preference,
 * which an intent extra can override. It builds a string that differs per device and a
 * LicenseChecker with a DeviceLimiter policy, then calls checkLicense. checkLicense uses the
 * policy's cached permission or queues a LicenseResponseTask, binding to the licensing service
 * first when it is not yet bound. onDestroy unbinds and stops the checker's handler looper.
 * onCreateDialog supplies the upgrade dialog.
 */
package com.norvato.NFC_ReTAG;

import policy.LicensePolicy;

import license.LicenseCallback;

import app.listeners.PCheckDialogListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;

import licensing.DataObfuscator;
import licensing.DeviceLimiter;
import licensing.LicenseChecker;
import licensing.LicenseResponseTask;

import encoding.Base64Decoder;
import encoding.Base64DecoderException;

/**
 * Remote licensing check activity
 */
public class PCheck_norvato extends Activity
{
	public LicenseCallback callback;
	public LicenseChecker licenseChecker;
	public String startActivity;
	public SharedPreferences preferences;

	public static final byte[] obfuscationKey = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Customized progress bar to show remote licensing process
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.norvato_wheel_dialog);

		// Get preferences
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// ShowDB.class is the fallback target when no preference has been saved.
		startActivity = preferences.getString("start_activity", "ShowDB.class");

		// Get EXTRA intent in case it came from preference icon
		Bundle intentParams = getIntent().getExtras();
		// An extra overrides the preference, so the preferences icon reaches ReTag_prefs.class
		// whatever target was stored before.
		if (intentParams != null && intentParams.getString("ReTag_startActivity") != null) // Check for extra intent
		{
			startActivity = intentParams.getString("ReTag_startActivity");
		}

		// Device identifier for the obfuscator
		StringBuilder sb = new StringBuilder();
		sb.append("RetTag");
		sb.append("0");
		// ANDROID_ID makes the combined string differ from device to device; it is passed with the
		// key and package name into the policy chain.
		sb.append(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		sb.append("dont1pirate2my3app4");

		callback = new LicenseCallback(this);

		// Construct the LicenseChecker with a policy.
		licenseChecker = new LicenseChecker(this, new DeviceLimiter(this, new DataObfuscator(obfuscationKey, getPackageName(), sb.toString())));
		checkLicense();

	}

	// Initiate the license check
	public final void checkLicense()
	{

		// Wheel showing license checking process
		setProgressBarIndeterminateVisibility(true);
		LicenseChecker checker = licenseChecker;
		LicenseCallback licenseCallback = callback;
		synchronized (checker)
		{
			// When the stored policy already allows access, allow() is called at once and the
			// service is not contacted.
			if (checker.policy.allowAccess())
			{
				Log.i("LicenseChecker", "Using cached license response");
				licenseCallback.allow();
			}
			else
			{
				// Each task carries a fresh random nonce from LicenseChecker.RANDOM together with
				// the package name and version code.
				LicenseResponseTask task = new LicenseResponseTask(checker.policy, new LicensePolicy(11), licenseCallback, LicenseChecker.RANDOM.nextInt(),
						checker.packageName, checker.versionCode);
				if (checker.service == null)
				{
					Log.i("LicenseChecker", "Binding to licensing service.");
					try
					{
						// Binding with BIND_AUTO_CREATE queues the task without running it here,
						// whereas the already-bound branch runs the checks at once.
						if (checker.context.bindService(new Intent(new String(Base64Decoder.decode("Y29tLmFuZHJvaWQudmVuZGluZy5saWNlbnNpbmcuSUxpY2Vuc2luZ1NlcnZpY2U=")))
								.setPackage(new String(Base64Decoder.decode("Y29tLmFuZHJvaWQudmVuZGluZw=="))), checker, Context.BIND_AUTO_CREATE))
						{
							checker.pendingChecks.offer(task);
						}
						else
						{
							Log.e("LicenseChecker", "Could not bind to service.");
							// If bindService returns false, the task goes to
							// handleServiceConnectionError instead of the queue.
							checker.handleServiceConnectionError(task);
						}
					}
					catch (SecurityException e)
					{
						// A SecurityException during binding is reported to the callback as
						// application error 6.
						licenseCallback.applicationError(6);
					}
					catch (Base64DecoderException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					checker.pendingChecks.offer(task);
					checker.runChecks();
				}
			}
		}

	}

	@Override
	// Release the licensing service connection
	public final void onDestroy()
	{
		super.onDestroy();
		// Unbinding throws IllegalArgumentException when the connection is already gone; either
		// way service is set to null and the handler's looper is told to quit.
		LicenseChecker checker = licenseChecker;
		synchronized (checker)
		{
			if (checker.service != null)
			{
				try
				{
					checker.context.unbindService(checker);
				}
				catch (IllegalArgumentException e)
				{
					Log.e("LicenseChecker", "Unable to unbind from licensing service (already unbound)");
				}
				checker.service = null;
			}
			checker.handler.getLooper().quit();
		}
	}

	@Override
	public final Dialog onCreateDialog(int id)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

		// The dialog cannot be cancelled, so it closes only through one of its three buttons,
		// which pass codes 2, 1 and 0 to PCheckDialogListener.
		return builder.setTitle(R.string.dialog_title_update_to_pro).setMessage(R.string.dialog_message_update_to_pro).setCancelable(false)
				.setPositiveButton(R.string.button_label_update_to_pro, new PCheckDialogListener(this, 2))
				.setNeutralButton(R.string.button_label_ignore_update_to_pro, new PCheckDialogListener(this, 1))
				.setNegativeButton(R.string.button_label_cancel, new PCheckDialogListener(this, 0)).create();

	}

}
