/*
 * Fills the title and uid fields of the widget setup screen from the tag row picked in an adapter
 * view, and keeps the picked uid in selectedUid.
 */
package app.listeners;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.norvato.NFC_ReTAG.Widget_config;

public final class WidgetConfigItemSelectedListener implements AdapterView.OnItemSelectedListener {
    /**
     * Last uid copied from the cursor; null until a selection reaches a non-empty cursor.
     */
    public String selectedUid;
    public final Widget_config config;
    public final EditText titleText;
    public final EditText uidText;

    public WidgetConfigItemSelectedListener(Widget_config config, EditText titleText, EditText uidText) {
        this.config = config;
        this.titleText = titleText;
        this.uidText = uidText;
    }

    public final void onNothingSelected(AdapterView parent) {
    }

    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        Widget_config config = this.config;
        Cursor tagCursor = config.tagCursor;
        // With a null or empty cursor nothing changes, and selectedUid keeps its previous value.
        if (tagCursor != null && tagCursor.getCount() > 0) {
            // Assumes the list position matches the cursor row; the uid and title columns must
            // exist or getColumnIndexOrThrow throws.
            config.tagCursor.moveToPosition(position);
            selectedUid = config.tagCursor.getString(config.tagCursor.getColumnIndexOrThrow("uid"));
            titleText.setText(config.tagCursor.getString(config.tagCursor.getColumnIndexOrThrow("title")));
            uidText.setText(selectedUid);
        }
    }
}
