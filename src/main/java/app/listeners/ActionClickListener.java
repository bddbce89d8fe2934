/*
 * Routes clicks from several screens through one listener. The action code chosen at construction
 * selects a branch, and each branch casts the stored activity and view to the screen and widget it
 * expects. Depending on the branch, it forwards a dialog's text to the plugin activity, resets a
 * tag counter and notifies content observers, or checks and saves a typed name. Other branches
 * store a checkbox preference or open a media picker.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvato.NFC_ReTAG.ConnectPlugin;
import com.norvato.NFC_ReTAG.R;
import com.norvato.NFC_ReTAG.ReTag_prefs;
import com.norvato.NFC_ReTAG.TagDB_Provider;
import com.norvato.NFC_ReTAG.TagEdit;
import com.norvato.NFC_ReTAG.TagEdit_GB;
import com.norvato.NFC_ReTAG.TemplateEdit;
import com.norvato.NFC_ReTAG.Write_ActivityTag;
import com.norvato.NFC_ReTAG.liste;

public final class ActionClickListener
implements View.OnClickListener {
   
   /**
    * Picks the branch in onClick; 0 to 6 have their own cases and every other value opens the
    * media picker.
    */
   public final int action;
   public final Activity activity;
   /**
    * The widget the branch reads or updates, not the clicked view v; it must match the type that
    * branch casts it to.
    */
   public final View view;
   
   public ActionClickListener(Activity activity, View view, int action){    
      this.action = action;   
      this.activity = activity;
      this.view =view;
   }
   
    @Override
   	public final void onClick(View v) {
      // A mismatched action, activity and view combination fails with a ClassCastException at the
      // cast in that branch.
      switch(this.action) {
         case 0:{
            
            // get plugin preference
            EditText timestampText = (EditText)view;
            String timestamp = timestampText.getText().toString();
            
            Log.e("NFC ReTag","plugin pref timestamp text: " + timestamp);
            
            // ConnectPlugin receives the typed timestamp as PARAMETER together with the fixed
            // codes ACTIVITY 5 and MODUS 4.
            Intent intent = new Intent(((ReTag_prefs)activity).getBaseContext(),ConnectPlugin.class);
            intent.putExtra("ACTIVITY", 5);
            intent.putExtra("PARAMETER", timestamp);
            intent.putExtra("MODUS", 4);
            
             // A failed start is only logged, so the dialog below is dismissed either way.
             try{
                   ((ReTag_prefs)activity).startActivity(intent);
            
              }catch(Exception e){
                 e.printStackTrace();
                 Log.e("NFC ReTag","plugin pref timestamp error");
              }
           
                  // close dialog
               ((ReTag_prefs)activity).timestampDialog.dismiss();

         break;
         }
      case 1: 
         
         // if item exist
         if(TagEdit.tagId!=null){
            
            // get TagEdit
            TagEdit tEdit = (TagEdit)activity;
            
                // The counter is reset in the database, then observers of smallTagUri with the tag
                // id appended are told so they reload that row. The displayed value is set to 1
                // directly rather than read back.
                tEdit.dbAdapter.resetCounter(TagEdit.tagId);
                
                // notify observers
                Uri uri = Uri.withAppendedPath(TagDB_Provider.smallTagUri,
                      String.valueOf(TagEdit.tagId));
                tEdit.getContentResolver().notifyChange(uri, null);
                
                TextView counterView = (TextView)view;
                counterView.setText(String.valueOf(1));
            
         }
         
            break;
         
      case 2: 
         
         // get name dialog
         EditText tagNameText = (EditText)view;
                                 
         // input not empty
         boolean tagNameSaved = false;
         TagEdit tEdit = (TagEdit)activity;
         
         // Only the exact empty string is rejected: "   " counts as a name. A rejected name leaves
         // the dialog open and shows a centered toast.
         if(!("".equals(tagNameText.getText().toString()))){
           tEdit.titleView.setText(tagNameText.getText().toString());
            
           tagNameSaved = true;
          // Save
          tEdit.saveTag();
          
         }
         
         
         
         if(tagNameSaved)
            
            tEdit.currentDialog.dismiss();
         else{
     			Toast toast =Toast.makeText(tEdit, R.string.not_empty,Toast.LENGTH_LONG ); 
        		toast.setGravity(Gravity.CENTER, 0, 0); 
        		toast.show();
         }
         
            break;
         
      case 3:
         
         //get TagEdit_GB
         TagEdit_GB tEdit_gb = (TagEdit_GB)activity;
         
             // Same reset and notify steps as action 1, but for the tag identified by
             // TagEdit_GB.currentRowId.
             tEdit_gb.dbAdapter.resetCounter(TagEdit_GB.currentRowId);
                
                // notify observers
             Uri uri = Uri.withAppendedPath(TagDB_Provider.smallTagUri,
                      String.valueOf(TagEdit_GB.currentRowId));
             tEdit_gb.getContentResolver().notifyChange(uri, null);
                
               TextView counterView = (TextView)view;
                counterView.setText(String.valueOf(1));
         
            break;
         
      case 4:
         
         //get name dialog
         EditText nameEditText = (EditText)view;
         
         // input not empty
         boolean nameSaved = false;
         TagEdit_GB tagEditGb = (TagEdit_GB)activity;
         
         // The title is updated before saveTag runs, and the dialog closes only after a save.
         if(!("".equals(nameEditText.getText().toString()))){
            
            tagEditGb.titleText.setText(nameEditText.getText().toString());
            
            nameSaved = true;
            
            // save 
          tagEditGb.saveTag(); 
         }
            
         if(nameSaved)
            
            tagEditGb.nameDialog.dismiss();
         else{
     			Toast toast =Toast.makeText(tagEditGb, R.string.not_empty,Toast.LENGTH_LONG ); 
        		toast.setGravity(Gravity.CENTER, 0, 0); 
        		toast.show();
         }
            break;
      case 5:
         
         //get name dialog
         EditText templateNameText = (EditText)view;
         
         // input not empty
         boolean templateNameSaved = false;
         TemplateEdit templateEdit = (TemplateEdit)activity;
         
         // The name goes into nameText before saveTemplateName is called; an empty input keeps the
         // dialog open.
         if(!("".equals(templateNameText.getText().toString()))){
            
            templateEdit.nameText.setText(templateNameText.getText().toString());
            
            templateNameSaved = true;
            
            // save 
          templateEdit.saveTemplateName(); 
         }
            
         if(templateNameSaved)
            
            templateEdit.dialog.dismiss();
         else{
     			Toast toast =Toast.makeText(templateEdit, R.string.not_empty,Toast.LENGTH_LONG ); 
        		toast.setGravity(Gravity.CENTER, 0, 0); 
        		toast.show();
         }
            break;
      case 6:
         
         boolean checked =((CheckBox)view).isChecked();
         
         
         Write_ActivityTag actTag = (Write_ActivityTag)activity;
         
         SharedPreferences.Editor editor;
         if(checked)
            editor =actTag.sharedPreferences.edit();
         else
            editor =actTag.sharedPreferences.edit();
         // Stores the box's current state, so unchecking writes false under the same key; commit
         // writes synchronously before the method returns.
         editor.putBoolean("dontShow_activitytag_txt", checked);
         editor.commit();
         break;
         
      default:
         
         int position = ((Spinner)view).getSelectedItemPosition();
         
         
         
         String mediaType = "audio";
         switch (position) {

       case 0: mediaType = "audio";
               break;
       case 1: mediaType = "video";
               break;

       case 2: mediaType = "image";
               break;
            }

         
          // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream; the
          // pick is delivered to the liste activity's result callback under request code 17.
          Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
          
          intent.setType( mediaType +"/*");


          intent.addCategory(Intent.CATEGORY_OPENABLE);
          
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

          ((liste)activity).startActivityForResult(intent, 17);
         break;
      
      
         
         
         }
         
   }
     
}
