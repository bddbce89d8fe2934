/*
 * Shows the saved templates in a list and lets the user add, edit or delete them. onCreate wires
 * the views, opens the database adapter, then calls setupAdapter, which requests id 5; a(int,
 * Bundle) answers that id with a query on TagDB_Provider.templateUri for template_name and _id.
 * The resulting Cursor reaches a(loader, Cursor), which hands it to listAdapter and switches the
 * empty view. onResume and template deletion call reloadData with the same id 5, so the list is
 * queried again after edits. onMenuItemSelected opens the info dialogs, settings and the home
 * screen; packageName, set in onCreate, decides between the paid and free paths.
 */
package com.norvato.NFC_ReTAG_FREE;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.d_2;

public class ShowTemplate extends android.support.v4.app.h implements android.support.v4.app.z {

	/**
	 * Opened in onCreate, onStart and onResume, closed in onDestroy; deletions from the context
	 * menu go through it.
	 */
	private TAGDBAdapter dbAdapter;
	private ListView listView;
	/**
	 * Created in setupAdapter with no cursor; the Cursor arrives later in a(loader, Cursor) and is
	 * cleared in a(loader).
	 */
	private android.support.v4.d.m listAdapter;
	private Button confirmTagButton;
	private Button addTagButton;
	/**
	 * Held in a field so onDestroy can dismiss it and PlaceholdersOkListener, built with only this
	 * activity, can reach it.
	 */
	Dialog placeholdersDialog;
	Dialog writeInfoDialog;
	private com.google.ads.h adView;
	/**
	 * Static, so it is null until an instance has run onCreate; startActivityByName compares it
	 * with equals and so needs onCreate first.
	 */
	static String packageName;

	/**
	 * The buttons must already be found in onCreate, or setOnClickListener fails on null.
	 */
	private void bindClickListeners() {
		addTagButton.setOnClickListener(new AddTagClickListener(this));
		confirmTagButton.setOnClickListener(new ConfirmTagClickListener(this));
	}

	private void setupAdapter() {
		String[] columnsToDisplay = new String[] { "template_name",
				"_id" };

		// Id 5 is the only id a(int, Bundle) answers with a query; any other id would yield null.
		e().a(5, null, this);

		// Map template columns to the views defined in tag_row.xml
		int[] viewIDsToFillWithInfo = new int[] { R.id.title_text,
				R.id.uid_text };
		// uses CursorLoader
		listAdapter = new android.support.v4.d.m(this, R.layout.tag_row, null,
				columnsToDisplay, viewIDsToFillWithInfo, 2);
		// listView must be assigned before this call, which is why onCreate looks it up first.
		listView.setAdapter(listAdapter);

	}

	// Loader callback: creates the cursor loader for the template list (id 5)
	@Override
	public android.support.v4.a.d a(int id, Bundle args) {

		// Id 5 is the one used by setupAdapter and reloadData.
		switch (id) {
		case 5:
			Uri uri2 = TagDB_Provider.templateUri;
			Log.d("retag_log", uri2.toString());
			// _id is included because listAdapter maps it to R.id.uid_text and the list row ids
			// used in onContextItemSelected come from it.
			String[] projection2 = { "template_name",
					"_id" };
			return new android.support.v4.a.c(this.getBaseContext(), uri2, projection2,
					null, null, null);
		default:
			return null;
		}
	}

	// Loader callback: the loader was reset
	@Override
	public void a(android.support.v4.a.d loader) {
		// data is not available anymore, delete reference
		if (loader.k() == 5) {
			// Drops the cursor so listAdapter holds no reference to data that is no longer valid.
			listAdapter.b(null);
		}

	}

	// Loader callback: the template cursor has been loaded
	public void a(android.support.v4.a.d loader,
			Cursor data) {

		// With a loaded cursor of zero rows, the android.R.id.empty view is shown instead of an
		// empty list; any non-empty result or other id removes it.
		if (loader.k() == 5) {
			listAdapter.b(data);
			if (listAdapter.getCount() == 0)
				listView.setEmptyView(findViewById(android.R.id.empty));
			else
				listView.setEmptyView(null);
		} else {
			listView.setEmptyView(null);
		}
	}

	@Override
	public void a(android.support.v4.a.d loader, Object data) {
		// Bridges the untyped callback to the Cursor overload; the cast fails if the delivered
		// data is not a Cursor.
		a((android.support.v4.a.d) loader, (Cursor) data);
	}

