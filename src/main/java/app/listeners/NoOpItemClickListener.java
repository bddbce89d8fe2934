/*
 * Item click handler that does nothing when a list row is tapped.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

public final class NoOpItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
    }
}
