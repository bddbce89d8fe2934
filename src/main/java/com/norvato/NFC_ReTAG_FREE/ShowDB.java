package com.norvato.NFC_ReTAG_FREE;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.d_2;

import java.util.Calendar;

/**
 * Main tag list. Tags are loaded through a loader, the free package is held to a fixed tag count,
 * and a long press offers edit, delete and simulate.
 */
@SuppressWarnings("deprecation")
public class ShowDB extends android.support.v4.app.h implements android.support.v4.app.z {

        //Adapter between a Cursor and our ListView
        private android.support.v4.d.m cursorAdapter;
        //Our ListView that displays the list of tags
        private ListView tagList;
        //Our Add Tag button
        private Button addTagButton;
        //Our Confirm Tag button
        private Button confirmTagButton;
        //Adapter for the tag database
        private TAGDBAdapter dbAdapter;
        
        SharedPreferences prefs;
        /**
         * Static, and set in onCreate. navigateTo, checkTagLimit and checkAskUserDialog compare it
         * with the PRO package name.
         */
        static String packageName;
        
        // Dialogs
        Dialog activityTagDialog, placeholdersDialog;
    	
    	AlertDialog pluginInfoDialog;
    	
    	// Ad variable
    	private com.google.ads.h adView;

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                //Inflate the layout for this Activity
                setContentView(R.layout.show_db);

                //Find reference to our full ListView
                tagList = (ListView) findViewById(android.R.id.list);

                //Listen for user clicks on the rows
                tagList.setOnItemClickListener(new TagItemClickListener(this));

                //Set up a reference to our Add Tag button
                addTagButton = (Button) findViewById(R.id.add_tag);

                //Set up a reference to our Confirm Tag button
                confirmTagButton = (Button) findViewById(R.id.confirm_tag);

                //Object that gives access to the tag database
                dbAdapter = new TAGDBAdapter(this);
                dbAdapter.open();
                
                // Apps package name
                packageName = getPackageName();

                //Set up our list
                initTagList();

                //Set appropriate listeners for our two primary action buttons
                setButtonListeners();

                //Register it so it will have an option to edit, delete and simulate the long pressed ListView row
                registerForContextMenu(tagList);

        		if (Build.VERSION.SDK_INT >= 14) {
                	 /*Update the action bar while adding home button for going home 
                     * and return home if the user selects it
                     */
                     getActionBar().setDisplayHomeAsUpEnabled(true);
        		}
				
        		if (Build.VERSION.SDK_INT >= 14) {
                /*Update the action bar while adding home button for going home 
                 * and return home if the user selects it
                 */
                 getActionBar().setDisplayHomeAsUpEnabled(true);
            }
        		
        		// checkAskUserDialog reads packageName, so the assignment above must come first.
        		checkAskUserDialog();

