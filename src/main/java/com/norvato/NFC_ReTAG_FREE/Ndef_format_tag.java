/*
 * Screen for formatting NFC tags with an empty NDEF message, plus an options menu of info dialogs,
 * store links and navigation. While resumed, it receives every scanned tag through foreground
 * dispatch. onNewIntent passes the tag to formatTagPrompt, which checks that the tag can be
 * NDEF-formatted and asks for confirmation before formatTag writes the message. Toasts use the
 * static appContext set in onCreate, so onCreate must run before any tag is handled. openScreen
 * maps a screen name to an activity, and the menu sends the preferences item through it.
 */
package com.norvato.NFC_ReTAG_FREE;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.nio.charset.Charset;

public class Ndef_format_tag extends FragmentActivity {
	
	static Boolean enabled = false;
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;   
	/**
	 * Neither array is assigned in this class, so foreground dispatch with null filters and tech
	 * lists delivers any tag.
	 */
	private IntentFilter[] intentFilters;
	private String[][] techLists;
	private TAGDBAdapter tagDb;
	static String packageName;
	/**
	 * These three dialogs are kept in fields so onDestroy can dismiss them; the other menu dialogs
	 * are locals.
	 */
	Dialog writeInfoDialog;
	AlertDialog pluginDialog;
	Dialog placeholdersDialog;
	/**
	 * Static context used for toasts shown from dialog callbacks; assigned in onCreate.
	 */
	static Context appContext;
	
	

	/**
	 * NdefFormatable.get returns null for tags that cannot be NDEF-formatted, and then only a
	 * toast is shown. Otherwise the tag is connected, formatted with a one-record message, and
	 * closed in a finally block even when format throws. FormatException and IOException reach
	 * formatTagPrompt, which shows a separate toast for each.
	 */
	private void formatTag(Tag tag) throws FormatException, IOException {
		
		NdefMessage empty_rec = new NdefMessage(new NdefRecord[]{createTextRecord()});
		
		NdefFormatable format = NdefFormatable.get(tag);

		if (format != null) {
			format.connect();
			try {
				format.format(empty_rec);
			} finally {
				format.close();
			}
			Toast.makeText(appContext, R.string.congratulation_tag_formated, Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(appContext, R.string.tag_not_formatable_nothing_done, Toast.LENGTH_LONG).show();
		} return;

		

	}
	
	private void placeholder(){}
	
	/**
	 * Builds a MIME record of type text/plain with no id bytes and no payload bytes, so the
	 * formatted tag holds one empty record.
	 */
	private NdefRecord createTextRecord() {
		NdefRecord recordNFC = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "text/plain".getBytes(Charset.forName("US-ASCII")), new byte[0], "".getBytes(Charset.forName("US-ASCII")));

		return recordNFC;
	}



	 /**
	  * PRO saves the choice to the "start_activity" preference and opens LChecker_norvato.
	  * Otherwise the name maps directly to an activity, with "Write_tag.class" opening this
	  * screen; unknown names do nothing.
	  */
	 void openScreen(String next_activity) {
		if (packageName.equals("com.norvato.NFC_ReTAG_PRO")) {

    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    		SharedPreferences.Editor editor = prefs.edit();
    		// commit writes synchronously, so the chosen name is stored before LChecker_norvato is
    		// launched.
    		editor.putString("start_activity", next_activity);
		    editor.commit();
			Intent launchActivity = new Intent(getBaseContext(), LChecker_norvato.class);
			startActivity(launchActivity);
        }else{
        	// Free package: names are compared exactly, so any other string opens nothing.
        	if (next_activity.equals("ShowDB.class")) {   
        		Intent launchActivity = new Intent(getBaseContext(), ShowDB.class);
        		startActivity(launchActivity);
        	} else if (next_activity.equals("ShowTemplate.class")) {   
        		Intent launchActivity = new Intent(getBaseContext(), ShowTemplate.class);
        		startActivity(launchActivity);
        	} else if (next_activity.equals("ReTag_prefs.class")) {   
    			Intent launchActivity = new Intent(getBaseContext(), ReTag_prefs.class);
    			startActivity(launchActivity);
            }else if (next_activity.equals("Write_tag.class")) {   
       			Intent launchActivity = new Intent(getBaseContext(), Ndef_format_tag.class);
       			startActivity(launchActivity);
        		
        	}
        }	
	}
	
