/*
 * Lets the user pick an installed app and stores it as an action row for a tag or a template.
 * onCreate reads the row ids, cycle id and mode flags from saved state or the launching extras,
 * then loadApps shows a progress dialog, builds the static appAdapter over labelList and requests
 * id 1, which a(int, Bundle) answers with an AppListLoader. When loading ends, a(loader,
 * ArrayAdapter) dismisses the dialog and refreshes the list; taps go to AppItemClickListener.
 * saveAndFinish writes label and description under source key "9", inserting or updating depending
 * on rowIdA and isTemplate. Several fields are static and outlive this instance.
 */
package com.norvato.NFC_ReTAG_FREE;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class Show_Launch_List extends android.support.v4.app.h implements
		android.support.v4.app.z {
	private TAGDBAdapter dbAdapter;
	private ListView listView;
	static String pendingPackage;
	String label;
	/**
	 * label and description are not assigned in this file; saveAndFinish stores whatever they
	 * hold.
	 */
	String description;
	private Long rowId;
	/**
	 * -1 means no existing action row, so saveAndFinish inserts instead of updating.
	 */
	private Long rowIdA;
	private Boolean isTemplate;
	private ProgressDialog loadingDialog;
	/**
	 * Static, so it survives recreation and onResume skips loadApps when it is already set.
	 */
	static ArrayAdapter appAdapter;
	AlertDialog alertDialog; 
	static boolean isActivityMode;
	
	static ArrayList appInfoList;
			
	static ArrayList labelList; 
	
	static private Context appContext;
	
	static String sourceKey;
	
	private static int cycleId;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("_id", rowId);
		outState.putSerializable("activity_row_id", rowIdA);
		// The int is boxed to Integer, which matches the Integer cast in onCreate.
		outState.putSerializable("activity_cycle", cycleId);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_launch_list);
		sourceKey = "9";
		listView = (ListView) findViewById(android.R.id.list);

		// Saved values are restored first, but launching extras are read afterwards and overwrite
		// them when present.
		if (savedInstanceState != null) {
			rowId = (Long) savedInstanceState
					.getSerializable("_id");
			rowIdA = (Long) savedInstanceState
					.getSerializable("activity_row_id");
			cycleId = (Integer)savedInstanceState
					.getSerializable("activity_cycle");

		}

		isTemplate = false;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			rowId = extras.getLong("ROWID");
			rowIdA = extras.getLong("ROWIDA");
			cycleId = extras.getInt("mCycle_ID");
			isTemplate = extras.getBoolean("TEMPLATE");
			isActivityMode = extras.getBoolean("ACTIVITY");
		}

		appInfoList = new ArrayList();
		labelList = new ArrayList();
		dbAdapter = new TAGDBAdapter(this);
		dbAdapter.open();
		appContext = getApplicationContext();
		
		if (Build.VERSION.SDK_INT >= 14)
			getActionBar().setDisplayHomeAsUpEnabled(true);

		loadApps();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbAdapter.close();
		listView.setAdapter(null);

		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			return true;

		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	// Loader callback: creates the loader that collects the installed apps
	@Override
	public android.support.v4.a.d a(int id, Bundle args) {
		// Ignores the id; every request gets an AppListLoader on the application context.
		return new AppListLoader(appContext);
	}	
	
	// Loader callback: the app list has been loaded
	public void a(android.support.v4.a.d loader,
			ArrayAdapter adapter) {
		loadingDialog.dismiss();
		Log.d("retag_log","onloadfinished");
		// Shows the static appAdapter built in loadApps and refreshes it; the delivered adapter is
		// not used.
		listView.setAdapter(appAdapter);
		appAdapter.notifyDataSetChanged();
	}

	@Override
	public void a(android.support.v4.a.d loader, Object data) {
		a((android.support.v4.a.d) loader, (ArrayAdapter) data);
	}
	
	// Loader callback: the loader was reset
	@Override
	public void a(android.support.v4.a.d loader) {

	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		dbAdapter.open();
		if (appAdapter == null)
			loadApps();
	}

	@Override
	protected void onStop() {
		// Dismissing here prevents a showing dialog from leaking its window when the activity goes
		// away.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		if (alertDialog != null) {
			alertDialog.dismiss();
		}

		super.onStop();
	}

	public String[] getActivityNames(String packageName) {
		PackageManager packageManager = getPackageManager();
		List<String> actList = new ArrayList<String>();
		Intent localIntent = new Intent();
		localIntent.setPackage(packageName);
		// Collects the class name of each resolved activity in the given package, skipping entries
		// without activityInfo; yields an empty array when nothing resolves.
		List<ResolveInfo> mResolvedInfo = packageManager
				.queryIntentActivities(localIntent, 0);
		Log.v("retag_log", "how many activities: " + mResolvedInfo.size());
		for (ResolveInfo ri : mResolvedInfo) {
			ActivityInfo activityInfo = ri.activityInfo;
			if (activityInfo != null) {
				actList.add(activityInfo.name);
				Log.v("retag_log", activityInfo.name + " .....: "
						+ activityInfo.packageName);
			}
		}
		String activityNames[] = actList.toArray(new String[actList.size()]);
		return activityNames;
	}

	public void loadApps() {		

		// Id 1 is requested before the progress dialog is shown; the finished callback dismisses
		// it.
		e().a(1, null, this).p();
		loadingDialog = ProgressDialog.show(this,
				getString(R.string.launcher_loading_your_apps),
				getString(R.string.please_wait));
		
		// set list
		appAdapter = new ArrayAdapter(appContext,
				R.layout.mylistitem, labelList);
		listView.setAdapter(appAdapter);
		listView.setOnItemClickListener(new AppItemClickListener(this));				

	}


	public void saveAndFinish() {

		// rowIdA is unboxed for the comparison; with -1 a new row is inserted, otherwise row
		// rowIdA is updated, and isTemplate picks the activity or template table.
		if (rowIdA == -1) {

			if (isTemplate == false) {
				dbAdapter.insertActivity(sourceKey, rowId, description, label, cycleId);
			} else {
				dbAdapter.insertTemplateActivity(rowId, sourceKey, description,
						label);
			}

		} else {

			if (isTemplate == false) {
				dbAdapter.updateActivity(rowIdA, rowId, sourceKey, description,
						label);
			} else {
				dbAdapter.updateTemplateActivity(rowIdA, rowId, sourceKey,
						description, label);
			}

		}

		// Clears the static pending package before returning RESULT_OK to the caller.
		pendingPackage = "";
		setResult(RESULT_OK);
		finish();
	}

	
}
