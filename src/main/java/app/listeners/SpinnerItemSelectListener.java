/*
 * Keeps the static Write_smarttag.selectedModel in step with a spinner's choice; the listener
 * itself holds no state.
 */
package app.listeners;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.norvato.NFC_ReTAG.Write_smarttag;

public final class SpinnerItemSelectListener implements AdapterView.OnItemSelectedListener {

    // stores the text of the selected spinner item in Write_smarttag.selectedModel
    @Override
    public final void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        try {
            // A null item leaves the previous model in place.
            if (parentView.getItemAtPosition(position) != null) {
                Write_smarttag.selectedModel = parentView.getItemAtPosition(position).toString();
            }
        } catch (Exception e) {
            // Failures from the adapter or toString are logged, not rethrown, so the field keeps
            // its last stored text.
            Log.d("Error spinner smarttag", e.getMessage(), e);
        }
    }

    /**
     * Clearing the selection keeps whatever model was last stored.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> parentView) {
    }
}
