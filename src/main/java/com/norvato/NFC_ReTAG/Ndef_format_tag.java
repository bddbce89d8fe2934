/*
 * Detects NFC tags while in the foreground and, once the user confirms, formats a tag that
 * supports NdefFormatable with a single empty text/plain MIME record; it also hosts the app's
 * options menu of help, news, disclaimer, store and settings entries. onCreate fills the static
 * packageName and appContext, gets the NFC adapter and builds a PendingIntent aimed back at this
 * activity. onResume turns on foreground dispatch with that PendingIntent, so a scanned tag
 * arrives through onNewIntent, which checks that the tag can be formatted and shows a warning
 * dialog whose OK button passes the tag to a DialogActionListener. formatTag is static and shows
 * its toasts through appContext, so onCreate must have run before it is called.
 */
package com.norvato.NFC_ReTAG;

import app.listeners.ConstantDialogListener;
import app.listeners.DialogActionListener;
import app.listeners.FormatDialogListener;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NdefFormatable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.nio.charset.Charset;

import helpers.DialogHelper;

public class Ndef_format_tag extends FragmentActivity
{
	//Dialog construction
	public AlertDialog dialog;

	// Application context
	public static Context appContext;

	public NfcAdapter nfcAdapter;
	public PendingIntent pendingIntent;

	public static String packageName;
	public TAGDBAdapter tdb;

	/**
	 * Builds a message of one record with MIME type text/plain, an empty id and an empty payload,
	 * then writes it with NdefFormatable.format. connect must come before format, and close sits
	 * in finally so the tag connection is released even when format throws; FormatException and
	 * IOException go to the caller, so the success toast appears only after format returns. A tag
	 * without NdefFormatable gets only the "nothing done" toast.
	 */
	public static void formatTag(Ndef_format_tag activity, Tag tag) throws FormatException, IOException
	{
		NdefFormatable ndeff;
		String mediaType = "text/plain";
		byte[] mimeBytes = mediaType.getBytes(Charset.forName("US-ASCII"));
		byte[] id = new byte[0];
		byte[] textBytes = "".getBytes(Charset.forName("US-ASCII"));
		NdefRecord cmdRecord = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, mimeBytes, id, textBytes);
		NdefRecord records[] = { cmdRecord };
		NdefMessage ndefm = new NdefMessage(records);
		// NdefFormatable.get returns null when the tag does not offer that technology, which
		// selects the else branch.
		if ((ndeff = NdefFormatable.get(tag)) != null)
		{
			ndeff.connect();
			try
			{
				ndeff.format(ndefm);
			}
			finally
			{
				ndeff.close();
			}
			Toast.makeText(appContext, R.string.tag_formatted, Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(appContext, R.string.tag_not_formatable_nothing_done, Toast.LENGTH_LONG).show();
		}
	}

