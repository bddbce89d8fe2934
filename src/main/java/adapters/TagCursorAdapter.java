package adapters;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Binds cursor columns to the views of a row layout (android.widget.SimpleCursorAdapter). Every
 * text goes through bindText, which subclasses override to format it.
 */
public class TagCursorAdapter extends SimpleCursorAdapter {

	public TagCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}

	@Override
	public void setViewText(TextView v, String text) {
		bindText(v, text);
	}

	public void bindText(TextView v, String text) {
		v.setText(text);
	}
}
