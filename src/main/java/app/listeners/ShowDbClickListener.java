package app.listeners;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.norvato.NFC_ReTAG.R;
import com.norvato.NFC_ReTAG.ShowDB;

public final class ShowDbClickListener
implements View.OnClickListener {
   
   public final int action;
   public final ShowDB showDb;
   
   public ShowDbClickListener(ShowDB showDb, int action){      
      this.action=action; 
      this.showDb=showDb;     
   }
   
   
   @Override
        public final void onClick(View v) {
         // The market links can fail, for example with no app able to handle the market scheme;
         // the exception is logged and the toast and preference steps still run.
         switch(action){
      case 0:
        showDb.finish();
            break;
      case 1:
         {
         try
         {
         Intent intent = new Intent(Intent.ACTION_VIEW);
         // Opens the store page of the package named by ShowDB.appPackage.
         intent.setData(Uri.parse("market://details?id=" + ShowDB.appPackage));
         showDb.startActivity(intent);
         }
         catch (Exception e)
         {
         Log.d("SAFA",e.toString());
         }
         Toast.makeText(showDb.getBaseContext(),R.string.save,Toast.LENGTH_LONG).show();

         // The default shared preferences are reloaded onto showDb.prefs before editing; commit
         // writes synchronously.
         showDb.prefs = PreferenceManager.getDefaultSharedPreferences(showDb.getBaseContext());
         SharedPreferences.Editor editor = showDb.prefs.edit();
         editor.putBoolean("dontask", true);
         editor.commit();
         break;
         }
      
      case 2: 
         {
         try
         {
         Intent intent = new Intent(Intent.ACTION_VIEW);
         intent.setData(Uri.parse("market://details?id=" + "com.norvato.NFC_ReTAG_FREE"));
         showDb.startActivity(intent);
         }
         catch (Exception e)
         {
         Log.d("SAFA",e.toString());
         }
         showDb.prefs = PreferenceManager.getDefaultSharedPreferences(showDb.getBaseContext());
         SharedPreferences.Editor editor = showDb.prefs.edit();
         editor.putBoolean("dontask", true);
         editor.commit();

         Toast.makeText(showDb.getBaseContext(),R.string.save,Toast.LENGTH_LONG).show();
         break;
         }
         
      // Unlike codes 1 and 2, this branch leaves dontask unchanged.
      default: //open google market upgrade

         try
         {
         Intent intent = new Intent(Intent.ACTION_VIEW);
         intent.setData(Uri.parse("market://details?id=" + "com.norvato.NFC_ReTAG_PRO"));
         showDb.startActivity(intent);
         }
         catch (Exception e)
         {
         Log.d("SAFA",e.toString());
         }

         Toast.makeText(showDb.getBaseContext(),R.string.save,Toast.LENGTH_LONG).show();
         
      }
   }
   
   
}
