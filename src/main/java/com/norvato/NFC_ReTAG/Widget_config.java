package com.norvato.NFC_ReTAG;

import app.listeners.CancelListener;
import app.listeners.DialogActionListener;
import app.listeners.ViewClickListener;
import app.listeners.WidgetConfigItemSelectedListener;
import app.listeners.WidgetSaveListener;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

/**
 * Configuration screen of a new home-screen widget: picks the tag the widget runs, its name, icon,
 * colour and alpha. WidgetSaveListener stores them in widget_table, where ReTag_WidgetProvider and
 * NFC_ReTAG_receiver_widget read them back.
 */
public class Widget_config extends FragmentActivity {

	public TAGDBAdapter dbAdapter;
	// the tag list; the save and cancel buttons close it under the name cursor
	public Cursor tagCursor, cursor;
	// the form dialog, closed by the save button as dialog and by the cancel button as configDialog
	public AlertDialog dialog, configDialog, iconDialog;
	public ImageView iconPreview;
	// colour and alpha, hidden for the two partial icons
	public View optionView;
	// the icon grid shows icons, a click picks iconIds at the same position
	public int[] icons, iconIds;
	public int selectedIcon;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbAdapter = new TAGDBAdapter(this);
		dbAdapter.openDatabase();

		// Until the save button sets RESULT_OK, leaving this screen cancels the widget.
		int widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		setResult(RESULT_CANCELED, resultValue);
		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}

		tagCursor = cursor = getContentResolver().query(Uri.withAppendedPath(TagDB_Provider.tagTableUri, ""),
				new String[] { "_id", "title", "uid" }, null, null, null);

		View form = getLayoutInflater().inflate(R.layout.widget_config, null);
		EditText nameText = (EditText) form.findViewById(R.id.widget_config_name);
		EditText uidText = (EditText) form.findViewById(R.id.widget_config_uid);
		SeekBar alphaBar = (SeekBar) form.findViewById(R.id.widget_config_alpha);
		RadioButton blackRadio = (RadioButton) form.findViewById(R.id.widget_config_black);
		iconPreview = (ImageView) form.findViewById(R.id.widget_config_icon);
		optionView = form.findViewById(R.id.widget_config_options);

		Spinner tagSpinner = (Spinner) form.findViewById(R.id.widget_config_tags);
		SimpleCursorAdapter tagAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, tagCursor,
				new String[] { "title" }, new int[] { android.R.id.text1 }, 0);
		tagAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tagSpinner.setAdapter(tagAdapter);
		tagSpinner.setOnItemSelectedListener(new WidgetConfigItemSelectedListener(this, nameText, uidText));

		icons = iconIds = new int[] { R.drawable.ic_launcher_retag_shiny, R.drawable.ic_launcher_retag,
				R.drawable.write_tag_partial, R.drawable.read_empty_partial };
		selectedIcon = iconIds[0];
		iconPreview.setImageResource(selectedIcon);
		iconPreview.setOnClickListener(new ViewClickListener(1, this));
		// alpha 0 (transparent) to 255 (opaque)
		alphaBar.setMax(255);
		alphaBar.setProgress(255);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(form);
		builder.setPositiveButton(R.string.button_save, new WidgetSaveListener(this, widgetId, this, nameText, uidText, alphaBar, blackRadio));
		builder.setNegativeButton(R.string.cancel, new DialogActionListener(7, this, resultValue));
		builder.setOnCancelListener(new CancelListener(1, this));
		dialog = configDialog = builder.create();
		dialog.show();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
		}
		if (tagCursor != null && !tagCursor.isClosed()) {
			tagCursor.close();
		}
		dbAdapter.closeDatabase();
	}
}
