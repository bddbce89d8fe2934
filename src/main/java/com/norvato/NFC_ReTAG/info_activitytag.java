/*
 * Shows the settings carried in a beamed payload as a two-column list of option name and readable
 * value. onCreate opens the tag database, sets the layout and finds the list. onResume reads the
 * "BEAMED" extra and splits it into key/value pairs. It turns each key into a label from a string
 * array and decodes each value by a per-key rule, some of which query the database, a content
 * provider or the package manager. The rows feed a SimpleAdapter, and then a thread running
 * DispatchRunnable(15, this) starts. onDestroy closes the database.
 */
package com.norvato.NFC_ReTAG;

import app.dispatch.DispatchRunnable;

import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.FragmentActivity;


import java.util.ArrayList;
import java.util.HashMap;

public class info_activitytag extends FragmentActivity
{
    public TAGDBAdapter DB;
	public PackageManager pm;
	public ListView listView ;
	/**
	 * These fields are rewritten for every pair in onResume, so between calls they hold only the
	 * last decoded pair.
	 */
	public String label,value,rawData;
	// thread that closes this activity
    public Thread thread2;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        
        // The adapter must exist before onResume, which opens it again and uses it to look up
        // templates for key 44.
        DB=new TAGDBAdapter(this);
        DB.openDatabase();
        
    	setContentView(R.layout.activitytag);
        pm = getBaseContext().getPackageManager();
        listView = (ListView) findViewById(android.R.id.list);
        