	/**
	 * In the PRO package the target name is stored under "start_activity" and the user is routed
	 * through LChecker_norvato. Other builds open the activity directly. Only the four "X.class"
	 * strings below start anything, and any other name does nothing.
	 */
	void startActivityByName(String act_name) {
		// The PRO branch writes the name and starts LChecker_norvato for any value, so the
		// four-name filter applies only to other packages.
		if (packageName.equals("com.norvato.NFC_ReTAG_PRO")) {
			Context context = getBaseContext();
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("start_activity", act_name);
			// commit() writes synchronously, so the value is stored before LChecker_norvato starts
			// and reads it.
			editor.commit();

			Intent intent = new Intent(getBaseContext(), LChecker_norvato.class);
			startActivity(intent);
		} else {
			if (act_name.equals("ShowDB.class")) {
				Intent intent = new Intent(getBaseContext(), ShowDB.class);
				startActivity(intent);
			} else if (act_name.equals("ShowTemplate.class")) {
				Intent intent = new Intent(getBaseContext(), ShowTemplate.class);
				startActivity(intent);
			} else if (act_name.equals("ReTag_prefs.class")) {
				Intent intent = new Intent(getBaseContext(), ReTag_prefs.class);
				startActivity(intent);
			} else if (act_name.equals("Write_tag.class")) {
				Intent intent = new Intent(getBaseContext(), Write_tag.class);
				startActivity(intent);

			}

		}
	}

	public void openTemplateEdit() {
		Intent intent = new Intent(this, TemplateEdit.class);
		startActivity(intent);

	}