	/**
	 * Checks formatability before prompting, so the user is never asked to confirm on a tag that
	 * cannot be formatted. The OK handler captures the tag, so the tag must still be in range when
	 * OK is tapped; otherwise connecting fails with IOException and the not-found toast appears.
	 */
	private void formatTagPrompt(final Tag tag) {
		if (NdefFormatable.get(tag) == null) {
			Toast.makeText(appContext, R.string.tag_is_not_formatable, Toast.LENGTH_LONG).show();
		}else{
		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.this_will_format_the_tag_all_data_will_be_deleted)
			       .setTitle(R.string.warning)
			       .setCancelable(true)
			       .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
							
			        	   try {
			        		   	formatTag(tag);
							} catch (FormatException e) {
								Log.e("ReTag",e.toString());
								Toast.makeText(appContext, R.string.failed_tag_not_formatable, Toast.LENGTH_LONG).show();
							} catch (IOException e) {
								Log.e("ReTag",e.toString());
								Toast.makeText(appContext, R.string.failed_tag_not_found_2, Toast.LENGTH_LONG).show();
							}
			           }
			       })
			       .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		  
		// Every dispatched intent goes straight to the format prompt.
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		formatTagPrompt(tag);
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	      super.onConfigurationChanged(newConfig);
	      // Locks the screen to portrait after any configuration change that reaches the activity.
	      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	 }
    
       
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.retag_format);
		packageName = getPackageName();
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		tagDb = new TAGDBAdapter(this);
		tagDb.open();
		NFC_ReTAG dmy = new NFC_ReTAG();
		appContext = getBaseContext();
		
		// Showing the home-as-up arrow makes the action bar deliver android.R.id.home, which
		// onMenuItemSelected handles.
		if (android.os.Build.VERSION.SDK_INT > 11) {
	    	getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	    if (Build.VERSION.SDK_INT >= 14) { 
	    	getActionBar().setDisplayHomeAsUpEnabled(true);
	    }
    	
		// SINGLE_TOP keeps tag dispatches in this instance, so they arrive in onNewIntent.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		
		placeholder();
    }
     
    @Override
    protected void onStart() {
    	super.onStart();
    	if(tagDb == null){
    		tagDb = new TAGDBAdapter(this);		
    	}
    	tagDb.open();
    }
 
    @Override
    public void onResume() {
    	super.onResume();
    	tagDb.open();
    	// Dispatch is enabled only while the activity is resumed and disabled again in onPause, as
    	// the NFC adapter requires.
    	if (nfcAdapter != null)
    		nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);
    	
    }
 
    @Override
    public void onPause() {
        super.onPause();
        if (nfcAdapter != null)
            nfcAdapter.disableForegroundDispatch(this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Closes the database adapter that onCreate, onStart and onResume open.
    	tagDb.close();
    	// Dismissing open dialogs keeps their windows from outliving the activity.
    	if(writeInfoDialog != null) {
    		writeInfoDialog.dismiss();
    	}
    	
    	if(pluginDialog != null) {
    		pluginDialog.dismiss();
    	}
    	if(placeholdersDialog != null) {
    		placeholdersDialog.dismiss();
    	}

    }

// Menu
    
  	@Override
  	public boolean onCreateOptionsMenu(Menu menu) {
  		MenuInflater inflater = getMenuInflater();
  		inflater.inflate(R.menu.menu_button_menu, menu);
  		return true;
  	}
  	
  	@Override
  	public boolean onMenuItemSelected(int featureId, MenuItem item) {
  		// true marks the item as handled; only unrecognised items take the superclass result.
  		boolean return_ = true;
        Dialog helpInfoDialog;
  		Dialog proDialog;
  		Dialog newInfoDialog;
  		Dialog disclaimerInfoDialog;

  		switch (item.getItemId()) {          

            case R.id.menu_bottom_prefs:
            	// Preferences go through openScreen, which in the PRO package also records the
            	// choice.
            	openScreen("ReTag_prefs.class");
            	break;
            case R.id.menu_info_rate_app:    			 
       			Toast toast = Toast.makeText(getApplicationContext(), R.string.loading_market, Toast.LENGTH_LONG);
	   		    toast.setGravity(Gravity.CENTER, 0, 0);
	   		 	toast.show();

    			// Failures starting the store, such as no app handling market links, are ignored
    			// after the loading toast.
    			try {
    			   Intent intent = new Intent(Intent.ACTION_VIEW);
    			   // Uses the runtime package name, so the link points at whichever package is
    			   // installed.
    			   intent.setData(Uri.parse("market://details?id="+packageName));
    			   startActivity(intent);
    			} catch (Exception e) {
    			} 
    	        break;
    	 	
            case R.id.menu_info_new:
            	newInfoDialog = new Dialog(this);
                newInfoDialog.setContentView(R.layout.new_text);        
                
                newInfoDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                newInfoDialog.setTitle(R.string.news); 
                newInfoDialog.setCancelable(true);
                
                Button dialogButton_new = (Button) newInfoDialog.findViewById(R.id.ok_new_button);                   
                dialogButton_new.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            newInfoDialog.dismiss();
                            }
                });
                 
                newInfoDialog.show();
            	break;
          
            case R.id.menu_info_disclaimer:
            	disclaimerInfoDialog = new Dialog(this);
            	disclaimerInfoDialog.setContentView(R.layout.disclaimer_text);        
                
            	disclaimerInfoDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            	disclaimerInfoDialog.setTitle(R.string.disclaimer); 
            	disclaimerInfoDialog.setCancelable(true);
                
                Button dialogButton_disclaimer = (Button) disclaimerInfoDialog.findViewById(R.id.ok_disclaimer_button);                   
                dialogButton_disclaimer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	disclaimerInfoDialog.dismiss();
                            }
                });
                 
                disclaimerInfoDialog.show();
            	break;                 
                
            // Reuses the activity-tag help layout with its checkbox hidden.
            case R.id.menu_write_info:				
				writeInfoDialog = new Dialog(this);
                writeInfoDialog.setContentView(R.layout.activitytag_text);        
                
                writeInfoDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                writeInfoDialog.setTitle(R.string.why_writing_tags); 
                writeInfoDialog.setCancelable(true);
                
                Button dialogButton = (Button) writeInfoDialog.findViewById(R.id.ok_activitytag_button);
                CheckBox cb_activitytag_txt = (CheckBox) writeInfoDialog.findViewById(R.id.cb_activitytag_txt);
                cb_activitytag_txt.setVisibility(View.GONE);
                // if button is clicked, close the custom dialog
                dialogButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            writeInfoDialog.dismiss();
                    }
                });
                 
                writeInfoDialog.show();
				break;
				
            case R.id.menu_plugin_info:
				
				AlertDialog.Builder builder_2 = new AlertDialog.Builder(this);
				builder_2.setMessage(R.string.message_expert_plugin)
				       .setTitle(R.string.title_AA_plugin)
				       .setCancelable(true)
				       .setPositiveButton(R.string.download_plugin,new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   try {
				     			   Intent intent = new Intent(Intent.ACTION_VIEW);
				     			   intent.setData(Uri.parse("market://details?id=norvato.NFC_ReTAG"));
				     			   startActivity(intent);
				     		   } catch (Exception e) {
				     		    }
				           }
				       })
				       .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				           }
				       });
				// Kept in pluginDialog so onDestroy can dismiss it.
				pluginDialog = builder_2.create();
            	pluginDialog.show();
				break;
				        		
            case R.id.menu_para_placeholders:
            	placeholdersDialog = new Dialog(this);
                placeholdersDialog.setContentView(R.layout.textbox_text);        
                
                placeholdersDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                placeholdersDialog.setTitle(R.string.menu_para_placeholders); 
                placeholdersDialog.setCancelable(true);
                TextView textbox_text1 = (TextView) placeholdersDialog.findViewById(R.id.textbox_text1);
                textbox_text1.setText(R.string.placeholder_hint_txt);
                
                Button dialogButton_textbox = (Button) placeholdersDialog.findViewById(R.id.ok_textbox_button);                   
                // if button is clicked, close the custom dialog
                dialogButton_textbox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	placeholdersDialog.dismiss();
                            }
                });
                 
                placeholdersDialog.show();
            	break;
            	
				
              
            case R.id.menu_bottom_help:
            	helpInfoDialog = new Dialog(this);
                helpInfoDialog.setContentView(R.layout.help_text);        
                
                helpInfoDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                helpInfoDialog.setTitle(R.string.help); 
                helpInfoDialog.setCancelable(true);
                
                Button dialogButton_help = (Button) helpInfoDialog.findViewById(R.id.ok_help_button);                   
                // if button is clicked, close the custom dialog
                dialogButton_help.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	helpInfoDialog.dismiss();
                            }
                });
                 
                helpInfoDialog.show();
            	break;
            	
            case R.id.menu_bottom_pro:
            	proDialog = new Dialog(this);
                proDialog.setContentView(R.layout.pro_text);        

                proDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                proDialog.setTitle(R.string.pro_version); 
                proDialog.setCancelable(true);
                
                Button dialogButton_pro = (Button) proDialog.findViewById(R.id.ok_pro_button);                   
                // if button is clicked, close the custom dialog
                dialogButton_pro.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	proDialog.dismiss();
                            }
                });
                
                Button downloadButton = (Button) proDialog.findViewById(R.id.download_button);
                downloadButton.setOnClickListener(new OnClickListener() {
                   @Override
      			 public void onClick(View arg0) {
      				 try {
      					   Intent intent = new Intent(Intent.ACTION_VIEW);
      					   intent.setData(Uri.parse("market://details?id=norvato.NFC_ReTAG"));
      					   startActivity(intent);
      				} catch (Exception e) {
      				} 
      			 }
                });
                 
                proDialog.show();
            	break;
            	
            // Up navigation returns to NFC_ReTAG; CLEAR_TOP removes the activities above it if it
            // is already in the task.
            case android.R.id.home:
            	  Intent intent = new Intent(this, com.norvato.NFC_ReTAG_FREE.NFC_ReTAG.class);
            	  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	  startActivity(intent);
            	  break;
				
			default:
				return_ =  super.onMenuItemSelected(featureId, item);
        }
		return return_;
	}

    
}
