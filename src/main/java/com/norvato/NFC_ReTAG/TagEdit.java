/*
 * Edits one stored tag: it shows the tag's title and uid, lets the user add or delete numbered
 * cycles, and lists the activities of the current cycle through loader id 1 bound to a cursor
 * adapter. The edited tag and cycle live in the static tagId and currentCycle. onCreate sets them
 * from saved state or intent extras, and loadTagFields resolves them further: it can look the tag
 * up by uid, generate a manual uid or insert a new row through saveTag. onResume runs
 * reloadCycleData, loadTagFields and refreshActivityList in that order, and adding or deleting a
 * cycle repeats the same sequence after notifying the content provider. The activity string of the
 * current cycle becomes the payload of the Beam message, and non-PRO installs also get an adaptive
 * banner ad and a rating reminder.
 */
package com.norvato.NFC_ReTAG;

import app.listeners.ActionClickListener;
import app.listeners.ChoiceClickListener;
import app.listeners.ConstantDialogListener;
import app.listeners.DialogDismissListener;
import app.listeners.ListItemClickListener;
import app.listeners.TagEditClickListener;
import app.listeners.TagEditDialogListener;
import app.listeners.TagEditMenuListener;
import app.listeners.TagFieldAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import app.dispatch.DispatchRunnable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import callbacks.CursorLoaderCallbacks;

import loader.AsyncDataLoader;
import loader.TagCursorLoader;

import helpers.DialogHelper;

/**
 * Serves as its own loader callback for the activity list and as the NFC callback that supplies
 * the Beam message and hears when it was sent.
 */