	// Standard Android Activity lifecycle functions begins
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) // Create Menu
	{
		MenuInflater inflater = getMenuInflater();
		// packageName is the static set in onCreate; the PRO package gets its own menu resource
		// and every other package gets the free menu.
		if (packageName.equals("com.norvato.NFC_ReTAG_PRO"))
		{
			inflater.inflate(R.menu.main_menu_pro, menu); // Main menu for PRO
		}
		else
		{
			inflater.inflate(R.menu.main_menu, menu); // Main menu for FREE
		}
		return true;
	}

	/**
	 * Each case builds its dialog with the same builder and stores it in the dialog field, so
	 * onDestroy can dismiss whatever is still showing. The integer passed to FormatDialogListener
	 * tells it which button of which dialog was pressed, and its meaning lies in that listener.
	 * Handled ids return true; any other id goes to the superclass.
	 */
	@Override
	public final boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		TextView textMsg;
		int id = item.getItemId();
		switch (id)
		{
			case android.R.id.home:
				Intent homeIntent = new Intent(this, NFC_ReTAG.class);
				// FLAG_ACTIVITY_CLEAR_TOP reuses a running NFC_ReTAG and finishes the activities
				// above it instead of stacking a new copy.
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(homeIntent);
				return (true);
			case R.id.menu_bottom_help:
				{
					builder.setMessage(DialogHelper.newMessage(builder, R.string.help, true).append(getString(R.string.help_text)).append("\n\n").toString());
					builder.setPositiveButton(R.string.ok, new FormatDialogListener(this, 5));
					dialog = builder.create();
					dialog.show();
					// The message TextView exists only once the dialog has been shown, so the size
					// change has to follow show().
					textMsg = (TextView) dialog.findViewById(android.R.id.message);
					textMsg.setTextSize(14);
				}
				return true;
			case R.id.menu_write_info:
				{
					builder.setMessage(DialogHelper.newMessage(builder, R.string.why_writing_tags, true).append(getString(R.string.why_writing_tags_text)).append("\n\n").toString());
					builder.setPositiveButton(R.string.ok, new FormatDialogListener(this, 2));
					dialog = builder.create();
					dialog.show();
					textMsg = (TextView) dialog.findViewById(android.R.id.message);
					textMsg.setTextSize(14);
				}
				return true;
			case R.id.menu_bottom_prefs: // Advanced settings
				{
					Intent intent;
					// PRO saves the target both as a preference and as an extra. PCheck_norvato
					// uses the preference as its default and lets the extra override it.
					if (packageName.equals("com.norvato.NFC_ReTAG_PRO"))
					{
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
						editor.putString("start_activity", "ReTag_prefs.class");
						// commit writes synchronously, so the value is stored before
						// PCheck_norvato starts and reads it.
						editor.commit();
						intent = new Intent(getBaseContext(), PCheck_norvato.class); // Call PCheck Activity for PRO
						intent.putExtra("ReTag_startActivity", "ReTag_prefs.class");
					}
					else
					{
						intent = new Intent(getBaseContext(), ReTag_prefs.class); // Call app_activity for FREE
					}
					startActivity(intent);
				}
				return true;
			case R.id.menu_bottom_pro:
				{
					builder.setMessage(getString(R.string.pro_text1) + "\n\n" + getString(R.string.pro_text2));
					builder.setTitle(R.string.pro_version);
					builder.setCancelable(true);
					builder.setPositiveButton(R.string.download_pro, new FormatDialogListener(this, 8));
					builder.setNegativeButton(R.string.cancel, new FormatDialogListener(this, 9));
					dialog = builder.create();
					dialog.show();
					textMsg = (TextView) dialog.findViewById(android.R.id.message);
					textMsg.setTextSize(14);
				}
				return true;
			case R.id.menu_bottom_pro_features:
				{
					builder.setMessage(getString(R.string.pro_text3) + "\n\n");
					builder.setTitle(R.string.pro_version);
					builder.setCancelable(true);
					builder.setNeutralButton(R.string.pro_buy, new FormatDialogListener(this, 10));
					builder.setPositiveButton(R.string.ok, new FormatDialogListener(this, 0));
					dialog = builder.create();
					dialog.show();
					textMsg = (TextView) dialog.findViewById(android.R.id.message);
					textMsg.setTextSize(14);
				}
				return true;
			case R.id.menu_info_disclaimer:
				{
					builder.setMessage(DialogHelper.newMessage(builder, R.string.disclaimer, true)
							.append(getString(R.string.disclaimer_text1)).append("\n\n")
							.append(getString(R.string.disclaimer_text2)).append("\n\n")
							.append(getString(R.string.disclaimer_text3)).toString());
					builder.setPositiveButton(R.string.ok, new FormatDialogListener(this, 4));
					dialog = builder.create();
					dialog.show();
					textMsg = (TextView) dialog.findViewById(android.R.id.message);
					textMsg.setTextSize(14);
				}
				return true;
			case R.id.menu_info_new:
				{
					builder.setMessage(DialogHelper.newMessage(builder, R.string.news_title, true).append(getString(R.string.news_text)).append("\n\n").toString());
					builder.setPositiveButton(R.string.ok, new FormatDialogListener(this, 1));
					dialog = builder.create();
					dialog.show();
					textMsg = (TextView) dialog.findViewById(android.R.id.message);
					textMsg.setTextSize(14);
				}
				return true;
			case R.id.menu_info_rate_app: // Call google play to rate my app
				{
					// Toast alert before calling Google play app
					Toast loadingToast = Toast.makeText(getApplicationContext(), R.string.loading_market, Toast.LENGTH_LONG);
					loadingToast.setGravity(Gravity.CENTER, 0, 0);
					loadingToast.show();
					Intent marketIntent;
					try
					{
						marketIntent = new Intent(Intent.ACTION_VIEW);
						// The market: URI with this package name opens the store listing. When no
						// app handles it, startActivity throws and the catch leaves the screen as
						// it was, with only the toast shown.
						marketIntent.setData(Uri.parse("market://details?id=" + packageName));
						startActivity(marketIntent);
					}
					catch (Exception e)
					{
					}
				}
				return true;
			case R.id.menu_para_placeholders:
				{
					builder.setMessage(DialogHelper.newMessage(builder, R.string.placeholders_title, true).append(getString(R.string.placeholders_text)).append("\n\n").toString());
					builder.setPositiveButton(R.string.ok, new FormatDialogListener(this, 3));
					dialog = builder.create();
					dialog.show();
					textMsg = (TextView) dialog.findViewById(android.R.id.message);
					textMsg.setTextSize(14);
				}
				return true;
			case R.id.menu_plugin_info:
				{
					builder.setMessage(R.string.plugin_info_text);
					builder.setTitle(R.string.plugin_info_title);
					builder.setCancelable(true);
					builder.setPositiveButton(R.string.download_plugin, new FormatDialogListener(this, 6));
					builder.setNegativeButton(R.string.cancel, new FormatDialogListener(this, 7));
					dialog = builder.create();
					dialog.show();
					textMsg = (TextView) dialog.findViewById(android.R.id.message);
					textMsg.setTextSize(14);
				}
				return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Delivered here because pendingIntent reopens this same activity with SINGLE_TOP while
	 * foreground dispatch is on. The tag is read from the EXTRA_TAG extra that the system puts
	 * into that intent.
	 */
	@Override
	public final void onNewIntent(Intent intent)
	{
		// Offer to format tags that support NdefFormatable
		final Tag vTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (NdefFormatable.get(vTag) == null)
		{
			Toast.makeText(appContext, R.string.tag_is_not_formatable, Toast.LENGTH_LONG).show();
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// OK hands the tag to DialogActionListener with action 4, and Cancel uses
			// ConstantDialogListener with code 2; this method never formats the tag itself.
			DialogHelper.configure(builder, R.string.format_warning_text, R.string.warning, true)
					.setPositiveButton(R.string.ok, new DialogActionListener(4, this, vTag)).setNegativeButton(R.string.cancel, new ConstantDialogListener(2));

			builder.create().show();
		}
	}

	/**
	 * Foreground dispatch may only run while the activity is resumed, so it is turned off here.
	 * nfcAdapter is null on devices without NFC, and the check skips the call there.
	 */
	@Override
	public final void onPause()
	{
		super.onPause();
		if (nfcAdapter != null)
		{
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	/**
	 * The database is opened in onCreate, onStart and here, and is closed only in onDestroy.
	 * Turning on dispatch routes tags to this activity ahead of other apps until onPause.
	 */
	@Override
	public final void onResume()
	{
		super.onResume();
		tdb.openDatabase();
		if (nfcAdapter != null)
		{
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null); // Detect NFC TAG
		}
	}

	@Override
	public final void onStart()
	{
		// tdb is rebuilt only when it is missing, so the adapter made in onCreate is reused.
		super.onStart();
		if (tdb == null)
			tdb = new TAGDBAdapter(this);
		tdb.openDatabase(); // open database
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		// Closes the database and dismisses the last menu dialog, so no dialog window stays
		// attached to a destroyed activity.
		tdb.closeDatabase();
		// Dismisses dialog when onDestroy() is called
		if (dialog != null)
		{
			dialog.dismiss();
		}
	}

	// Standard Android Activity lifecycle functions ends

	// Override screen rotation
	@Override
	public final void onConfigurationChanged(Configuration onRotate)
	{
		// Puts the portrait lock back on each configuration change that the activity handles
		// itself; any exception from setRequestedOrientation is ignored.
		super.onConfigurationChanged(onRotate);
		try
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) // App starts here!!!
	{
		// Setup order matters: packageName and appContext are static fields that the menu and
		// formatTag read later. The PendingIntent targets this activity's own class with
		// SINGLE_TOP, so a scanned tag updates the running instance through onNewIntent instead of
		// starting a new one.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.format_tag);
		packageName = getPackageName();

		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		tdb = new TAGDBAdapter(this);
		tdb.openDatabase();
		new NFC_ReTAG();
		appContext = getBaseContext();
		int currentapiVersion = android.os.Build.VERSION.SDK_INT; // get the current API version

		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		if (currentapiVersion >= Build.VERSION_CODES.S) // API 31+ needs an explicit mutability flag
		{
			// Mutable because the system adds the tag extras to this intent when it dispatches; an
			// immutable intent could not take them.
			pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);

		}
		else
		{
			// Flag 0 on older releases, where a PendingIntent is mutable by default.
			pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0); // Detect NFC TAG
		}

	}
}
