/*
 * Lists the stored tags and offers edit, delete and update for each one, and also shows a banner
 * ad and a reminder dialog. Loader id 1 queries the tag provider, and onLoadFinished swaps the
 * cursor into a TagCursorAdapter that binds title and uid to each row. A delete writes to the
 * database directly and then restarts the loader so the list refreshes. The static bannerAd starts
 * out as NFC_ReTAG.bannerAd and is destroyed in onDestroy only when it is a different instance.
 * The database is opened in onCreate, onStart and onResume, and closed in onDestroy.
 */
package com.norvato.NFC_ReTAG;

import app.listeners.ReminderClickListener;
import app.listeners.TriggerChoiceDialog;
import app.listeners.ShowDbClickListener;
import app.listeners.ListItemClickListener;
import app.listeners.ConstantDialogListener;

import android.app.AlertDialog;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

import adapters.TagCursorAdapter;

import callbacks.CursorLoaderCallbacks;

import loader.AsyncDataLoader;
import loader.TagCursorLoader;

import helpers.DialogHelper;

@SuppressWarnings("rawtypes")
public class ShowDB extends FragmentActivity implements CursorLoaderCallbacks{
	
	/**
	 * Its database field is used directly for deletes in onContextItemSelected.
	 */
	public TAGDBAdapter dbAdapter;
	public TagCursorAdapter listAdapter;							// ListAdapter to show the list
	public ListView listView;
	public ReTag_Alerts alerts;

	/**
	 * Static; set in onCreate and compared with the pro package name in onCreateOptionsMenu.
	 */
	public static String appPackage;
	public SharedPreferences prefs;
	
	/**
	 * Static, so it is shared by every instance of this activity; onCreate starts it with the
	 * banner held by NFC_ReTAG.
	 */
	public static AdView bannerAd;
	public  FrameLayout adContainer;
	public AdRequest adRequest;
	public Button addButton, secondButton;

	
	@Override
	public final AsyncDataLoader onCreateLoader(int id, Bundle bundle) { 
		 // Only id 1 gets a loader; _id is requested along with the two displayed columns.
		 if (id == 1)
			 return new TagCursorLoader(this.getBaseContext(),(Uri.withAppendedPath(TagDB_Provider.tagTableUri, "")), new String[]{"title","uid","_id"});
		 else return null;
	}
	
	/* Shows info when loader is finished*/
	
	@Override
	public final void onLoadFinished( AsyncDataLoader loader, Object result) { 
		 Cursor data = (Cursor) result;
		 if (loader.getId() == 1){
			 listAdapter.swapCursor(data);
			 // With no rows, the android.R.id.empty view is shown in place of the list.
			 if (listAdapter.getCount() == 0) {
					
					listView.setEmptyView(findViewById(android.R.id.empty));
				} else {
					
					listView.setEmptyView(null);
				}
		 }
		 else
		 {
			 listView.setEmptyView(null);
		 }
		 }
		 
	
	/* reset loader*/
	
	@Override
	public final void onLoaderReset( AsyncDataLoader loader ) {
		if (loader.getId() == 1){
		// Drops the adapter's reference to the cursor when the loader discards its data.
		listAdapter.swapCursor(null);
		}
		
		
	}
	
	
	/* Sets up the list adapter and its layout */
	public final void setupListAdapter() {
		
		
		// initLoader reuses an existing loader with id 1 or creates one; its data reaches the
		// adapter through onLoadFinished.
		LoaderManager.getInstance(this).initLoader(1, null, this);
			
		String[] columns = new String[] {
				"title",
				"uid",
				
			};

		// Matched to the columns by position: title goes to eintrags_checktitle and uid to
		// eintrags_checkdate.
		int[] to = new int[] {
				R.id.eintrags_checktitle,
				R.id.eintrags_checkdate	
		};
		
		// Created with no cursor; onLoadFinished supplies one.
		listAdapter = new TagCursorAdapter(this, R.layout.eintrags_liste_checkdate, null, columns, to, 2);
		
		// Assign adapter to ListView
		listView.setAdapter(listAdapter);
					
	}


