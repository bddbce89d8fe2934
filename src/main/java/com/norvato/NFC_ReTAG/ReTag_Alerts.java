package com.norvato.NFC_ReTAG;

import app.listeners.AlertClickListener;
import app.listeners.AlertDismissListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.Toast;

import helpers.DialogHelper;

/**
 * Options menu handling and notices shared by the screens. handleMenuItem serves the items of the
 * shared menus (the numeric ids are those of the common menu that Ndef_format_tag and TagEdit
 * inflate too); the main screen's menu holds the same items. The dialog shown last is kept in dialog;
 * AlertDismissListener closes it, AlertClickListener closes it through applyAlertSetting.
 */
public class ReTag_Alerts {

	public AlertDialog dialog;

	public ReTag_Alerts(int kind) {
	}

	/** The main screen's options menu: the shared items; settings go through openActivity. */
	public final void onMenuItem(NFC_ReTAG activity, MenuItem item) {
		handleMenuItem(activity, item);
	}

	/** Items of the shared menus: up, settings, rate and the info dialogs. */
	public final void handleMenuItem(Activity activity, MenuItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		switch (item.getItemId()) {
		case android.R.id.home: {
			Intent home = new Intent(activity, NFC_ReTAG.class);
			home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(home);
			return;
		}
		case R.id.menu_bottom_prefs: // settings, behind the licence check
			if (activity instanceof NFC_ReTAG) {
				((NFC_ReTAG) activity).openActivity("ReTag_prefs.class");
			} else {
				Intent check = new Intent(activity.getBaseContext(), PCheck_norvato.class);
				check.putExtra("ReTag_startActivity", "ReTag_prefs.class");
				activity.startActivity(check);
			}
			return;
		case R.id.menu_info_rate_app: { // rate the app in the market
			Toast toast = Toast.makeText(activity.getApplicationContext(), R.string.loading_market, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
			} catch (Exception e) {
			}
			return;
		}
		case R.id.menu_bottom_help:
			showText(activity, builder, R.string.help, R.string.help_text, 0);
			return;
		case R.id.menu_info_disclaimer: // about
			builder.setMessage(DialogHelper.beginMessage(builder, R.string.disclaimer, true)
					.append(activity.getString(R.string.disclaimer_text1)).append("\n\n")
					.append(activity.getString(R.string.disclaimer_text2)).append("\n\n")
					.append(activity.getString(R.string.disclaimer_text3)).toString());
			show(builder, 1);
			return;
		case R.id.menu_info_new:
			showText(activity, builder, R.string.news_title, R.string.news_text, 2);
			return;
		case R.id.menu_para_placeholders:
			showText(activity, builder, R.string.placeholders_title, R.string.placeholders_text, 3);
			return;
		case R.id.menu_write_info:
			showText(activity, builder, R.string.why_writing_tags, R.string.why_writing_tags_text, 4);
			return;
		case R.id.menu_bottom_pro_features: // Pro features
			builder.setMessage(activity.getString(R.string.pro_text3) + "\n\n").setTitle(R.string.pro_version).setCancelable(true);
			show(builder, 5);
			return;
		case R.id.menu_bottom_pro:
			builder.setMessage(activity.getString(R.string.pro_text1) + "\n\n" + activity.getString(R.string.pro_text2)).setTitle(R.string.pro_version).setCancelable(true);
			show(builder, 6);
			return;
		case R.id.menu_plugin_info:
			builder.setMessage(R.string.plugin_info_text).setTitle(R.string.plugin_info_title).setCancelable(true);
			show(builder, 7);
			return;
		}
	}

	/** Wifi, battery and power triggers can't be added from Android 8 on: tells so. */
	public final void showAddTriggerAlert(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		DialogHelper.setup(builder, R.string.trigger_api_info_t, R.string.trigger_api_info, true);
		show(builder, 0);
	}

	public final void showApiNotice(Activity activity) {
		showAddTriggerAlert(activity);
	}

	/** No free slot left for the tag or trigger; finish closes the screen with the dialog. */
	public final void showLimitAlert(Activity activity, boolean finish) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		DialogHelper.setup(builder, R.string.dialog_TagLimit_t, R.string.dialog_TagLimit, false)
				.setPositiveButton(R.string.ok, new AlertClickListener(this, activity, finish));
		dialog = builder.create();
		dialog.show();
	}

	public final void showLimitNotice(Activity activity, boolean finish) {
		showLimitAlert(activity, finish);
	}

	/** The limit notice for a tag of the given type (5: a manual NFC tag); the screen stays open. */
	public final void showTagNotice(int type, Activity activity, String uid) {
		showLimitAlert(activity, false);
	}

	/** A limit dialog's button: closes the dialog, and the screen too when finish is set. */
	public final void applyAlertSetting(Context context, Boolean finish) {
		dismiss(null, false);
		if (finish) {
			((Activity) context).finish();
		}
	}

	/** Closes the dialog shown last; every caller passes null and false. */
	public final void dismiss(DialogInterface other, boolean keep) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public final void reset(DialogInterface other, boolean keep) {
		dismiss(other, keep);
	}

	public final void release(DialogInterface other, boolean keep) {
		dismiss(other, keep);
	}

	public final void setActive(DialogInterface other, boolean active) {
		dismiss(other, active);
	}

	/** An info dialog: the title, and the text followed by a blank line. */
	private void showText(Activity activity, AlertDialog.Builder builder, int titleId, int textId, int mode) {
		builder.setMessage(DialogHelper.appendString(activity, textId, DialogHelper.beginMessage(builder, titleId, true), "\n\n").toString());
		show(builder, mode);
	}

	private void show(AlertDialog.Builder builder, int mode) {
		builder.setPositiveButton(R.string.ok, new AlertDismissListener(this, mode));
		dialog = builder.create();
		dialog.show();
	}
}