	/**
	 * Called from onResume and after a delete so the template list reflects changes made
	 * elsewhere, such as in TemplateEdit.
	 */
	public void reloadData() {
		e().b(5, null, this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any configuration change forces portrait again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Ids 2 and 3 are the edit and delete items added in onCreateContextMenu.
		switch (item.getItemId()) {
		case 2: {
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			Intent intent = new Intent(this, TemplateEdit.class);
			// menuInfo.id is the list row id taken from the _id column, so TemplateEdit receives
			// the database id of the pressed template.
			intent.putExtra("_id", menuInfo.id);
			startActivityForResult(intent, 1);
			return true;
		}
		case 3: {

			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			// Deletes first, then notifies observers of templateUri, then queries again and
			// rebuilds listAdapter, so the removed row disappears from the list.
			dbAdapter.deleteTemplate(menuInfo.id);
			getContentResolver().notifyChange(TagDB_Provider.templateUri, null);
			reloadData();
			setupAdapter();
			return true;
		}
		}
		return super.onContextItemSelected(item);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares the show_db layout and relabels the add button as a template button.
		setContentView(R.layout.show_db);
		setTitle(R.string.template);
		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(new ItemClickListener(this));
		addTagButton = (Button) findViewById(R.id.add_tag);
		addTagButton.setBackgroundResource(R.drawable.red_button);
		addTagButton.setText(R.string.button_template);
		confirmTagButton = (Button) findViewById(R.id.confirm_tag);

		dbAdapter = new TAGDBAdapter(this);
		dbAdapter.open();

		// Must be set before the PRO check below and before startActivityByName is used.
		packageName = getPackageName();

		// setupAdapter runs after listView is found and dbAdapter is opened; bindClickListeners
		// runs after both buttons are found.
		setupAdapter();
		bindClickListeners();
		registerForContextMenu(listView);
		if (Build.VERSION.SDK_INT >= 14)
			getActionBar().setDisplayHomeAsUpEnabled(true);

		if (Build.VERSION.SDK_INT >= 14)
			getActionBar().setDisplayHomeAsUpEnabled(true);

		// Only builds other than the PRO package get the ad view.
		if (!packageName.equals("com.norvato.NFC_ReTAG_PRO")) {
			// Create the adView
			adView = new com.google.ads.h(this, com.google.ads.g.a,
					"YOUR_ADMOB_PUBLISHER_ID");

			// Lookup the LinearLayout that holds the ad
			LinearLayout layout = (LinearLayout) findViewById(R.id.admob);

			// Add the adView to it
			layout.addView(adView);

			// Initiate a generic request to load it with an ad
			adView.a(new d_2());
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.menu_edit);
		menu.add(Menu.NONE, 3, Menu.NONE, R.string.menu_delete);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items itself; returning true keeps the menu displayable.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// placeholdersDialog is dismissed here so it is not left showing after the activity is
		// gone.
		dbAdapter.close();
		if (placeholdersDialog != null) {
			placeholdersDialog.dismiss();
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		Dialog newsDialog;
		Dialog disclaimerDialog;
		Dialog helpDialog;
		Dialog proVersionDialog;
		switch (item.getItemId()) {
		// Goes through startActivityByName so PRO builds route the settings screen via
		// LChecker_norvato.
		case (R.id.menu_bottom_prefs): {

			startActivityByName("ReTag_prefs.class");
			return true;
		}
		case (R.id.menu_info_new): {
			// Each dialog case builds a cancelable Dialog sized to wrap its content and gives the
			// OK button a listener that gets the dialog or this activity.
			newsDialog = new Dialog(this);
			newsDialog.setContentView(R.layout.new_text);
			newsDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
					android.view.WindowManager.LayoutParams.WRAP_CONTENT);
			newsDialog.setTitle(R.string.news);
			newsDialog.setCancelable(true);
			Button OkButton = (Button) newsDialog
					.findViewById(R.id.ok_new_button);
			OkButton.setOnClickListener(new NewsOkListener3(this, newsDialog));
			newsDialog.show();
			return true;
		}
		case (R.id.menu_info_disclaimer): {
			disclaimerDialog = new Dialog(this);
			disclaimerDialog.setContentView(R.layout.disclaimer_text);
			disclaimerDialog.getWindow().setLayout(
					WindowManager.LayoutParams.WRAP_CONTENT,
					android.view.WindowManager.LayoutParams.WRAP_CONTENT);
			disclaimerDialog.setTitle(R.string.disclaimer);
			disclaimerDialog.setCancelable(true);
			Button OkButton = (Button) disclaimerDialog
					.findViewById(R.id.ok_disclaimer_button);
			OkButton.setOnClickListener(new DisclaimerOkListener3(this,
					disclaimerDialog));
			disclaimerDialog.show();
			return true;
		}
		case (R.id.menu_info_rate_app): {
			Toast toast = Toast.makeText(getApplicationContext(),
					R.string.loading_market, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

			// If no app handles the market URI, startActivity throws and the exception is ignored
			// after the toast has already shown.
			try {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("market://details?id=" + getPackageName()));
				startActivity(i);
			} catch (Exception e) {
				// NOP, user simply continues.
			}

			return true;
		}

		case (R.id.menu_bottom_help): {
			helpDialog = new Dialog(this);
			helpDialog.setContentView(R.layout.help_text);
			helpDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
					android.view.WindowManager.LayoutParams.WRAP_CONTENT);
			helpDialog.setTitle(R.string.help);
			helpDialog.setCancelable(true);
			Button OkButton = (Button) helpDialog
					.findViewById(R.id.ok_help_button);
			OkButton.setOnClickListener(new HelpOkListener(this, helpDialog));
			helpDialog.show();
			return true;
		}
		case (R.id.menu_bottom_pro): {
			proVersionDialog = new Dialog(this);
			proVersionDialog.setContentView(R.layout.pro_text);
			proVersionDialog.getWindow().setLayout(
					WindowManager.LayoutParams.WRAP_CONTENT,
					android.view.WindowManager.LayoutParams.WRAP_CONTENT);
			proVersionDialog.setTitle(R.string.pro_version);
			proVersionDialog.setCancelable(true);
			Button OkButton = (Button) proVersionDialog
					.findViewById(R.id.ok_pro_button);
			OkButton.setOnClickListener(new ProOkListener(this,
					proVersionDialog));
			Button downloadButton = (Button) proVersionDialog
					.findViewById(R.id.download_button);
			downloadButton.setOnClickListener(new BuyClickListener(this));
			proVersionDialog.show();
			return true;
		}
		case (R.id.menu_para_placeholders): {
			// Stored in the field before the listener is set, since PlaceholdersOkListener gets
			// only this activity.
			placeholdersDialog = new Dialog(this);
			placeholdersDialog.setContentView(R.layout.textbox_text);
			placeholdersDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
					android.view.WindowManager.LayoutParams.WRAP_CONTENT);
			placeholdersDialog.setTitle(R.string.menu_para_placeholders);
			placeholdersDialog.setCancelable(true);
			TextView textbox1_txt = (TextView) placeholdersDialog
					.findViewById(R.id.textbox_text1);
			textbox1_txt.setText((R.string.placeholder_hint_txt));
			Button OkButton = (Button) placeholdersDialog
					.findViewById(R.id.ok_textbox_button);
			OkButton.setOnClickListener(new PlaceholdersOkListener(this));
			placeholdersDialog.show();
			return true;
		}
		case (R.id.menu_write_info): {
			writeInfoDialog = new Dialog(this);
			writeInfoDialog.setContentView(R.layout.activitytag_text);
			writeInfoDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
					android.view.WindowManager.LayoutParams.WRAP_CONTENT);
			writeInfoDialog.setTitle(R.string.why_writing_tags);
			writeInfoDialog.setCancelable(true);
			Button OkButton = (Button) writeInfoDialog
					.findViewById(R.id.ok_activitytag_button);
			CheckBox cb_activitytag_txt_control = (CheckBox) writeInfoDialog
					.findViewById(R.id.cb_activitytag_txt);
			// The checkbox in this shared layout is hidden on this screen.
			cb_activitytag_txt_control.setVisibility(View.GONE);
			OkButton.setOnClickListener(new ActivityTagOkListener(this));
			writeInfoDialog.show();
			return true;
		}

		case android.R.id.home:
			// CLEAR_TOP removes activities above an existing NFC_ReTAG instance in the task
			// instead of stacking a new copy on top.
			Intent intent2 = new Intent(this, NFC_ReTAG.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent2);
			return true;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the database and queries again so edits made in other activities show on return.
		dbAdapter.open();
		reloadData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		dbAdapter.open();
	}

}