	/**
	 * Returns at once for the pro package. An AdView is created only when the static banner is
	 * null. The banner is added to the container only when the container is empty, a shared
	 * AdRequest from NFC_ReTAG is used when one exists, and any exception is rethrown unchecked.
	 */
	public final void loadBannerAd(Context context) {
    	if (getPackageName().equals("com.norvato.NFC_ReTAG_PRO")){
    		return;
    	}
    	
    	try {
			if (bannerAd == null){
				
				bannerAd = new AdView(context);
				
				bannerAd.setAdUnitId("YOUR_AD_UNIT_ID");
					
				bannerAd.setAdSize(getAdSize());
				adContainer.removeAllViews(); 
			}
		
	    	// A view can have only one parent, so the banner is added only when the container is
	    	// empty; onPause removes it again.
	    	if (adContainer.getChildCount() == 0) {
				adContainer.addView(bannerAd);		
	    	}
	    	  
	    	if (NFC_ReTAG.adRequest != null){
	    		adRequest = NFC_ReTAG.adRequest;
	    	}else{
	    		adRequest = new AdRequest.Builder().build();
	    	}									    
	    	  
	    	if (bannerAd != null){		    
	    		bannerAd.loadAd(adRequest);
	    		bannerAd.resume();
	    	}
		} catch (Exception e) {
			throw (new RuntimeException(e));
		}
}

	/**
	 * Converts the width from pixels to dp. For example, 1080 px at density 2.625 gives 411 dp. On
	 * API 30 and higher the current window bounds are used, which can be narrower than the
	 * display, for example in split screen.
	 */
	private AdSize getAdSize() {
		 // Determine the screen width to use for the ad width.
		 DisplayMetrics outMetrics = getResources().getDisplayMetrics();
		 float widthPixels = outMetrics.widthPixels;
		 if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			 widthPixels = getWindowManager().getCurrentWindowMetrics().getBounds().width();
			}
		 
		 float density = outMetrics.density;

		 int adWidth = (int) (widthPixels / density);

