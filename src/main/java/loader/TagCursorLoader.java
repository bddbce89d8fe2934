package loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Loads the rows of a TagDB_Provider URI with the given columns through the ContentResolver.
 * loadCursor and loadInBackground run the query on the calling thread; as a loader it runs in
 * the background.
 */
public class TagCursorLoader extends AsyncDataLoader {
	public final Uri uri;
	public final String[] projection;

	public TagCursorLoader(Context context, Uri uri, String[] projection) {
		super(context);
		this.uri = uri;
		this.projection = projection;
	}

	@Override
	public Cursor loadInBackground() {
		return loadCursor();
	}

	public Cursor loadCursor() {
		return context.getContentResolver().query(uri, projection, null, null, null);
	}
}