        setTitle(R.string.beamed_info);
    }
    @Override
	public final void onResume() 
    {
    	super.onResume();
    	// Opened again on every resume; the only close is in onDestroy.
    	DB.openDatabase();

        Bundle bundle=getIntent().getExtras();
        
        // With no extras, nothing is listed and no finishing thread starts.
        if(bundle != null)
        {
        	// beamed data: alternating option index and value, separated by "°"
        	String beamedData=bundle.getString("BEAMED", "");
        	// The -1 limit keeps trailing empty fields, so "7°2°12°" gives four parts and the
        	// pairs (7,"2") and (12,""); the empty value then fails parseInt for key 12, and that
        	// row is skipped.
        	String [] beamed=beamedData.split("°",-1); 
            int cnt=beamed.length;
            
            // A payload with no separator yields a single part, so nothing is shown.
            if(cnt>1)
            {
            	Log.v("safa", "Count: "+cnt);
            	
        		String [] tagNames = getResources().getStringArray(R.array.activity_order);
        		String [] listValues = getResources().getStringArray(R.array.onofftoggle);
            	String [] typeVal=getResources().getStringArray(R.array.ringerarray);
            	String [] statusVal=getResources().getStringArray(R.array.mediabuttons);
            	String [] nfcProfileValues=getResources().getStringArray(R.array.display_timeout_array);
            	String [] rotationValPos=getResources().getStringArray(R.array.stay_on_array);
            	String [] optionValues=getResources().getStringArray(R.array.bt_discoverability);
            	String[] presetTypes=getResources().getStringArray(R.array.dnd_modes);
            	// options whose value is an index into listValues
            	int[] listKeys = {20, 21, 5, 6, 8, 27, 22, 26, 41, 46, 47};
            	int key;
            		    		
				ArrayList<HashMap<String, String>> array=new ArrayList<HashMap<String,String>>();
				
            	HashMap<String, String> map;
            	// Steps by two and needs both halves of a pair, so an odd trailing part is
            	// ignored: five parts give pairs at 0 and 2 only.
            	for(int i=0;i+1<cnt;i=i+2)
            	{
            		try
            		{
            		key=Integer.parseInt(beamed[i]);
            		
            		// A key outside the activity_order array throws IndexOutOfBoundsException,
            		// which the catch below turns into a skipped row.
            		label=tagNames[key];
            		
            		value=beamed[i+1];
            		// rawData keeps the received text, which later branches read while value is
            		// being replaced.
            		rawData=value;
            		
            		// Keys 12, 7, 31, 32, 37 and 49 carry an index into their own string array;
            		// for example, key 7 with "2" shows ringerarray[2].
            		if(key==12)
            		{
            			value=statusVal[Integer.parseInt(value)];	
                	}
            		else if(key==7)
                	{
                		value=typeVal[Integer.parseInt(value)];	
                	}
                	else if(key==31)
                	{
                		value=nfcProfileValues[Integer.parseInt(value)];
                	}
                	else if(key==32)
                	{
                		value=rotationValPos[Integer.parseInt(value)];
                	}
            		else if(key==37)
            		{
            			value=optionValues[Integer.parseInt(value)];
            		}
            		else if(key==36)
            		{
            			try
            			{
            				// Shows the part after the first "/#/", so "a/#/b" gives "b"; with no
            				// separator, the local catch leaves the raw value.
            				value=rawData.split("/#/", -1)[1];
            			}
            			catch(Exception e)
            			{
            				e.printStackTrace();
            			}
            		}
            		else if((key==40) || (key==38) || (key==39))
            		{
            			// Keys 38, 39 and 40 show a fixed word in place of their payload.
            			value=getString(R.string.file);
            		}
            		else if(key==49)
            		{
            			value=presetTypes[Integer.parseInt(value)];
            		}
            		else if(key==44)
            		{
                		// The id is shown as text unless a template row with that id supplies its
                		// template_name.
                		int id = Integer.parseInt(value);
                		String templateName = String.valueOf(id);
            			try
            			{
                        	Cursor templateCursor=DB.fetchTemplate(Long.valueOf(id));
                        	if(null!=templateCursor && templateCursor.getCount()>0)
                        	{
                    			templateCursor.moveToFirst();
                    			templateName=templateCursor.getString(templateCursor.getColumnIndexOrThrow("template_name"));
                        	}
                        	templateCursor.close();
            			}
            			catch(IllegalArgumentException e)
            			{
            				e.printStackTrace();
            			}

        				value= templateName;
            		}
            		else if(key==53)
            		{
            			String first="",second="",third="",fourth="";
            			
            			// Each of the four digits maps 2, 1 and 0 to a debit, credit or pre
            			// string, and any other digit gives an empty part, so "2100" shows the
            			// debit, credit, pre and pre strings joined by spaces.
            			if(value.substring(0, 1).equals("2"))
        				{
        					first=getString(R.string.uc_soft_debit);
        				}
        				else if(rawData.substring(0, 1).equals("1"))
        				{
        					first=getString(R.string.uc_soft_credit);
        				}
        				else if(rawData.substring(0, 1).equals("0"))
        				{
        					first=getString(R.string.uc_soft_pre);
        				}
        				
            			if(rawData.substring(1, 2).equals("2"))
        				{
        					second=getString(R.string.uc_soft_debit);
        				}
        				else if(rawData.substring(1, 2).equals("1"))
        				{
        					second=getString(R.string.uc_soft_credit);
        				}
        				else if(rawData.substring(1, 2).equals("0"))
        				{
        					second=getString(R.string.uc_soft_pre);
        				}
            			
            			if(rawData.substring(2, 3).equals("2"))
        				{
        					third=getString(R.string.uc_soft_debit);
        				}
        				else if(rawData.substring(2, 3).equals("1"))
        				{
        					third=getString(R.string.uc_soft_credit);
        				}
        				else if(rawData.substring(2, 3).equals("0"))
        				{
        					third=getString(R.string.uc_soft_pre);
        				}
            			
            			if(rawData.substring(3, 4).equals("2"))
        				{
        					fourth=getString(R.string.uc_soft_debit);
        				}
        				else if(rawData.substring(3, 4).equals("1"))
        				{
        					fourth=getString(R.string.uc_soft_credit);
        				}
        				else if(rawData.substring(3, 4).equals("0"))
        				{
        					fourth=getString(R.string.uc_soft_pre);
        				}
        				
            			value = first + " " + second + " " + third + " " + fourth;
            		}
            		else if(key==54)
        			{
                		// Drops the first character.
                		value=value.substring(1);	
        			}
                	else if(key==33)
                	{
        				// The first two characters give the length of the text that follows, so
        				// "05helloXY" shows "hello ***".
        				int len=Integer.parseInt(value.substring(0, 2));
        				value = rawData.substring(2,len+2)+" ***";
                	}
                	else if((key==42) || (key==43))
                	{
                		int len=Integer.parseInt(value.substring(0, 2));
                		// A "-9" prefix parses to -9 and shows the rest after a fixed prefix;
                		// otherwise "03abcdef" splits into "abc def".
                		if(len==-9)
                		{
                			value="ReTag BC "+rawData.substring(2);
                		}
                		else
                		{
                			value=rawData.substring(2, len+2)+" "+rawData.substring(len+2);
                		}
                	}
            		else if(key==50)
            		{
            			try
            			{
            				// The first three characters form a code; any code but "-99" treats
            				// the rest as a row id under smallTagUri, so "00112" looks up row 12
            				// and shows its title followed by " C:001", or "N/A" when no row
            				// matches.
            				String code=value.substring(0, 3);
            				if("-99".equals(code))
            				{
            					value=getString(R.string.reset_all_cycles);
            				}
            				else
            				{
            					Uri titleUri=Uri.withAppendedPath(TagDB_Provider.smallTagUri, value.substring(3));
            					String[] projection={"title", "a._id"};
            					Cursor cursor=getBaseContext().getContentResolver().query(titleUri, projection, null, null, null);
            					String title;
            					if(cursor != null && cursor.getCount()>0)
            					{
            						cursor.moveToFirst();
            						title=cursor.getString(cursor.getColumnIndexOrThrow("title"));
            					}
            					else
            					{
            						title="N/A";
            					}
            					if(cursor != null) cursor.close();
            					value=title+" C:"+code;
            				}
            			}
            			catch(IllegalArgumentException e)
            			{
            				e.printStackTrace();
            			}
            		}
            		else if(key==52)
            		{
            			try 
            			{		
            				Uri imageUri = Uri.parse(value);
            				
            				// Non-content URIs show their last path segment; content URIs are
            				// queried for the image's display name, and any exception leaves the
            				// raw value.
            				if(!rawData.startsWith("content:"))
            				{
            					value = imageUri.getLastPathSegment();
            				}
            				else
            				{
            					ContentResolver cr = getBaseContext().getContentResolver(); 
            					Cursor cursor = cr.query(imageUri, null,null, null, null);
            					//should ret only 1
            					try
            					{
            						if(cursor != null && cursor.moveToFirst())
            						{
            							cursor.moveToFirst();
            							value=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
            						}
            					}
            					finally
            					{
            						cursor.close();
            					}
            				}
            			} 	
            			catch(Exception e)
            			{
            				e.printStackTrace();
            			}
            		}
            		else if(key==51)
        			{
            			// The first character is skipped and the next six become hh:mm:ss, so
            			// "0123045" shows "12:30:45".
            			String time = rawData.substring(1, 3);
            			time+=":"+rawData.substring(3, 5)+":"+rawData.substring(5, 7);
                		value=time;
        			}
            		else if((key==9) || (key==45))
            		{	
                    	try 
        				{
        					// Shows the app label for a package name; an unknown package keeps the
        					// name itself.
        					ApplicationInfo ai = pm.getApplicationInfo(value, PackageManager.GET_META_DATA);
        					value = (String) pm.getApplicationLabel(ai);
        				} 
        				catch (PackageManager.NameNotFoundException e) 
        				{
        					e.printStackTrace();
        				}
            		}
            		else if(key==55)
            		{
            			// Characters 1 to 4 give the length of the text from index 5, so
            			// "x0003abcde" shows "abc".
            			int len=Integer.parseInt(value.substring(1, 5));
            			value=rawData.substring(5, len+5);
            		}
            		else
            		{
            			// Only keys in listKeys are mapped through onofftoggle; any other
            			// unhandled key shows its raw value.
            			for(int j1=0;j1<listKeys.length;j1++) 
            			{    				 				
            				if(listKeys[j1]==key) 
            				{
            					value= listValues[Integer.parseInt(rawData)];	
            					
            					break;     					 					
            				} 
            			} 
            		}
            		
            		}
            		catch(NumberFormatException | IndexOutOfBoundsException e)
            		{
            			// A bad number or an out-of-range index drops only this pair; the loop
            			// goes on with the next one.
            			e.printStackTrace();
            			continue;
            		}
            		
                	// A new map for each row, so rows never share entries.
                	map=new HashMap<String, String>();
                	map.put("value1",label);
     				map.put("value2", value);
    				array.add(map);
            	}
            	
            	// Create the adapter for the listview
    			String[] from = {"value1","value2"};
    			// Matched by position: value1 fills the label view and value2 fills the value
    			// view.
    			int[] to = {R.id.label, R.id.igenotypeFramListItem_value};
    			
    			SimpleAdapter adapter = new SimpleAdapter(this,array,R.layout.tag_activity_card,from,to) ;
    			listView.setAdapter(adapter);
    			
            	// start the thread that closes this activity
            	Runnable r=new DispatchRunnable(15,this);
                thread2 = new Thread(r); 
                // Named so this thread can be told apart in thread dumps.
                thread2.setName("activityTag_finish");
            	thread2.start(); 
            }
        }
    }
    @Override
	public final void onDestroy() 
    {
		super.onDestroy();
		
		// Paired with the openDatabase calls in onCreate and onResume.
		DB.closeDatabase();
	}
}