		 // Get adaptive ad size and return for setting on the ad view.
		 return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
		}

	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		
		switch(item.getItemId())
    	{
    	// Case ids match the items added in onCreateContextMenu: 2 edit, 3 delete, 4 update.
    	case 2:
    	  AdapterView.AdapterContextMenuInfo editInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();    	  
    	  
		  Intent editIntent = new Intent(this, TagEdit.class);
		  
		  // Pass the row id of the item to the Intent
		  editIntent.putExtra("_id", editInfo.id);  // item's id
		  // The list is refreshed on return because onResume restarts the loader.
		  startActivityForResult(editIntent, 1); 
    	    	 
    		return true;
			
    	
    	case 3:
      	  AdapterView.AdapterContextMenuInfo deleteInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo(); 
      	  long id = deleteInfo.id;
      	  
      	  // delete the tag and all rows belonging to it
      	  try {
      		  // Dependent rows are deleted first, each in its own try, so a failure in one table
      		  // does not stop the others; the tag_table delete is not wrapped, so an error there
      		  // propagates.
      		  dbAdapter.database.delete("activity_table", "rowid_t=" + id, null);
      	  } catch (Exception e) {
      		  Log.d("NFC RETAG", e.getMessage(), e);
      	  }
      	  try {
      		  dbAdapter.database.delete("tagtech_table", "tagid=" + id, null);
      	  } catch (Exception e) {
      		  Log.d("NFC RETAG", e.getMessage(), e);
      	  }
      	  try {
      		  dbAdapter.database.delete("tag_stats_table", "s_rowid_t=" + id, null);
      	  } catch (Exception e) {
      		  Log.d("NFC RETAG", e.getMessage(), e);
      	  }
      	  dbAdapter.database.delete("tag_table", "_id=" + id, null);
      	  // updates Loader
    	LoaderManager.getInstance(this).restartLoader(1, null, this);
    	  // refresh Listadapter
    	 setupListAdapter();
    
    	
    	return true;
		
    	case 4:
      	  AdapterView.AdapterContextMenuInfo updateInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo(); 
      	  
      	  Uri smallTagQueryUri = Uri.withAppendedPath(TagDB_Provider.smallTagUri, String.valueOf(updateInfo.id));
      	  String[] projection = new String[] {"uid"};
				
    	  Cursor uidCursor = this.getBaseContext().getContentResolver().query(smallTagQueryUri, projection, null, null, null); 
    	  String tag_uid = uidCursor.getString(uidCursor.getColumnIndexOrThrow("uid"));
    	  uidCursor.close();
    	  
    	  // An empty uid shows an alert. Otherwise automode starts with the uid, and this screen
    	  // finishes.
    	  if (tag_uid.equals("")) {
  			AlertDialog.Builder builder = new AlertDialog.Builder(this);
  	        DialogHelper.prepare(builder,R.string.alert_noDialog_title,R.string.alert_InsertTag_no_uid_text, false).setNeutralButton(R.string.ok, new ConstantDialogListener(6));
  			builder.show();
  			
    	  } else {	
    		  
    		  Intent automodeIntent = new Intent(getBaseContext(), automode.class);
    		  automodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		  
    	      automodeIntent.putExtra("UID", tag_uid);
    	      startActivity(automodeIntent);
    	      finish();
    	      }
    	    	
    		return true;
    
		
		
    	default:
            
            return super.onContextItemSelected(item);
    	} }

	
	/* Creates an options menu*/
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
	// Inflate menu from xml resource
		if (appPackage.equals("com.norvato.NFC_ReTAG_PRO")){
			// The pro package uses its own menu resource.
			getMenuInflater().inflate(R.menu.getdb_pro, menu);
		}else{
			getMenuInflater().inflate(R.menu.getdb, menu);
		}
	
	return true;
	}
	
	/* Creates context menu on long press */
	@Override 
	public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        
 	    menu.add(0, 2, 0, R.string.ctx_edit);        
 	    menu.add(0, 3, 0,  R.string.ctx_delete_db);
 	    menu.add(0, 4, 0,  R.string.ctx_update_db);
 	    super.onCreateContextMenu(menu, v, menuInfo);
 	    
 	    	    
	}
	
	/*open database*/
	@Override
	public final void onStart() {
		super.onStart();
		// Called again on every start, in addition to the call in onCreate.
		dbAdapter.openDatabase();
	}
	
	/*close database when app is shut down*/
	@Override
	public final void onDestroy() {
	// The banner shared with NFC_ReTAG is left alone so the main screen can keep using it; the
	// static field is cleared either way.
	if (bannerAd != null && bannerAd != NFC_ReTAG.bannerAd){
		bannerAd.destroy();
	}
	bannerAd = null;
	super.onDestroy();
	dbAdapter.closeDatabase();
	alerts.release(null, false);
	}
	
	/* reload banner, database and list on resume*/
	
	@Override	
	public final void onResume() {
		super.onResume();
		loadBannerAd(this);
		dbAdapter.openDatabase();
		// Reloads the list each time the screen resumes, for example after returning from TagEdit.
		LoaderManager.getInstance(this).restartLoader(1, null, this);
	} 
	
	

	
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		 
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showdb);
		adContainer = (FrameLayout) this.findViewById(R.id.banner_container);
		// If NFC_ReTAG has no banner, this is null and loadBannerAd creates a new one.
		bannerAd = NFC_ReTAG.bannerAd;
		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(new ListItemClickListener(this, 0));
		addButton = (Button) findViewById(R.id.newtag);
		secondButton = (Button) findViewById(R.id.cancel);
		dbAdapter = new TAGDBAdapter(this);
		alerts = new ReTag_Alerts(0);
		dbAdapter.openDatabase();
		
		appPackage = getPackageName();
		
		setupListAdapter();		
		
      //new Tag Popup onclick
		addButton.setOnClickListener(new TriggerChoiceDialog (this));
    
	  //onclick cancel button
		secondButton.setOnClickListener(new ShowDbClickListener (this, 0));	
	
	//Create a context menu  
	registerForContextMenu(listView);
	
	//ACTION BAR icon clickable  
	getActionBar().setDisplayHomeAsUpEnabled(true);    
	    
	//enable upentry on home icon  
	getActionBar().setDisplayHomeAsUpEnabled(true);    
	
	prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	// The reminder is skipped only after "dontask" has been stored as true.
	boolean dontShowCorona = prefs.getBoolean("dontask", false); // Show reminder, unless user does not want to be disturbed
	
	if (!dontShowCorona){
		 //read reminder date from storage
		  int mDay = prefs.getInt("mDay", 0);
		  int mMonth = prefs.getInt("mMonth", 0);
		  int mYear = prefs.getInt("mYear", 0);
		  
		    // reminder start date
		    Calendar date = Calendar.getInstance(); // current date
		     // mMonth is zero-based, as Calendar months are.
		     date.set(mYear, mMonth, mDay, 0, 0, 0);
		     date.set(Calendar.MILLISECOND, 0);
		     
		     // Reset time
		     Calendar now = Calendar.getInstance();
		     now.set(Calendar.HOUR_OF_DAY, 0);
		     now.set(Calendar.MINUTE, 0);
		     now.set(Calendar.SECOND, 0);
		     now.set(Calendar.MILLISECOND, 0);
		     long startDate = date.getTimeInMillis();
		     long today = now.getTimeInMillis();
		     
		     // Whole days between the stored date and today's midnight, rounded so a
		     // daylight-saving hour does not shift the count. Example: a start date three days ago
		     // gives 3, which is more than 2, so the free version shows the dialog; the pro
		     // version waits until more than 5.
		     long diffDays = Math.round((today - startDate) / (1000.0 * 60 * 60 * 24));

		    //trigger the reminder
		    if (!getPackageName().equals("com.norvato.NFC_ReTAG_PRO")){
		    	if (diffDays > 2) {
		    	// Free version: OK and Cancel use ShowDbClickListener codes 2 and 3, and the
		    	// ask-later and never buttons use ReminderClickListener codes 2 and 3.
		    	final Dialog ecDialog = new Dialog(this);
				
				 ecDialog.setContentView(R.layout.noticedialog_two_months);
				 ecDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); 	
				 
				 ecDialog.setTitle(R.string.alert_corona_nc_headline);
				 ecDialog.setCancelable(true);
			
				 Button okBtn = (Button) ecDialog.findViewById(R.id.ok_btn);
				 okBtn.setOnClickListener(new ShowDbClickListener (this, 2));			
								
			    
				 Button cancelBtn = (Button) ecDialog.findViewById(R.id.cancel_btn);
				 cancelBtn.setOnClickListener(new ShowDbClickListener (this, 3));    
								   
				 Button ask2DaysBtn = (Button) ecDialog.findViewById(R.id.ask2days_btn);
				 ask2DaysBtn.setOnClickListener(new ReminderClickListener(this, ecDialog, 2));   
		    
				 Button neverBtn = (Button) ecDialog.findViewById(R.id.never_btn);
				 neverBtn.setOnClickListener(new ReminderClickListener(this, ecDialog, 3)); 
					
				 ecDialog.show();
				}
		    	
		    }else{
		    	// Pro: ask after more than 5 days
				if (diffDays > 5) {
				// Pro version: OK uses ShowDbClickListener code 1, and ask-later and never use
				// ReminderClickListener codes 0 and 1.
				final Dialog ecDialog = new Dialog(this);
					ecDialog.setContentView(R.layout.noticedialog_thanks_pro);
					 ecDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); 	
					 
					 ecDialog.setTitle(R.string.alert_corona_nc_headline);
					 ecDialog.setCancelable(true);
				
					 Button okBtn = (Button) ecDialog.findViewById(R.id.ok_btn_pro);
					 okBtn.setOnClickListener(new ShowDbClickListener (this, 1));			
					    
					 Button ask2DaysBtn = (Button) ecDialog.findViewById(R.id.ask2days_btn_pro);
					 ask2DaysBtn.setOnClickListener(new ReminderClickListener(this, ecDialog, 0));   
			    
					 Button neverBtn = (Button) ecDialog.findViewById(R.id.never_btn_pro);
					 neverBtn.setOnClickListener(new ReminderClickListener(this, ecDialog, 1)); 
						
					 ecDialog.show();
					}
		    }
		 
		  
		    
	}
	
 // onResume calls this again right after creation, and that call only loads the ad again into the
 // attached view.
 loadBannerAd(this);
}

	
	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		try {
			// Any configuration change forces portrait again; errors are ignored.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch (Exception e) {
		}
    }
	
	/* handles the selected menu option*/
	@Override
	public final boolean onMenuItemSelected(int featureId, MenuItem item)
	{   
		// ReTag_Alerts handles the item first, and the superclass result is returned after it.
		alerts.handleMenuItem(this, item);
	return super.onMenuItemSelected(featureId, item); 

	}

	@Override
	public final void onPause() {		
		  if (adContainer != null){
			  // Detaches the banner so it has no parent when loadBannerAd adds it to a container
			  // again.
			  adContainer.removeAllViews();
		  }		 
		  super.onPause();
		
	}

	
}