                // Create the AdView and load a request
				if (packageName.equals("com.norvato.NFC_ReTAG_PRO") == false) {
	                // Only packages other than the PRO one get the ad view.
	                adView = new com.google.ads.h(this, com.google.ads.g.a,
	                		"YOUR_ADMOB_PUBLISHER_ID");
	            	((LinearLayout)findViewById(R.id.admob)).addView(adView);

	            adView.a(new d_2());
				}

        }

        // Show the rating dialog once enough days have passed since the stored date
        private void checkAskUserDialog() {
				// Nothing is shown once "dontask" is true.
				prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				if (Boolean.valueOf(prefs.getBoolean("dontask", false)) == false) {
					int mMonth = prefs.getInt("mMonth", 0);
					int mDay = prefs.getInt("mDay", 0);
					int mYear = prefs.getInt("mYear", 0);

					//Stored date
					Calendar calInstalled = Calendar.getInstance();
					// The stored month goes straight into Calendar, which counts months from 0.
					// With no stored date the 0 defaults put this date far in the past, so the
					// dialog counts as due.
					calInstalled.set(mYear, mMonth, mDay,0, 0, 0);
					calInstalled.set(Calendar.MILLISECOND, 0);

					// Both dates sit at midnight, so the difference is whole days. For a stored
					// date three days back: 3 * 86,400,000 ms / 86,400,000 = 3. Integer division
					// drops any partial day.
					Calendar calCurrent = Calendar.getInstance();
					calCurrent.set(Calendar.HOUR_OF_DAY, 0);
					calCurrent.set(Calendar.MINUTE, 0);
					calCurrent.set(Calendar.SECOND, 0);
					calCurrent.set(Calendar.MILLISECOND, 0);

					//Get time in days
					long activeDays = (calCurrent.getTimeInMillis() - calInstalled
						.getTimeInMillis()) / (1000 * 60 * 60 * 24);
					
					// The PRO package waits for more than 5 days, other packages for more than 2.
					// With 3 days only the free dialog shows.
					if (packageName.equals("com.norvato.NFC_ReTAG_PRO")) {
						if (activeDays > 5) {
							showProRateDialog(); 
						}
					} else if (activeDays > 2) {
						showRateDialog(); 
					}	 
				}
        }

		/**
		 * The remind and don't-ask handlers receive the dialog itself. The rate handler receives
		 * only the activity.
		 */
		private void showProRateDialog() {

			// custom dialog
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.askuser_pro);
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			dialog.setTitle(R.string.thank_you);
			dialog.setCancelable(true);

			Button rate = (Button) dialog.findViewById(R.id.rate_pro_button);
			rate.setOnClickListener(new RateProListener(this));

			Button remind = (Button) dialog
					.findViewById(R.id.remindlater_pro_button);
			remind.setOnClickListener(new RemindLaterProListener(this, dialog));

			Button dontask = (Button) dialog
					.findViewById(R.id.dontask_pro_button);
			dontask.setOnClickListener(new DontAskProListener(this, dialog));

			dialog.show();
		}



		/**
		 * Same layout pattern as showProRateDialog, with an extra go-pro button.
		 */
		private void showRateDialog() {

			// custom dialog
			final Dialog dialog = new Dialog(ShowDB.this);

			dialog.setContentView(R.layout.askuser);
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			dialog.setTitle(R.string.thank_you);
			dialog.setCancelable(true);

			Button rate = (Button) dialog.findViewById(R.id.rate_button);
			rate.setOnClickListener(new RateListener(this));

			Button goPro = (Button) dialog.findViewById(R.id.gopro_button);
			goPro.setOnClickListener(new GoProListener(this));

			Button remind = (Button) dialog
					.findViewById(R.id.remindlater_button);
			remind.setOnClickListener(new RemindLaterListener(this, dialog));

			Button dontask = (Button) dialog.findViewById(R.id.dontask_button);
			dontask.setOnClickListener(new DontAskListener(this,
					dialog));

			dialog.show();

		}

        /**
         * Set all of our button listeners
         */
        private void setButtonListeners() {
                //Bind a listener to the Add Tag button
                addTagButton.setOnClickListener(new AddTagListener2(this));

                //Bind the listener to the Confirm Tag button
                confirmTagButton.setOnClickListener(new ConfirmTagListener(this));
        }

        /**
         * Initialize our tag list and tag list adapter
         * and bind the Adapter to our List
         */
        private void initTagList() {

                //Start the loader for our dataset
                e().a(1, null, this);

                //Mapping from field name in the database to view ID in the layout
                String[] from = new String[] {"title", "uid"};
                // from and to pair by position: title into title_text, uid into uid_text. Both
                // arrays must stay the same length.
                int[] to = new int[] {R.id.title_text, R.id.uid_text};
                // Starts with no cursor. Rows appear once the loader delivers one.
                cursorAdapter = new android.support.v4.d.m(this, R.layout.tag_row, null,
                                                from, to, 2);

                //Bind the Adapter to the ListView
                tagList.setAdapter(cursorAdapter); 

        }
        
        
		@Override
        public android.support.v4.a.d a(int id, Bundle args) { 

                // A CursorLoader handles querying the DB for us to keep this activity's UI thread free
                android.support.v4.a.c loader = null;

                // Only id 1 is known here. Any other id returns null.
                switch (id) {
                case 1:
                        //Query all tags
                        Uri allTagsUri = Uri.withAppendedPath(TagDB_Provider
                                        .TAGS_URI, "");
                        // "_id" is included because a cursor adapter needs a column of that name.
                        // It is also the row id the context menu passes on.
                        String[] projection = new String[] { "title", "uid", "_id" };

                        loader = new android.support.v4.a.c(
                                        getBaseContext(), allTagsUri, projection,
                                        null, null, null);
                        break;
                default:
                	break;

                }

                return loader;
        }

        /**
         * Let our cursorAdapter know that the dataset has changed when our dataset's loader has reset
         */
        @Override
        public void a(android.support.v4.a.d loader) {
               
                // Only id 1, the one used when the loader is started and restarted in this class,
                // is tied to the adapter. Other ids are ignored.
                switch(loader.k()) {
                case 1:
                        cursorAdapter.b(null);
                        break;
                }

        }


        /**
         * Update the dataset backing our cursorAdapter with the data that our CursorLoader
         * has retrieved
         *
         * @param loader The loader we're sending the data back to (depending on the ID)
         * @param data Cursor object containing the data that we've requested in the CursorLoader
         */
        public void updateListFromCursor(android.support.v4.a.d loader, Cursor data) {

                // For loader 1 the empty view is shown only when no row came back. Any other id
                // clears it.
                switch (loader.k()) {
                case 1:
                        //Update the cursor adapter with our dataset
                        cursorAdapter.b(data);

                        //If our adapter is empty, then set the empty view for our ListView
                        if (cursorAdapter.getCount() == 0) {
                                tagList.setEmptyView(findViewById(android.R.id.empty));
                        } else {
                                tagList.setEmptyView(null);
                        }
                        break;
                default:
                        tagList.setEmptyView(null);
                        break;
                }

        }

        @Override
        public void a(android.support.v4.a.d loader, Object data) {
                updateListFromCursor(loader, (Cursor) data);
        }
        
		// Navigate to class
	void navigateTo(String toActivity) {

		// In the PRO package every target goes through LChecker_norvato, with the target kept
		// under "start_activity". The free package starts the matching class directly. Names are
		// matched as plain strings, and an unknown one starts nothing.
		if (packageName.equals("com.norvato.NFC_ReTAG_PRO")==true){
			SharedPreferences.Editor editor = PreferenceManager
					
					.getDefaultSharedPreferences(getBaseContext()).edit();

			editor.putString("start_activity", toActivity);
			editor.commit();
			
			Intent i = new Intent(getBaseContext(), LChecker_norvato.class);
			startActivity(i);
		} else if (toActivity.equals("ShowDB.class")) {
			Intent i = new Intent(getBaseContext(), ShowDB.class);
			startActivity(i);
		} else if (toActivity.equals("ShowTemplate.class")) {
			Intent i = new Intent(getBaseContext(), ShowTemplate.class);
			startActivity(i);
		} else if (toActivity.equals("ReTag_prefs.class")) {
			Intent i = new Intent(getBaseContext(), ReTag_prefs.class);
			startActivity(i);
		}else if (toActivity.equals("Write_tag.class")) {
			Intent i = new Intent(getBaseContext(), Write_tag.class);
			startActivity(i);
		}

	}

        /**
         * Determine if we can add a new tag or not.
         * Open the tag editor if we can, inform user if we can't.
         */
        public void checkTagLimit() {

                // The PRO version has no tag limit
                if(packageName.equals("com.norvato.NFC_ReTAG_PRO") == true){
                       
                    // API 14 and up use TagEdit, older versions TagEdit_GB.
                    if (Build.VERSION.SDK_INT >= 14) {
                        Intent addTag = new Intent(getBaseContext(), TagEdit.class);
                        startActivity(addTag);
                } else {
                        Intent addTag = new Intent(getBaseContext(), TagEdit_GB.class);
                        startActivity(addTag);
                }
                } else {

                //Get the number of tags currently stored in the database
                Uri allTagsUri = Uri.withAppendedPath(TagDB_Provider.TAGS_URI, "");
        		String[] projection = new String[] { "title", "uid", "_id" };

        		// Counts every stored tag with the same URI and projection the list loader uses.
        		Cursor retCursor = getContentResolver().query(
        				allTagsUri, projection, null, null, null);
                int elements = retCursor.getCount();
                retCursor.close();
                
	                // In the free package, 0 to 2 stored tags open the editor. Exactly 3 shows the
	                // limit notice with OK and download. 4 or more shows a dialog that back cannot
	                // dismiss, offering only cancel and download.
	                if (elements < 3) {
	                	
	                        //Open the tag editor for a new tag
	                	if (Build.VERSION.SDK_INT >= 14) {
                            Intent addTag = new Intent(getBaseContext(), TagEdit.class);
                            startActivity(addTag);
						} else {
	                        Intent addTag = new Intent(getBaseContext(), TagEdit_GB.class);
	                        startActivity(addTag);
						}
	                } else {
	                        
	                	if(elements <4){
	                		
	                	AlertDialog.Builder builder4;
	            		
	                		builder4 = new AlertDialog.Builder(this);
	                		
	                		builder4.setMessage(
	                				R.string.this_free_version_has_limit_of_re_used_tags)
	                				.setTitle(R.string.limit)
	                				.setCancelable(true)
	                				.setPositiveButton(R.string.ok,
	                						new TagLimitOkListener(this))
	                				.setNeutralButton(
	                						R.string.download_button,
	                						new TagLimitDownloadListener(this));
	                		
	                		// Show the dialog
	                		AlertDialog alert4 = builder4.create();
	                		alert4.show();
	                		
	                	} else{

	                		// Tag limit reached
	                    	AlertDialog.Builder builder4;
		            		
	                		builder4 = new AlertDialog.Builder(this);
	                		
	                		builder4.setMessage(
	                				R.string.sorry_tag_limit_reached)
	                				.setTitle(R.string.limit)
	                				.setCancelable(false)
	                				.setNegativeButton(
	                						R.string.cancel,
	                						new TagLimitCancelListener(this))
	                				.setNeutralButton(
	                						R.string.download_button,
	                						new TagLimitDownloadAltListener(this));
	                		
	                		// Show the dialog
	                		AlertDialog alert4 = builder4.create();
	                		alert4.show();	                		
	                	}
                        
                  }
                }
        }
        
        // Method that can be called by our Activities to inform us when data has changed in our dataset
        public void restartTagLoader() {
                // Reruns loader 1 so the list reflects changes made elsewhere.
                e().b(1, null, this);
        }
        
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);

                // Every configuration change delivered here pins the screen to portrait from then
                // on.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        @Override
        public boolean onContextItemSelected(MenuItem item) {

                AdapterView.AdapterContextMenuInfo info;

                switch (item.getItemId()) {
                // Ids 2 to 4 match the items added in onCreateContextMenu.
                case 2: 
                        //Edit the selected tag
                        info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

                        Intent editIntent;
                        if (Build.VERSION.SDK_INT >= 14) {
                        editIntent = new Intent(this, TagEdit.class);
                } else {
                        editIntent = new Intent(this, TagEdit_GB.class);
                }
                        // info.id is the "_id" of the long-pressed row.
                        editIntent.putExtra("_id", info.id);
                        startActivityForResult(editIntent, 1);

                        return true;
                case 3: 
                        //Delete the tag with the _ID corresponding to the selected item
                        info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                        dbAdapter.deleteTag(info.id);
                        // After the delete the loader is rerun, and initTagList builds and binds a
                        // new adapter.
                        restartTagLoader();
                        initTagList();
                        return true;
                case 4: 
                	
                        //Simulate tag
                        info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                        
            			Uri specifiedTagUri = Uri.withAppendedPath(TagDB_Provider.SINGLE_TAG_URI, String
            					.valueOf(info.id));
        				
        				String[] projection66 = new String[] { "uid" };

        				Cursor retCursor66 = getBaseContext().getContentResolver().query(
        						specifiedTagUri, projection66, null, null, null);

        				retCursor66.moveToFirst();
        				String uidd = retCursor66.getString(retCursor66
        						.getColumnIndexOrThrow("uid"));
        				retCursor66.close();

						// An empty uid means there is nothing to simulate.
						if (uidd.equals("")) {
							//No UID detected
							AlertDialog.Builder builder;

							builder = new AlertDialog.Builder(ShowDB.this);

							builder.setMessage(R.string.sorry_no_valid_uid_detected)
									.setTitle(R.string.no_uid)
									.setCancelable(false)
									.setNeutralButton(R.string.ok,
											new NoUidOkListener(this));
							builder.show();

						} else {
							//Load activity with UID
							NFC_ReTAG.simulatedUid = uidd;
							NFC_ReTAG.simulateTag = true;
							Intent i = new Intent(getBaseContext(), NFC_ReTAG.class);
							startActivity(i);
						}
                        return true;
                        
                default:
                        return super.onContextItemSelected(item);
                }
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {

                //Inflate the menu - this adds items to the action bar if it is present
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_button_menu, menu);

                return true;
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
               
                super.onCreateContextMenu(menu, v, menuInfo);

                // Group 0, order 0. The ids 2, 3 and 4 are the ones matched in
                // onContextItemSelected.
                menu.add(0, 2, 0, R.string.menu_edit);
                menu.add(0, 3, 0, R.string.menu_delete);
                menu.add(0, 4, 0, R.string.menu_simulate);
        }
              
        @Override
        protected void onDestroy() {
                super.onDestroy();
                dbAdapter.close();
                
				// Dialogs held in fields are dismissed so their windows do not outlive the
				// activity.
				if (activityTagDialog != null) {
					activityTagDialog.dismiss();
				}
 
				if (pluginInfoDialog != null) {
					pluginInfoDialog.dismiss();
				}
				
				if (placeholdersDialog != null) {
					placeholdersDialog.dismiss();
				}
          
        }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
            switch (item.getItemId()) {
            case R.id.menu_para_placeholders:        		
           	            		
            	placeholdersDialog = new Dialog(ShowDB.this);
           	            		
        		placeholdersDialog.setContentView(R.layout.textbox_text);
        		placeholdersDialog.getWindow().setLayout(
        				LayoutParams.WRAP_CONTENT,
        				LayoutParams.WRAP_CONTENT);
							// text and ok are declared in this case. All cases of a switch share
							// one scope, so later cases reuse ok after assigning it.
							TextView text = (TextView)placeholdersDialog
									.findViewById(R.id.textbox_text1);
							text.setText(R.string.placeholder_hint_txt);
        		placeholdersDialog.setTitle(R.string.menu_para_placeholders);
        		placeholdersDialog.setCancelable(true);        		
        		Button ok = (Button) placeholdersDialog
        				.findViewById(R.id.ok_textbox_button);
        		
        		ok.setOnClickListener(new PlaceholdersOkListener(this));

        		placeholdersDialog.show();
     
		return true;
            
            case R.id.menu_write_info:        		
            	// Show dialog with activity tag info text, without the "don't show again" checkbox

				activityTagDialog = new Dialog(ShowDB.this);

					activityTagDialog.setContentView(R.layout.activitytag_text);
					activityTagDialog.getWindow().setLayout(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);

					activityTagDialog.setTitle(R.string.why_writing_tags);
					activityTagDialog.setCancelable(true);
					ok = (Button) activityTagDialog
							.findViewById(R.id.ok_activitytag_button);
					
			        CheckBox dontShowAgain = (CheckBox) activityTagDialog
			        		.findViewById(R.id.cb_activitytag_txt);					
					// Hidden because this menu path always shows the text.
					dontShowAgain.setVisibility(View.GONE);
					
					ok.setOnClickListener(new ActivityTagOkListener(this));

				activityTagDialog.show();
            		
		return true;
           
		case R.id.menu_plugin_info:        		
		// plugin info menu
            	
                AlertDialog.Builder builder = new AlertDialog.Builder(ShowDB.this);
            	builder.setMessage(R.string.message_expert_plugin)
            	.setTitle(R.string.title_AA_plugin)
            	.setCancelable(true)
            	.setPositiveButton(R.string.download_plugin, new PluginDownloadListener2(this))
            	.setNegativeButton(R.string.cancel, new PluginCancelListener2(this));
            	
            	
            	pluginInfoDialog = builder.create();
            	pluginInfoDialog.show();
            		
		return true;
            
            case R.id.menu_info_disclaimer:

			Dialog dialog1 = new Dialog(ShowDB.this);

			dialog1.setContentView(R.layout.disclaimer_text);
			dialog1.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			dialog1.setTitle(R.string.disclaimer);
			dialog1.setCancelable(true);
			ok = (Button) dialog1.findViewById(R.id.ok_disclaimer_button);
			ok.setOnClickListener(new DisclaimerOkListener2(this,dialog1));

			dialog1.show();

		return true;
                case R.id.menu_info_rate_app:
                        // Launch the Market Intent
                                Toast toast = Toast.makeText(getApplicationContext(), R.string.loading_market, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                try {
                                        Intent marketIntent = null;
                                        marketIntent = new Intent(Intent.ACTION_VIEW);
                                        marketIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
                                        startActivity(marketIntent);

                                } catch (Exception e) {
                                                // Could not launch the intent for some reason, ignore it.
                                }               

                return true;
                case R.id.menu_info_new:

			Dialog dialog3 = new Dialog(ShowDB.this);

			dialog3.setContentView(R.layout.new_text);
			dialog3.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			dialog3.setTitle(R.string.news);
			dialog3.setCancelable(true);
			ok = (Button) dialog3.findViewById(R.id.ok_new_button);
			ok.setOnClickListener(new NewsOkListener2(this,dialog3));

			dialog3.show();

		return true;
                
            // Cases after default still match by id. Default runs only for ids no case names, and
            // it returns, so nothing falls into menu_bottom_pro.
            default:
           	return super.onMenuItemSelected(featureId, item);
            

            case R.id.menu_bottom_pro:

			Dialog dialog5 = new Dialog(ShowDB.this);

			dialog5.setContentView(R.layout.pro_text);
			dialog5.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			dialog5.setTitle(R.string.pro_version);
			dialog5.setCancelable(true);
			ok = (Button) dialog5.findViewById(R.id.ok_pro_button);
			ok.setOnClickListener(new ProOkListener2(this,dialog5));
			ok = (Button) dialog5
					.findViewById(R.id.download_button);
			ok.setOnClickListener(new ProDownloadListener2(this));

			dialog5.show();

		return true;
            case R.id.menu_bottom_help:

			Dialog dialog6 = new Dialog(ShowDB.this);

			dialog6.setContentView(R.layout.help_text);
			dialog6.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			dialog6.setTitle(R.string.help);
			dialog6.setCancelable(true);
			
			ok = (Button) dialog6.findViewById(R.id.ok_help_button);
			
			ok.setOnClickListener(new HelpOkListener2(this,
					dialog6));

			dialog6.show();

		return true;

		case R.id.menu_bottom_prefs:
			navigateTo("ReTag_prefs.class");
				
		return true;

            case android.R.id.home:

        	Intent home = new Intent(this, NFC_ReTAG.class);
        	// With CLEAR_TOP, any activities above an existing NFC_ReTAG in the task are closed.
        	home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(home);
                 
         return true;

    }}

    @Override
    protected void onResume() {
            super.onResume();
            dbAdapter.open();
            // Reruns the loader on each resume so edits made in other activities show up.
            restartTagLoader();
    }

    @Override
    protected void onStart() {
            super.onStart();
            dbAdapter.open();
    }

    @Override
    public void onPause() {
            super.onPause();          
    }
               
    
}
