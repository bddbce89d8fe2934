/*
 * Preference click handler that reports every click as handled by returning true.
 */
package app.listeners;

import android.preference.Preference;

public final class PreferenceClickAllower
implements Preference.OnPreferenceClickListener {

   @Override
   public final boolean onPreferenceClick(Preference preference) {
      return true;
   }      
      
}