public class TagEdit extends FragmentActivity  implements
CursorLoaderCallbacks, NfcAdapter.CreateNdefMessageCallback, NfcAdapter.OnNdefPushCompleteCallback {

	/**
	 * Row id of the edited tag, or null until a tag is loaded or inserted; it is static, so it
	 * outlives this instance, and onCreate clears it on a fresh start.
	 */
	public static Long tagId;
	/**
	 * One-based cycle on screen; refreshActivityList and reloadCycleData raise any value below 1
	 * to 1 before querying.
	 */
	public static int currentCycle;
	/**
	 * Number of cycles, read from nr_of_cycles in loadTagFields; adding a cycle moves to
	 * cycleCount+1, and deleting is allowed only when currentCycle equals it.
	 */
	public static int cycleCount;
	/**
	 * Activity string of the current cycle, read by createNdefMessage; it stays empty when the
	 * cycle has no activities or when no NFC adapter existed at create time and no reload has run
	 * since.
	 */
	public static String ndefPayload ;
	/**
	 * Zero-length record id for the external-type NDEF record.
	 */
	public static final byte[] emptyBytes = new byte[0];
	public TextView currentCycleView;
	/**
	 * Row id of the activity picked from the context menu; it is kept in the saved instance state.
	 */
	public Long selectedActivityId;
	public String tagUid;
	public TAGDBAdapter dbAdapter;
	public Button addActivityButton;
	public Button editTagButton;
	public String tagTech;
	public SharedPreferences prefs;
	public ImageButton previousCycleButton;
	public ImageButton nextCycleButton;
	public TagFieldAdapter cursorAdapter;
	public TextView cycleCountView;
	public ImageButton infoButton;
	public ListView activityList; 
	/**
	 * The new-tag name dialog, dismissed in onPause and onDestroy so it does not outlive the
	 * window.
	 */
	public AlertDialog currentDialog;
	public NdefMessage ndefMessage;
	public Uri currentUri;
	public PackageManager packageManager;
	public String activityName;
	public String pendingLabel;
	/**
	 * These arrays are filled from the string-array resources named in onCreate; go by those
	 * resource ids.
	 */
	public String[] techNames;
	public String[] modeNames;
	public String[] triggerNames;
	public String[] statusNames;
	public String[] groupNames;
	public String[] parameterNames;
	public String[] typeNames;
	public String[] colorNames;
	/**
	 * Latest dialog opened from the options menu; each new one overwrites it, so onDestroy
	 * dismisses only the most recent.
	 */
	public AlertDialog menuDialog;
	/**
	 * Trigger code of the tag: -10 means unset and becomes 0 in saveTag, 5 is set for a generated
	 * manual uid, and 3, 4, 6 and 8 choose the default title in loadTagFields.
	 */
	public int triggerType;
	public String triggerSsid;
	public String[] unitNames;
	public FrameLayout adContainer;
	public AdRequest adRequest;
	/**
	 * Can be the shared banner from NFC_ReTAG.bannerAd; onDestroy destroys it only when it is a
	 * view this class built in setupAds.
	 */
	public AdView adView;
	public TextView titleView ;
	public TextView uidView ;
	public final int[] menuIds = {20, 21, 5, 6, 8, 27, 22, 26, 41, 46, 47};

	/**
	 * Only id 1 gets a loader. Its args carry the tag row id and the cycle, which are appended to
	 * the activity URI as cycle then row id; for cycle 2 of tag 7 the URI is activityTableUri/2/7.
	 */
	@Override
	public final AsyncDataLoader onCreateLoader(final int id, final Bundle args) {
		AsyncDataLoader loader;
		switch (id) {
			case 1:
				final long rowId = args.getLong("KEY_ROWID");
				int mCycleID = args.getInt("KEY_CID");
				
				// buildActivityString uses the same cycle-then-row shape, so the list and the Beam
				// payload read the same rows.
				Uri activityTableUri_mCycle = Uri.withAppendedPath(TagDB_Provider.activityTableUri, String.valueOf(mCycleID));
				Uri activityCycleUri =  Uri.withAppendedPath(activityTableUri_mCycle, String.valueOf(rowId));
				
				// The last entry is a SQL expression aliased activityandparameter; activity "A"
				// with parameter "p" gives "A#p". refreshActivityList maps that alias to a view,
				// so the two names must stay equal.
				String[] list_projection = {"activity_a", "parameter", "_id", "activity_cycle", "activity_a||'#'|| parameter AS activityandparameter"};
				loader= new TagCursorLoader(getBaseContext(),
						activityCycleUri, list_projection);
				break;									
			// Unknown ids yield null.
			default:
				loader = null;
				break;
		}
		return loader;
	}

	/**
	 * Called by the NFC stack when Beam is about to send. The message holds three records: an
	 * external-type record with type nfc_retag:beam carrying the UTF-8 bytes of ndefPayload, then
	 * two Android Application Records naming the app's two package variants.
	 */
	@Override
	public final NdefMessage createNdefMessage(NfcEvent event) {
		try {
			// The byte count is not the character count: the ° separator takes two bytes in UTF-8,
			// so "A°p" is 4 bytes.
			final byte[] textBytes = ndefPayload.getBytes("UTF-8");

			Log.e("retag_log" , "Payload bytes: " + textBytes.length) ;			
			NdefRecord nfcTextRecord = new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, "nfc_retag:beam".getBytes("UTF-8"), emptyBytes, textBytes);
			Log.e("retag_log" , (nfcTextRecord.toString()));

			// The Application Records make the receiving device hand the message to one of the
			// named packages.
			android.nfc.NdefRecord[] records = {nfcTextRecord, NdefRecord.createApplicationRecord("com.norvato.NFC_ReTAG_FREE"), NdefRecord.createApplicationRecord("com.norvato.NFC_ReTAG_PRO")};
			ndefMessage = new NdefMessage(records);
			
		} 
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.e("retag_log msg" , ndefMessage.toString()) ;
		return ndefMessage;
	}

	/**
	 * Hands the loaded cursor to the adapter. The empty view is set only when an adapter exists
	 * and has no rows, and it is cleared in every other case.
	 */
	@Override
	public final void onLoadFinished(final AsyncDataLoader loader, final Object data) {
		final Cursor cursor = (Cursor) data;
		if (cursorAdapter != null) {
			cursorAdapter.changeCursor(cursor);
			if (cursorAdapter.getCount() == 0) {				
				activityList.setEmptyView(findViewById(android.R.id.empty));
				return;
			}
		}
		activityList.setEmptyView(null);					
	}

	/**
	 * Drops the adapter's cursor so no reference to a reset loader's data is kept.
	 */
	@Override
	public final void onLoaderReset(final AsyncDataLoader loader) {
		if (cursorAdapter != null)
			cursorAdapter.changeCursor(null);
	}


	/**
	 * Opens the activity editor with the tag row id, the chosen activity row id and the current
	 * cycle as extras.
	 */
	public final void openActivityList(Long tagID, Long activityId){
		Intent intent = new Intent(getBaseContext(), liste.class);
		intent.putExtra("Tag_ID", tagID);	
		intent.putExtra("Activity_ID", activityId);
		intent.putExtra("mCycle_ID", currentCycle);
		startActivity(intent);
	}

	/**
	 * Does nothing while tagId is null, so the list stays unbound until a tag exists.
	 */
	public final void refreshActivityList(){
		
		if (currentCycle <1)
			currentCycle=1;
		
		if(tagId!=null){
			final Bundle bundle = new Bundle();
			bundle.putLong("KEY_ROWID", tagId);
			bundle.putInt("KEY_CID", currentCycle);
			// initLoader reuses an existing loader with id 1 and ignores the new bundle; cycle
			// changes reach the query through restartLoader in reloadCycleData.
			LoaderManager.getInstance(TagEdit.this).initLoader(1, bundle, this );

			// The two column names map by position onto the two view ids below.
			String[] from = new String[] { "activity_a", "activityandparameter"}; //column to read from DB
			int[] to = new int[] { R.id.activity_title, R.id.item_parameter}; //views to show to

			cursorAdapter = new TagFieldAdapter(TagEdit.this, getApplicationContext(), from, to, 1);
			activityList.setAdapter(cursorAdapter);			
		}
	}
	
	/**
	 * Returns the current cycle's activities joined with ° as activity°parameter pairs, with no
	 * separator after the last pair. Rows (A, "x°y") and (B, "z") give "A°xy°B°z". Returns the
	 * empty string when tagId is null, the query returns null or there are no rows. It also sets
	 * the fields currentUri and activityName.
	 */
	public final String buildActivityString(){
		//make payload	
		String buildAString="";
		if(tagId!=null){
			int activityCount;
			Cursor aCursor;
			currentUri = Uri.withAppendedPath(Uri.withAppendedPath(TagDB_Provider.activityTableUri, String.valueOf(currentCycle)), String.valueOf(tagId));
			String[] projection = new String[] { 
					"_id",
					"activity_a",
					"parameter"};
			aCursor = getBaseContext().getContentResolver().query(currentUri, projection, null, null, null);
			if(aCursor!=null && aCursor.getCount()>0){
				aCursor.moveToFirst();
				activityCount = aCursor.getCount();
				for (int i = 0; i < activityCount; ++i) {
					aCursor.moveToPosition(i);
					activityName = aCursor.getString(aCursor.getColumnIndexOrThrow("activity_a"));
					String fullParameter =  aCursor.getString(aCursor.getColumnIndexOrThrow("parameter"));		
					// ° is removed from each parameter so the separator splits the string
					// unambiguously.
					fullParameter=fullParameter.replace("°", "");
					
					// "°" separates the entries, the last one gets no trailing separator
					if(aCursor.isLast()){
						buildAString = buildAString+activityName+"°"+fullParameter;
					}
					else
						buildAString = buildAString+activityName+"°"+fullParameter+"°";
				}	
			}
			// The cursor is closed on both the empty and the filled path.
			if (aCursor != null)
				aCursor.close();
		}
		return buildAString;
		
	}

	/* shows infos for the 'i'-button
	 * */
	public final void showTagInfoDialog(){
		
		// Reads the tag row through smallTagUri and the tech row through tagTechUri with
		// TagCursorLoader.loadCursor, both keyed by tagId, and fills the statistics dialog from
		// the first row of each.
		TextView title_text, currCycle_text, nextCycle_text, nrOfCycles_text, last_scan_text, created_text, num_of_scans_text, tagUid_text, tagTech_text, mifareUid_text, tagType_text;
		String rowid="";
		
		try{
			// String.valueOf on a null Long gives "null", so with no tag the URIs end in "null"
			// and the fields stay blank.
			rowid = String.valueOf(tagId);
		} catch(Exception e){
			e.printStackTrace();
		}
		
		Uri tagUri = Uri.withAppendedPath(TagDB_Provider.smallTagUri, rowid);
		// a.title is read back below as title, the unqualified name the result column gets.
		String[] table_projection = new String[] { "a.title", "tag_type",
				"curr_cycle", "next_cycle", "nr_of_cycles", "last_scan", "created", "number_of_scans", "uid"};
		TagCursorLoader aLoader = new TagCursorLoader(getBaseContext(), tagUri, table_projection);
		Cursor aCursor = aLoader.loadCursor();

		Uri techUri = Uri.withAppendedPath(TagDB_Provider.tagTechUri, rowid);
		String[] tech_projection = new String[] {"tagtech", "mifare_uid"};
		TagCursorLoader techLoader = new TagCursorLoader(getBaseContext(), techUri, tech_projection);
		Cursor techCursor = techLoader.loadCursor();
		
		final Dialog infos = new Dialog(TagEdit.this);
		infos.setContentView(R.layout.tag_stats_dialog);		
		infos.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		infos.setTitle(getString(R.string.tag_details));
		infos.setCancelable(true);

		final ImageButton editStats=(ImageButton)infos.findViewById(R.id.forward_button);
		final ImageButton closeStats=(ImageButton)infos.findViewById(R.id.back_button);
		title_text = (TextView)infos.findViewById(R.id.stats_title);
		currCycle_text = (TextView)infos.findViewById(R.id.stats_curr_cycle);
		nextCycle_text = (TextView)infos.findViewById(R.id.stats_next_cycle);
		num_of_scans_text = (TextView)infos.findViewById(R.id.stats_num_scans);
		nrOfCycles_text = (TextView)infos.findViewById(R.id.stats_nr_of_cycles);
		last_scan_text = (TextView)infos.findViewById(R.id.stats_last_scan);
		created_text = (TextView)infos.findViewById(R.id.stats_created);
		tagUid_text = (TextView)infos.findViewById(R.id.stats_tag_uid);
		tagTech_text = (TextView)infos.findViewById(R.id.stats_tag_tech);
		mifareUid_text = (TextView)infos.findViewById(R.id.stats_mifare_uid);
		tagType_text = (TextView)infos.findViewById(R.id.stats_tag_type);
		
		if (aCursor != null && aCursor.getCount()>0) {
			aCursor.moveToFirst();
			title_text.setText(aCursor.getString(aCursor.getColumnIndexOrThrow("title")));
			currCycle_text.setText(aCursor.getString(aCursor.getColumnIndexOrThrow("curr_cycle")));
			nextCycle_text.setText(aCursor.getString(aCursor.getColumnIndexOrThrow("next_cycle")));
			nrOfCycles_text.setText(aCursor.getString(aCursor.getColumnIndexOrThrow("nr_of_cycles")));
			last_scan_text.setText(aCursor.getString(aCursor.getColumnIndexOrThrow("last_scan")));
			created_text.setText(aCursor.getString(aCursor.getColumnIndexOrThrow("created")));
			num_of_scans_text.setText(aCursor.getString(aCursor.getColumnIndexOrThrow("number_of_scans")));
			String tagUid=aCursor.getString(aCursor.getColumnIndexOrThrow("uid"));
			tagUid_text.setText(tagUid);
			// The Mifare field shows the tag uid by default; only a tech name containing "Mifare"
			// replaces it with the stored mifare_uid.
			mifareUid_text.setText(tagUid);
			tagType_text.setText(aCursor.getString(aCursor.getColumnIndexOrThrow("tag_type")));			
		}
	
		if (techCursor != null && techCursor.getCount()>0) {
			techCursor.moveToFirst();
			String tag_tech = techCursor.getString(techCursor.getColumnIndexOrThrow("tagtech"));
			// A missing tech name is shown as "not saved" and is also used for the Mifare test.
			if(tag_tech==null)
				tag_tech="not saved";
			tagTech_text.setText(tag_tech);
			String mifareUid = techCursor.getString(techCursor.getColumnIndexOrThrow("mifare_uid"));
			if(tag_tech.contains("Mifare"))
				mifareUid_text.setText(mifareUid);
		}
		// Both cursors are closed before the listeners are wired, since the views already hold the
		// copied strings.
		if (aCursor != null)
			aCursor.close();
		if (techCursor != null)
			techCursor.close();
		
		// The edit button's listener gets the next-cycle TextView to act on; the close button uses
		// mode 0 of the menu listener, and OK simply dismisses.
		editStats.setOnClickListener(new ActionClickListener(TagEdit.this, nextCycle_text, 1));
		closeStats.setOnClickListener(new TagEditMenuListener(TagEdit.this, infos, 0));
		
		Button okButton=(Button)infos.findViewById(R.id.stats_ok_button);
		okButton.setOnClickListener(new DialogDismissListener(infos, 0));
		infos.show();
		
		Log.d("retag_log", "rowid: "+rowid);
	}

	/**
	 * dTag must have at least three characters: the first three are the cycle label and the rest
	 * is a tag row id. "-99" maps to the reset-all string. "00512" gives label "005" and index
	 * "12", then "<title of tag 12> C:005", or "N/A C:005" when no row exists. An
	 * IllegalArgumentException, such as getColumnIndexOrThrow not finding title, returns dTag
	 * unchanged.
	 */
	public final String formatTagLabel(String dTag){
		String fTagLabel;
		try{
			final String label = dTag.substring(0, 3);
			if("-99".equals(label))
				fTagLabel = getString(R.string.reset_all_cycles);
			else {
				final String index = dTag.substring(3 , dTag.length());
				final Uri aTagUri = Uri.withAppendedPath(TagDB_Provider.smallTagUri, index);

				final String[] projection = new String [] {"title", "a._id"};
				Cursor tagCursor = getBaseContext().getContentResolver().query(aTagUri, projection, null, null, null);
				String title = "N/A";
				if(tagCursor != null && tagCursor.getCount() > 0){
					tagCursor.moveToFirst();
					title = tagCursor.getString(tagCursor.getColumnIndexOrThrow("title"));
				}
				if (tagCursor != null)
					tagCursor.close();
				fTagLabel=title + " C:" +label;
			}
		}catch(IllegalArgumentException e){
			e.printStackTrace();
			fTagLabel = dTag;
		}
		return fTagLabel;		
	}
	////-------------------------admob------------------------------------------//
	
	public final void setupAds(final Context context){
		
		// Runs for every package except the PRO one. The AdView is built only once, sized as an
		// anchored adaptive banner for the current width, added to the container when it is empty,
		// then loaded and resumed. Any failure is rethrown unchecked.
		if(!getPackageName().equals("com.norvato.NFC_ReTAG_PRO")){
			try{
				if(adView==null){
					adView = new AdView(context);
					adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
					final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
					// From API 30 the current window bounds are used, which follow split-screen;
					// older versions use the display width. 1080 px at density 2.625 gives a 411
					// dp banner width.
					final float adWidthPixels = (
							Build.VERSION.SDK_INT >= 30 ? getWindowManager().getCurrentWindowMetrics().getBounds().width() 
									: displayMetrics.widthPixels);
					adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
							this, (int)(adWidthPixels / displayMetrics.density)));
	        		// The container is cleared before a new view goes in, so only one banner is
	        		// ever inside it.
	        		adContainer.removeAllViews();
				}
				// onPause empties the container, so each setupAds from onResume adds the banner
				// back here.
				if(adContainer.getChildCount() == 0){
	        		adContainer.addView(adView);	        		
	        	}
				
				// The app-wide request is reused when one exists; otherwise a default request is
				// built.
				adRequest = NFC_ReTAG.adRequest;
				if(adRequest==null)
					adRequest = new AdRequest.Builder().build();
				
				if(adView!=null){
					adView.loadAd(adRequest);
					adView.resume();
				}
			}catch(Exception e){
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Handles only OK results. Request code 2 returns right after reading the data string. Any
	 * other request only logs the ACTIVITY, GROUP and PARAMETER extras, and nothing is stored.
	 */
	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		 if (resultCode == RESULT_OK) {
			 if (requestCode==2){
				 try {
					data.getDataString();
				}catch (Exception e) {
					e.printStackTrace();
				}
				return;
	        }
			Log.d("retag_log", "onactivityresult liste");
			if (resultCode == RESULT_OK) {
				Log.d("retag_log", "onactivityresult OK");
				Bundle extras = data.getExtras();
				if (extras != null) {
					int activity = extras.getInt("ACTIVITY");
					int group = extras.getInt("GROUP");
					String parameter = extras.getString("PARAMETER");
					Log.d("retag_log", "Group: " + group + " ACTIVITY: " + activity + " Parameter: " + parameter);
				}
			}
		}
	}
	
	/**
	 * The order is: open the database, load the resource arrays, set up the layout and views,
	 * resolve tag id, uid and trigger, show the rating reminder, wire the listeners, set up ads,
	 * and build the Beam payload.
	 */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		dbAdapter = new TAGDBAdapter(this);			
		dbAdapter.openDatabase();
		techNames = getResources().getStringArray(R.array.activity_order);
		triggerNames = getResources().getStringArray(R.array.onofftoggle);
		statusNames = getResources().getStringArray(R.array.ringerarray);
		modeNames = getResources().getStringArray(R.array.mediabuttons);
		groupNames = getResources().getStringArray(R.array.display_timeout_array);
		parameterNames = getResources().getStringArray(R.array.stay_on_array);
		typeNames = getResources().getStringArray(R.array.bt_discoverability);
		colorNames = getResources().getStringArray(R.array.dnd_modes);
		unitNames = getResources().getStringArray(R.array.date_time_modes);	
		packageManager = getBaseContext().getPackageManager();
		//set main layout
		setContentView(R.layout.tag_edit);
		adContainer = (FrameLayout)this.findViewById(R.id.tag_ad_container);
		// It starts as the shared banner, so setupAds builds a new AdView only when that is null.
		adView = NFC_ReTAG.bannerAd;
		
		activityList = (ListView) findViewById(android.R.id.list);
		activityList.setOnItemClickListener(new ListItemClickListener(TagEdit.this, 3));
		titleView= (TextView)findViewById(R.id.title_view);
		uidView=(TextView)findViewById(R.id.uid_view);
		currentCycleView = (TextView)findViewById(R.id.current_cycle);
		cycleCountView = (TextView)findViewById(R.id.cycle_count);
		addActivityButton = (Button) findViewById(R.id.save_tag_button);	
		editTagButton = (Button)findViewById(R.id.add_activity_button); 	
		previousCycleButton = (ImageButton)findViewById(R.id.forward_button); 	
		nextCycleButton = (ImageButton)findViewById(R.id.back_button); 	
		infoButton = (ImageButton)findViewById(R.id.info_button); 
		uidView.setEnabled(false);
		titleView.setEnabled(false);
		// Defaults set before the extras are read: cycle 1, trigger unset (-10) and no SSID.
		currentCycle = 1;
		triggerType=-10;
		triggerSsid="";
		
		// A fresh start clears the static tagId so an id left by an earlier instance is not
		// reused; a restore reads the value that onSaveInstanceState stored.
		if(savedInstanceState == null)
			tagId = null;
		else
			tagId = (Long) savedInstanceState.getSerializable("_id");
		
		if(tagId == null) {			
			Bundle extras = getIntent().getExtras(); 
			// Bundle.getLong returns 0 for a missing key, so extras without "_id" give tagId 0,
			// not null.
			tagId= extras != null ? Long.valueOf(extras.getLong("_id")) : null;
			// A missing or zero CYCLE_ID falls back to cycle 1.
			currentCycle=extras != null && extras.getInt("CYCLE_ID")!= 0 ? extras.getInt("CYCLE_ID") : 1;
			if(savedInstanceState == null)
				tagUid=null;
			else
				tagUid = (String) savedInstanceState.getSerializable("uid");
			//uid from nfc scan
			if(tagUid == null) {			
				extras=getIntent().getExtras();
				// A scanned UID clears tagId, so loadTagFields then finds the tag by uid or
				// creates it.
				if(extras!=null && extras.getString("UID")!=null) {
					tagUid=extras.getString("UID");
					tagId=null;
				}
			}
			//uid from other trigger
			extras = getIntent().getExtras();
			// Edit mode from a non-NFC trigger takes UID and trigger type. A ROWID_EDIT that is
			// empty, null or not a number leaves tagId as it was.
			if (extras!=null && extras.getString("EDITMODE")!=null) {
				tagUid = extras.getString("UID");
				triggerType=extras.getInt("RETAG_TRIGGER_TYPE");
				try{
					if(!"".equals(extras.getString("ROWID_EDIT")))
						if(extras.getString("ROWID_EDIT")!=null){
							tagId = Long.parseLong(extras.getString("ROWID_EDIT"));
							Log.e("retag_log", "editmode");
						}
				}catch(NumberFormatException nfe){
					nfe.printStackTrace();
				}
			}
			extras = getIntent().getExtras();
			// getInt returns 0 for a missing key, so any extras without a trigger type pass this
			// test and set triggerType to 0 and triggerSsid to null.
			if(extras!=null && extras.getInt("RETAG_TRIGGER_TYPE")>-1){
				triggerType = extras.getInt("RETAG_TRIGGER_TYPE");
				triggerSsid = extras.getString("RETAG_TRIGGER_SSID");
				extras.getInt("RETAG_TRIGGER_isCONNECTED");
			}
		}

		prefs=PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		prefs.getBoolean("counting", false);
		// The reminder is shown only until dontask is set; the stored day, month and year mark its
		// last showing, and the month is zero-based as Calendar.set expects.
		boolean dontAsk=prefs.getBoolean("dontask", false);
		if(!dontAsk){
			// With nothing stored, all three are 0, so the date lies far in the past and the
			// reminder shows at once.
			int day = prefs.getInt("mDay", 0);	
			int month = prefs.getInt("mMonth",0);	
			int year = prefs.getInt("mYear", 0);	

			Calendar prevDate= Calendar.getInstance();
			prevDate.set(year, month, day, 0, 0, 0);
			prevDate.set (Calendar.MILLISECOND, 0);

			Calendar today=Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set (Calendar.MILLISECOND, 0);

			// Both sides are midnights, so the difference is a whole number of days apart from a
			// daylight-saving shift.
			Long diff = today.getTimeInMillis()-prevDate.getTimeInMillis();//result in millis

			// 86,400,000 ms per day; rounded, so that a daylight-saving hour between the two
			// midnights costs no day.
			long days= Math.round(diff / (1000.0 * 60 * 60 * 24));

			// Non-PRO installs wait more than 2 days and the PRO install more than 5. Stored
			// midnight 3 days ago gives 259,200,000 ms, so days is 3: the reminder shows for
			// non-PRO and not for PRO.
			if (!getPackageName().equals("com.norvato.NFC_ReTAG_PRO")) {
				if(days>2){
					final Dialog askfordrate = new Dialog(TagEdit.this);	
					askfordrate.setContentView(R.layout.noticedialog_two_months);
					askfordrate.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					askfordrate.setTitle(R.string.thank_you);
					askfordrate.setCancelable(true);

					Button buyButton=(Button)askfordrate.findViewById(R.id.ok_btn);
					// The buy and cancel buttons use click codes 4 and 5; the ask-later and never
					// buttons use menu listener modes 1 and 2 on this dialog. The listeners decide
					// what each code does.
					buyButton.setOnClickListener(new TagEditClickListener(TagEdit.this, 4));
					buyButton=(Button)askfordrate.findViewById(R.id.cancel_btn);
					buyButton.setOnClickListener(new TagEditClickListener(TagEdit.this, 5));

					Button okButton=(Button)askfordrate.findViewById(R.id.ask2days_btn);
					okButton.setOnClickListener(new TagEditMenuListener(TagEdit.this, askfordrate, 1));
					okButton=(Button)askfordrate.findViewById(R.id.never_btn);
					okButton.setOnClickListener(new TagEditMenuListener(TagEdit.this, askfordrate, 2));
					askfordrate.show();			
				}

			} else{
				if(days > 5){
					final Dialog askfordrate = new Dialog(TagEdit.this);	
					askfordrate.setContentView(R.layout.noticedialog_thanks_pro);
					askfordrate.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					askfordrate.setTitle(R.string.thank_you);
					askfordrate.setCancelable(true);
					Button buyButton=(Button)askfordrate.findViewById(R.id.ok_btn_pro);
					buyButton.setOnClickListener(new TagEditClickListener(TagEdit.this, 6));
					Button okButton=(Button)askfordrate.findViewById(R.id.ask2days_btn_pro);
					okButton.setOnClickListener(new TagEditMenuListener(TagEdit.this, askfordrate, 3));
					okButton=(Button)askfordrate.findViewById(R.id.never_btn_pro);
					okButton.setOnClickListener(new TagEditMenuListener(TagEdit.this, askfordrate, 4));
					askfordrate.show();
				}
			}
		}

		//button onClick-Listeners
		addActivityButton.setOnClickListener(new TagEditClickListener(TagEdit.this, 7));
		// Each button gets a TagEditClickListener with its own code, and the listener dispatches
		// on that code.
		previousCycleButton.setOnClickListener(new TagEditClickListener(TagEdit.this, 0));
		infoButton.setOnClickListener(new TagEditClickListener(TagEdit.this, 1));
		nextCycleButton.setOnClickListener(new TagEditClickListener(TagEdit.this, 2));
		editTagButton.setOnClickListener(new TagEditClickListener(TagEdit.this, 3));
		// A long press on a row opens the edit and delete menu built in onCreateContextMenu.
		registerForContextMenu(activityList);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		
		setupAds(this);
		
		 // The payload starts empty and is built here only on devices with an NFC adapter;
		 // reloadCycleData rebuilds it later in every case.
		 ndefPayload = "";
		if(NfcAdapter.getDefaultAdapter(this) != null){
	        	ndefPayload=buildActivityString();
		}
	}

	//-----OPTIONSMENU-------------------------------------
	
	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
	    // The PRO package gets its own menu resource, and every other package gets the standard
	    // one.
	    final MenuInflater inflater = getMenuInflater();
	    if(getPackageName().equals("com.norvato.NFC_ReTAG_PRO"))
	    	inflater.inflate(R.menu.tagedit_menu_pro, menu);
	    else
	    	inflater.inflate(R.menu.tagedit_menu, menu);
	    return true;
	}
	
    /* Handles item selections */
	@Override
	public final boolean onMenuItemSelected(final int featureId, final MenuItem item) {
		// One builder per call serves whichever dialog case runs; each dialog goes into menuDialog
		// so onDestroy can dismiss it.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Intent intent;
    	switch (item.getItemId()) {
	    case android.R.id.home:
	    	// app icon in action bar clicked; goto parent activity.
	        intent = new Intent(this, ShowDB.class);
	        // CLEAR_TOP returns to an existing ShowDB instance and finishes the activities above
	        // it.
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivity(intent);
	        return true;
	    case R.id.menu_bottom_help: {
	    	builder.setMessage(DialogHelper.beginMessage(builder, R.string.help, true).append(getString(R.string.help_text)).append("\n\n").toString());
	        builder.setPositiveButton(R.string.ok, new TagEditDialogListener(TagEdit.this, 1));
	        menuDialog = builder.create();
			menuDialog.show();
			// The message TextView exists only after show(), so its size is set afterwards.
			TextView message=(TextView)menuDialog.findViewById(android.R.id.message);
			message.setTextSize(14);
        	return true;
	    }
	    case R.id.menu_bottom_prefs: {
	    	prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				
			// A FREE install counts as accepted. The PRO install always goes through
			// PCheck_norvato, which is told to open ReTag_prefs afterwards.
			boolean dialog_ended = prefs.getBoolean("lic3nse_ok", false) ? true : false;
			
			if(getPackageName().equals("com.norvato.NFC_ReTAG_FREE")) dialog_ended=true;
			
			// A non-FREE, non-PRO install goes straight to the preferences once lic3nse_ok is
			// true, and through the check activity otherwise.
			if (getPackageName().equals("com.norvato.NFC_ReTAG_PRO")) {
				intent = new Intent(getBaseContext(), PCheck_norvato.class);					
				intent.putExtra("ReTag_startActivity", "ReTag_prefs.class");				
			}else if(dialog_ended)
				intent = new Intent(getBaseContext(), ReTag_prefs.class);
			else{
				intent = new Intent(getBaseContext(), PCheck_norvato.class);					
				intent.putExtra("ReTag_startActivity", "ReTag_prefs.class");
			}
			startActivity(intent);
			
			return true;
	    }
        case R.id.menu_add_cycle: {
        	boolean inserted;
        	// incrementCycles gets the current count. On success the view jumps to the new last
        	// cycle, so 3 cycles becomes cycle 4. The tag URI is notified so observers refresh,
        	// and loadTagFields then reads the new nr_of_cycles.
        	inserted = dbAdapter.incrementCycles(tagId, cycleCount);
        	if(inserted){       			
        		currentCycle = cycleCount+1;   
        		getContentResolver().notifyChange(Uri.withAppendedPath(TagDB_Provider.smallTagUri, String.valueOf(tagId)), null);
        		reloadCycleData();
        		loadTagFields();
        		refreshActivityList();          				
        	}
        	return true;
        }
        case R.id.menu_delete_cycle: {
        	int lastCycle = cycleCount;
        	// Only the last cycle can be deleted, and never cycle 1. With 3 cycles, deleting from
        	// cycle 3 leaves cycle 2 on screen, while trying from cycle 2 shows the toast.
        	if(currentCycle == lastCycle && currentCycle!=1){
        		if(dbAdapter.deleteActivityCycle(currentCycle, tagId, lastCycle)){
        			currentCycle-=1;    
        			getContentResolver().notifyChange(Uri.withAppendedPath(TagDB_Provider.smallTagUri, String.valueOf(tagId)), null);
        			// The activity URI of the cycle now shown is notified as well, so observers of
        			// that list refresh.
        			final Uri mCustomUri = Uri.withAppendedPath(Uri.withAppendedPath(TagDB_Provider.activityTableUri,
							String.valueOf(currentCycle)), String.valueOf(tagId));
        			getContentResolver().notifyChange(mCustomUri, null);
        			reloadCycleData();
        			loadTagFields();
        			refreshActivityList();          				
        		}
        	}
        	else
        		Toast.makeText(getApplicationContext(), R.string.delete_last_cycle_only, Toast.LENGTH_SHORT).show();
        	return true;
        }
        case R.id.menu_details:
    		showTagInfoDialog();
        	return true;
        // The writer activity gets the tag id, the title on screen and the current cycle.
        case R.id.menu_write_activity_tag: {
        	String tagName = titleView.getText().toString();
        	intent = new Intent(getBaseContext(), Write_ActivityTag.class);
        	intent.putExtra("Tag_ID", tagId);	
        	intent.putExtra("Tag_NAME", tagName);	
        	intent.putExtra("mCycle_ID", currentCycle);
        	startActivity(intent);	
        	return true;
        }
        case R.id.menu_add_template: {
			final String name = titleView.getText().toString();
			final String uid = uidView.getText().toString();
			// A template needs both a name and a uid; saveTag runs first so the tag row exists and
			// is up to date before a template is applied to it.
			if (uid.equals("") || name.equals("")) {
				final Toast toast = Toast.makeText(this, R.string.name_or_uid_empty, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else{
				saveTag();
				
				Cursor template_cursor;
				String index, title;						
		        template_cursor = dbAdapter.queryTemplates();
		        
		        final ArrayList<String> template_title = new ArrayList<String>();	
		        final ArrayList<String> template_index = new ArrayList<String>();	
				final String[] template_buffer;
				final String[] template_buffer_i;
				
		        // A null cursor shows the no-template toast, while an empty cursor still opens an
		        // empty choice dialog.
		        if (template_cursor != null) {
					for (int i = 0; i < template_cursor.getCount(); ++i) {
						template_cursor.moveToPosition(i);
						title = (template_cursor.getString(template_cursor.getColumnIndexOrThrow("template_name")));
						index = (template_cursor.getString(template_cursor.getColumnIndexOrThrow("_id")));
						template_title.add(title);
						template_index.add(index);
					}
					template_buffer = template_title.toArray(new String[template_title.size()]);	
					// Titles and ids are parallel arrays: position i of one matches position i of
					// the other, which ChoiceClickListener relies on.
					template_buffer_i = template_index.toArray(new String[template_title.size()]);
					
					builder.setTitle(R.string.choose_template_title);
					builder.setItems(template_buffer, new ChoiceClickListener(TagEdit.this, template_buffer, template_buffer_i, 3));
					menuDialog = builder.create();
					menuDialog.show();
					template_cursor.close();
		        }
				else{
					Toast.makeText(getApplicationContext(), R.string.no_template_found, Toast.LENGTH_SHORT).show();
				}	        		        	
			}
			return true;
        }
        case R.id.menu_beam: {
        	builder.setMessage(DialogHelper.beginMessage(builder, R.string.beam_info_title, true).append(getString(R.string.beam_info_text)).append("\n\n").toString());
        	builder.setPositiveButton(R.string.ok, new TagEditDialogListener(TagEdit.this, 11));
        	menuDialog = builder.create();
        	menuDialog.show();
        	TextView message=(TextView)menuDialog.findViewById(android.R.id.message);
        	message.setTextSize(14);
        	return true;
        }
	        case R.id.menu_info_disclaimer: {
	        	builder.setMessage(DialogHelper.beginMessage(builder, R.string.disclaimer, true)
	        					.append(getString(R.string.disclaimer_text1)).append("\n\n")
	        					.append(getString(R.string.disclaimer_text2)).append("\n\n")
	        					.append(getString(R.string.disclaimer_text3)).toString());
		        builder.setPositiveButton(R.string.ok, new TagEditDialogListener(TagEdit.this, 0));
		        menuDialog = builder.create();
				menuDialog.show();				
				TextView message=(TextView)menuDialog.findViewById(android.R.id.message);
				message.setTextSize(14);
	        	return true;
	        }
	        case R.id.menu_plugin_info: {
	        	builder.setMessage(R.string.plugin_info_text);
	        	builder.setTitle(R.string.plugin_info_title);
	        	builder.setCancelable(true);
	        	builder.setPositiveButton(R.string.download_plugin, new TagEditDialogListener(TagEdit.this, 2));
	        	builder.setNegativeButton(R.string.cancel, new TagEditDialogListener(TagEdit.this, 3));
	        	menuDialog = builder.create();
	        	menuDialog.show();
	        	TextView message=(TextView)menuDialog.findViewById(android.R.id.message);
	        	message.setTextSize(14);	        	
	        	return true;
	        }
	        case R.id.menu_bottom_pro_features: {
	        	builder.setMessage(getString(R.string.pro_text3)+"\n\n");
	        	builder.setTitle(R.string.pro_version);
	        	builder.setCancelable(true);
	        	builder.setNeutralButton(R.string.pro_buy, new TagEditDialogListener(TagEdit.this, 4));
	        	builder.setPositiveButton(R.string.ok, new TagEditDialogListener(TagEdit.this, 5));
	        	menuDialog = builder.create();
	        	menuDialog.show();
	        	TextView message=(TextView)menuDialog.findViewById(android.R.id.message);
	        	message.setTextSize(14);	        	
	        	return true;
	        }
	        case R.id.menu_bottom_pro: {
	        	builder.setMessage(getString(R.string.pro_text1)+"\n\n"+getString(R.string.pro_text2));
	        	builder.setTitle(R.string.pro_version);
	        	builder.setCancelable(true);
	        	builder.setPositiveButton(R.string.download_pro, new TagEditDialogListener(TagEdit.this, 6));
	        	builder.setNegativeButton(R.string.cancel, new TagEditDialogListener(TagEdit.this, 7));
	        	menuDialog = builder.create();
	        	menuDialog.show();
	        	TextView message=(TextView)menuDialog.findViewById(android.R.id.message);
	        	message.setTextSize(14);	        	
	        	return true;
	        }
	        case R.id.menu_info_new: {
	        	builder.setMessage(DialogHelper.beginMessage(builder, R.string.news_title, true).append(getString(R.string.news_text)).append("\n\n").toString());
	        	builder.setPositiveButton(R.string.ok, new TagEditDialogListener(TagEdit.this, 8));
	        	menuDialog = builder.create();
	        	menuDialog.show();
	        	TextView message=(TextView)menuDialog.findViewById(android.R.id.message);
	        	message.setTextSize(14);	        	
	        	return true;
	        }
	            
	        case R.id.menu_info_rate_app: {
	        	Toast toast = Toast.makeText(getApplicationContext(),
						R.string.loading_market, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				try {
				    // Opens this package's store page; if no app handles the market scheme, the
				    // exception is swallowed and only the toast is seen.
				    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+  getPackageName()));
				    startActivity(viewIntent);
				}
				catch (Exception e) {
					
				}
	        	return true;
	        }
	        case R.id.menu_para_placeholders: {
	        	builder.setMessage(DialogHelper.beginMessage(builder, R.string.placeholders_title, true).append(getString(R.string.placeholders_text)).append("\n\n").toString());
	        	builder.setPositiveButton(R.string.ok,  new TagEditDialogListener(TagEdit.this, 10));
	        	menuDialog = builder.create();
	        	menuDialog.show();
	        	TextView message=(TextView)menuDialog.findViewById(android.R.id.message);
	        	message.setTextSize(14);	        	
	        	return true; 
	        }
	        case R.id.menu_write_info: {
	        	builder.setMessage(DialogHelper.beginMessage(builder, R.string.why_writing_tags, true).append(getString(R.string.why_writing_tags_text)).append("\n\n").toString());
	        	builder.setPositiveButton(R.string.ok, new TagEditDialogListener(TagEdit.this, 9));
	        	menuDialog = builder.create();
	        	menuDialog.show();
	        	TextView message=(TextView)menuDialog.findViewById(android.R.id.message);
	        	message.setTextSize(14);
	        	return true;
	        }
        // Asks for confirmation first; OK passes code 12 to the dialog listener and cancel passes
        // constant 8.
        case R.id.menu_save_template:
        	DialogHelper.prepareDialog(builder, R.string.save_template_question, R.string.save_template, true)
        			.setPositiveButton(R.string.ok, new TagEditDialogListener(TagEdit.this, 12))
        			.setNegativeButton(R.string.cancel, new ConstantDialogListener(8));
        	menuDialog = builder.create();
        	menuDialog.show();
        	return true;
            // Ids not handled above go to the framework.
            default:
	            return super.onMenuItemSelected(featureId, item);
        }
    }
    
	/**
	 * Only an AdView this instance built is destroyed; the shared banner is left alive. The
	 * database is closed after super, and open dialogs are dismissed.
	 */
	@Override
	public final void onDestroy() {
		if(adView!=null && adView != NFC_ReTAG.bannerAd)
			adView.destroy();
		super.onDestroy();
		dbAdapter.closeDatabase();
		if(currentDialog != null) currentDialog.dismiss();
		if(menuDialog != null) menuDialog.dismiss();
	}
	
	/**
	 * The NFC stack calls this on a binder thread, so the follow-up (DispatchRunnable code 8) is
	 * posted to the UI thread.
	 */
	@Override
	public final void onNdefPushComplete(NfcEvent event) {
		runOnUiThread(new DispatchRunnable(8, TagEdit.this));
	}

	/**
	 * Removing the banner lets the same AdView be attached again in onResume or by another screen.
	 */
	@Override
	public final void onPause() {
		if(adContainer!=null)
			adContainer.removeAllViews();  
		
		super.onPause();    
		if(currentDialog != null) currentDialog.dismiss();
	}

    /**
     * tagId may still be null on the first resume, so reloadCycleData skips the loader.
     * loadTagFields can then set tagId by uid lookup or insert, and refreshActivityList starts the
     * loader for it. This order gets the list bound in the same pass.
     */
    @Override
	public final void onResume() {
    	super.onResume();
    	setupAds(this);
		
    	dbAdapter.openDatabase();
    	reloadCycleData();
    	loadTagFields();
    	refreshActivityList();
    }
    

    /**
     * saveTag runs first so a newly inserted row's id is in tagId before it is written to the
     * bundle.
     */
    @Override
	public final void onSaveInstanceState(final Bundle outState) {
        saveTag();
        outState.putSerializable("_id", tagId);
        outState.putSerializable("uid", tagUid);
        outState.putSerializable("activity_id", selectedActivityId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Reopens the database when the activity returns from the background.
     */
    @Override
	public final void onStart() {
        super.onStart();
        dbAdapter.openDatabase();
    }
    
    /**
     * Item ids 2 (edit) and 3 (delete) must match the cases in onContextItemSelected.
     */
    @Override
	public final void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {		
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, 2, 0, R.string.menu_edit);
		menu.add(0, 3, 0, R.string.menu_delete);				
		
    }
    
    @Override 
    public final boolean onContextItemSelected(final MenuItem item) {    	
    	switch(item.getItemId()) {     	
    	case 2:
    		AdapterView.AdapterContextMenuInfo info_open = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    		// info.id is the adapter row id, which is the activity's _id column.
    		selectedActivityId = info_open.id;
    		openActivityList(tagId, selectedActivityId);
    		return true;
    	case 3:
    		AdapterView.AdapterContextMenuInfo info_delete = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();   
    		// Deletes the activity row straight through the database rather than the provider;
    		// reloadCycleData then restarts the loader so the list drops the row.
    		dbAdapter.database.delete("activity_table", "_id"
    				+ "="+info_delete.id, null);
    		selectedActivityId=null;
    		reloadCycleData();
    		return true;
    	default:
    		return super.onContextItemSelected(item);    		

    	}    	
    }
    
    /**
     * Takes one of three paths. With tagId set, it reads title, uid and cycle counts. With only
     * tagUid set, it looks the tag up by uid: a match gives tagId, and no match gets a
     * trigger-based title and is saved. Afterwards an empty uid gets a generated manual one, and
     * an empty title opens the name dialog.
     */
    public final void loadTagFields() {
    	Uri currentUri ;
    	Cursor tagCursor = null ;
    	if(tagId!=null){
    		Uri mCustomUri = Uri.withAppendedPath(TagDB_Provider.smallTagUri, String.valueOf(tagId));
    		String[] projection={"a.title", "uid", "curr_cycle", "nr_of_cycles"};
			tagCursor = getBaseContext().getContentResolver().query(mCustomUri, projection, null, null, null);
			
			if (tagCursor != null && tagCursor.getCount()>0) {
				tagCursor.moveToFirst();
				titleView.setText(tagCursor.getString(tagCursor.getColumnIndexOrThrow("title")));
				uidView.setText(tagCursor.getString(tagCursor.getColumnIndexOrThrow("uid")));				
				// currentCycle is normally at least 1 here, so the stored curr_cycle is used only
				// when it is lower.
				if(currentCycle<1)
					currentCycle = tagCursor.getInt(tagCursor.getColumnIndexOrThrow("curr_cycle"));
				cycleCount = tagCursor.getInt(tagCursor.getColumnIndexOrThrow("nr_of_cycles"));							
				
				currentCycleView.setText(String.valueOf(currentCycle));
				cycleCountView.setText(String.valueOf(cycleCount));				
							
			}
			if (tagCursor != null)
				tagCursor.close();
    	}else if(tagUid!=null){
    		currentUri = Uri.withAppendedPath(TagDB_Provider.uidTagUri, tagUid);							
    		final String[] projection = new String[] { 
    				"title", 
    				"a.uid", 
    				"a._id",
    				"b._id",
    				"rowid_t", 
    				"activity_a", 
    				"parameter"};
    		TagCursorLoader aLoader = new TagCursorLoader(getBaseContext(), currentUri, projection);
    				
    		tagCursor = aLoader.loadCursor();
    		if (tagCursor!=null){    			
    			if(tagCursor.getCount()>0){
    				tagCursor.moveToFirst();
	    			// The first matching row supplies the id; its title is shown and the uid stays
	    			// as scanned.
	    			tagId = (tagCursor.getLong(tagCursor.getColumnIndexOrThrow("_id")));
	    			titleView.setText(tagCursor.getString(tagCursor.getColumnIndexOrThrow("title")));
	    			uidView.setText(tagUid);
    			}else{
    				uidView.setText(tagUid);

    	  			// title for a new tag, taken from the trigger that created it
	    	  			switch (triggerType) {
		    	  			// Wifi triggers prefix the SSID; a uid containing "_lost" switches the
		    	  			// prefix, so SSID "Home" gives "Wifi_lost: Home".
		    	  			case 3:	    	  				
		    	  				titleView.setText("Wifi: "+triggerSsid);
		    	  				if(tagUid.contains("_lost"))
		    	  					titleView.setText("Wifi_lost: "+triggerSsid);
		    	  				break;   
		    	  			case 4:
		    	  				titleView.setText(triggerSsid);
		    				break;
		    	  			case 8:
		    	  				titleView.setText(triggerSsid);
		    				break;
		    	  			case 6:
		    	  				titleView.setText("BT: "+triggerSsid);
		    	  				if(tagUid.contains("_lost"))
		    	  					titleView.setText("BT_lost: "+triggerSsid);
		    	  				break;
		  	  			default:
		    	  				if(triggerSsid!=null && !"".equals(triggerSsid)){
		    	  					titleView.setText(triggerSsid);
		    	  				}
		    	  			break;
	    	  			}
    	  			
    	  			// saveTag inserts only when the title is non-empty; otherwise the name dialog
    	  			// below asks for one.
    	  			this.saveTag();
    			}
    		}
			tagCursor.close();
    	}
    	// no uid yet: create a manual one
    	if("".equals(uidView.getText().toString())){
    		uidView.setEnabled(true);
    		Random rng = new Random();
    		// 72 characters with the digits listed twice, so each digit comes up with chance 2/72
    		// and each letter with chance 1/72.
    		String characters = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"+"0123456789abcdefghijklmnopqrstuvwxyz";
    		char[] text = new char[8];
    		    for (int i = 0; i < 8; i++)
    		    {
    		        text[i] = characters.charAt(rng.nextInt(characters.length()));
    		    }
    		// Code 5 makes saveTag store "NON NFC" as the tech for this tag.
    		triggerType=5;
    		// The result is "Man_" followed by 8 characters from the set above.
    		uidView.setText("Man_"+new String(text));
    	}
    	else uidView.setEnabled(false);
    	if("".equals(titleView.getText().toString()))
    		showNewTagDialog();
    }

    //--------------------------------
	
	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig); 
	    
	    	  try {
				// Any configuration change delivered here locks the activity to portrait, and a
				// failure is ignored.
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} catch (Exception e) {				
			}
	    
	}

	/**
	 * Unlike initLoader, restartLoader drops the old loader and queries again with the new cycle.
	 * The payload is rebuilt whether or not NFC exists.
	 */
	public final void reloadCycleData() {
		if (currentCycle <1)
			currentCycle=1;
		final Bundle bundle = new Bundle();
		if (tagId!=null){
			bundle.putLong("KEY_ROWID", TagEdit.tagId);
			bundle.putInt("KEY_CID", TagEdit.currentCycle);
			LoaderManager.getInstance(TagEdit.this).restartLoader(1, bundle, TagEdit.this );			
		}

		TagEdit.ndefPayload=buildActivityString();
	}

	public final void saveTag(){
		

		// Both fields empty shows a toast. A uid without a name saves nothing. A name inserts a
		// new tag when tagId is null and updates the existing row otherwise.
		String name = titleView.getText().toString();
		String uid = uidView.getText().toString();
		if(name.equals("") && uid.equals("")){

			Toast toast = Toast.makeText(this, R.string.title_and_uid_are_empty, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else if (!name.equals("")){
			if(tagId==null){
				if(triggerType==-10)
					triggerType=0; //no trigger
				long rowid = dbAdapter.insertTag(triggerType, name, uid);
				// Only a positive row id counts as a successful insert; the tech and stats rows
				// are written only then.
				if (rowid>0){
					tagId=rowid; 	
					try{					
						// Non-NFC triggers (3, 4, 5, 6, 8, 9, 10) store "NON NFC" with their own
						// uid; others store the tech and uid from the last NFC scan held in
						// NFC_ReTAG.
						if(triggerType==3 || triggerType==4 || triggerType==5 || triggerType==6 || triggerType==8 || triggerType==9 || triggerType==10)
							rowid = dbAdapter.insertTagTech(tagId, "NON NFC", uid);
						else
							rowid= dbAdapter.insertTagTech(tagId, NFC_ReTAG.tagInfo, NFC_ReTAG.tagUid);
						
					}catch (Exception e) {
						e.printStackTrace();
						rowid = -1;
					}
					if(rowid<0) Log.d("NFC ReTAG", "Error writing tech table");
					// The stats row is inserted even when the tech insert failed.
					if(dbAdapter.insertTagStats(tagId)<0) Log.d("NFC ReTAG", "Error writing stats table");	
					
				}				

			} else{
				dbAdapter.updateTag(tagId, name, uid);
			}
		}		
	}

	/**
	 * called for new Tags
	 */
	public final void showNewTagDialog(){		

		//alert dialog set "new Tag name"
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);	
		
		// The dialog cannot be cancelled, so the user leaves it only through a button. After
		// show() the positive button's listener is replaced with ActionClickListener, which reads
		// nameField; this stops the default dismiss-on-click, and getButton returns the button
		// only once the dialog is shown.
		LayoutInflater inflater=getLayoutInflater();
		View view=inflater.inflate(R.layout.name_dialog,null);
		builder.setView(view);
		builder.setCancelable(false);
		final EditText nameField = (EditText)view.findViewById(R.id.name_edit);
		builder.setTitle(R.string.tag_name);
		
		builder.setCancelable(false);
		
		// Cancel passes code 13 to the dialog listener.
		builder.setNegativeButton(R.string.cancel, new TagEditDialogListener(TagEdit.this, 13));
		builder.setPositiveButton(R.string.ok,
				new ConstantDialogListener(9));
		currentDialog = builder.create();
		currentDialog.show();
		final Button positiveButton=currentDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		positiveButton.setOnClickListener(new ActionClickListener(TagEdit.this, nameField, 2));		
						
	}
		
}
