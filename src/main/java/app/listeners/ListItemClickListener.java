/*
 * Handles taps on list rows for several screens, choosing its branch by the action code given at
 * construction. Most branches pass the tapped row id to an edit screen or a method of the host.
 * For launch selection, one branch either asks for an exported activity of the tapped package or
 * stores that app's label and package directly. The last branch applies an icon choice to the
 * widget configuration screen.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import com.norvato.NFC_ReTAG.R;
import com.norvato.NFC_ReTAG.ShowDB;
import com.norvato.NFC_ReTAG.ShowTemplate;
import com.norvato.NFC_ReTAG.Show_Launch_List;
import com.norvato.NFC_ReTAG.TagEdit;
import com.norvato.NFC_ReTAG.TagEdit_GB;
import com.norvato.NFC_ReTAG.TemplateEdit;
import com.norvato.NFC_ReTAG.Widget_config;

import java.util.ArrayList;

public final class ListItemClickListener
implements AdapterView.OnItemClickListener {
   
   public final int action;
   /**
    * Cast in each branch to the screen that action belongs to, so the action code and host type
    * must agree.
    */
   public final FragmentActivity host;
   
   public ListItemClickListener(FragmentActivity host, int action){      
      this.host=host;
      this.action =action;
   }
   
   @Override
   	public final void onItemClick(AdapterView<?> a, View v, int position, long id) {
 		  
      
      // Each case casts host to a different activity; a wrong pairing throws ClassCastException,
      // which is caught only in cases 0, 1, 3, 4 and 5.
      switch(action){
      case 0:
         
         
         try{
            // opens an edit window 
            Intent intentT = new Intent(((ShowDB)host).getBaseContext(),TagEdit.class );            
            //  over we transfer the row id 
            intentT.putExtra("_id",id);           
            // expected answer
            ((ShowDB)host).startActivityForResult(intentT, 1);
         
         }catch(Exception e){}
               
            break;
         
      case 1: 
         
            try{
               // start edit
               Intent intentT = new Intent(((ShowTemplate)host).getBaseContext(),TemplateEdit.class);  
               // transfers the id to the edit view       
               intentT.putExtra("_id",id);
               // pattern for expected answer
               ((ShowTemplate)host).startActivityForResult(intentT, 1);
            }catch(Exception e){}
         
            
            break;
         
      case 2: 
         
            
            Show_Launch_List sAct = (Show_Launch_List) host;
            // Launch type 36 asks for one activity of the chosen package. Types 45 and all others
            // return the selection at once, with activityName "45" or "9".
            if( sAct.launchType ==36){
               
                // Set before the dialog opens, so this value is already in place when the user
                // picks an activity or cancels.
                Show_Launch_List.activityName = "36";
               
               // get package name
                  String name = Show_Launch_List.packageNames.get(position).toString();
                  
                  PackageManager pm =sAct.getPackageManager();
                  
                  
                  ArrayList<String> activitiesList = new ArrayList<String>(); 
                  PackageInfo apackage = new PackageInfo(); 
                  try {
                   // If the package is not found, apackage stays an empty PackageInfo whose
                   // activities array is null, so the list ends up empty and the dialog shows no
                   // entries.
                   apackage = pm.getPackageInfo(name, PackageManager.GET_ACTIVITIES);
                 } catch (PackageManager.NameNotFoundException e2) {
                   e2.printStackTrace();
                 } 

                 if(apackage.activities!=null)
                 for(ActivityInfo activity: apackage.activities){ 
                   // Only exported activities are listed, because other packages' non-exported
                   // activities cannot be started from here.
                   if(activity!=null)
                    if(activity.exported== true)
                    
                      activitiesList.add(activity.name); 
                 } 
                 final String[] intents = activitiesList.toArray(new String[activitiesList.size()]);  
               
                   
                   AlertDialog.Builder builder = new AlertDialog.Builder(sAct);                  
                   builder.setTitle(R.string.ch_activity);
                   // The chooser gets this listener, the shown names, the package name and mode 2;
                   // cancelling goes to MultiActionClickListener with code 16.
                   builder.setItems(intents, new ChoiceClickListener(this,intents, name,2));
                   
                   builder.setNegativeButton(R.string.bt_cancel, new MultiActionClickListener(16,this)); 
                   
                   // Kept on the host so the dialog stays reachable after this method returns.
                   sAct.dialog = builder.create();
                   sAct.dialog.show();
                    
               
               
            }else if(sAct.launchType ==45){
               

               Show_Launch_List.activityName = "45";
               // appLabels and packageNames must be index-aligned with the list, or the wrong
               // entry is returned.
               sAct.value = Show_Launch_List.appLabels.get(position);
               sAct.unit = Show_Launch_List.packageNames.get(position);
               
               // value and unit are filled in first because they hold the label and package of the
               // tapped row.
               sAct.saveActivity();
                   
               
            }else{
                   

               Show_Launch_List.activityName = "9";
               sAct.value = Show_Launch_List.appLabels.get(position);
               sAct.unit = Show_Launch_List.packageNames.get(position);
               
               sAct.saveActivity();
                   
               
            }
            break;
            
      case 3: 
         TagEdit tEdit = (TagEdit)host;
         try{
            // get row id
             tEdit.selectedActivityId = id;              
              // selectedActivityId is set before openActivityList runs. Exceptions are swallowed.
              tEdit.openActivityList(TagEdit.tagId,tEdit.selectedActivityId);
              
         }catch(Exception e){}
         
         break;
         
      case 4:
         TagEdit_GB tEdit_gb = (TagEdit_GB)host;
         try{
            // get row id
             tEdit_gb.selectedActivityId = id;              
             // Same pattern as case 3, keyed by the static TagEdit_GB.currentRowId; any exception
             // from opening the list is silently dropped.
             tEdit_gb.openActivityList(TagEdit_GB.currentRowId,tEdit_gb.selectedActivityId);
              
         }catch(Exception e){}
         
         break;
      case 5:
         TemplateEdit tEdit_Template = (TemplateEdit)host;
         try{
            // get row id
            tEdit_Template.activityId = id;              
            // Uses the template's id and the tapped activity's row id; failures are silently
            // ignored.
            tEdit_Template.openActivityList(tEdit_Template.templateId,tEdit_Template.activityId);
              
         }catch(Exception e){}
         
         break;
         
      default: 
         Widget_config wConfig = (Widget_config)host;
         // position indexes iconIds directly, so the icon array must list icons in the same order
         // as the dialog's rows.
         wConfig.selectedIcon = wConfig.iconIds[position];
         // The option view is hidden for the two partial icons and shown for all others.
         wConfig.iconPreview.setImageResource(wConfig.selectedIcon);
         
         // write or read tag
         if(wConfig.selectedIcon == R.drawable.write_tag_partial || wConfig.selectedIcon == R.drawable.read_empty_partial )
            wConfig.optionView.setVisibility(View.GONE);
         else
            wConfig.optionView.setVisibility(View.VISIBLE);
         
         // close dialog
         wConfig.iconDialog.dismiss();
         break;
         
      }
        
       
         
  }

}
