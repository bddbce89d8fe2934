package loader;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

import x.AsyncLoaderListener;

/**
 * A loader that the screens return from onCreateLoader. loadData runs on a background thread
 * (androidx AsyncTaskLoader) and its result reaches onLoadFinished on the main thread. The last
 * result is kept for the next start; a cursor that is replaced or dropped is closed.
 */
public class AsyncDataLoader extends AsyncTaskLoader<Object> {
	public final Context context;
	public AsyncLoaderListener loadTask;
	public Object result;

	public AsyncDataLoader(Context context) {
		super(context);
		this.context = context;
	}

	public Object loadData() {
		return null;
	}

	@Override
	public Object loadInBackground() {
		return loadData();
	}

	public void executePendingTask() {
		if (loadTask != null) {
			loadTask.run();
		}
	}

	@Override
	public void deliverResult(Object data) {
		if (isReset()) {
			close(data);
			return;
		}
		Object old = result;
		result = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
		if (old != data) {
			close(old);
		}
	}

	@Override
	protected void onStartLoading() {
		if (result != null) {
			deliverResult(result);
		}
		if (takeContentChanged() || result == null) {
			forceLoad();
		}
	}

	@Override
	public void onCanceled(Object data) {
		close(data);
	}

	@Override
	protected void onReset() {
		cancelLoad();
		close(result);
		result = null;
	}

	public static void close(Object data) {
		if (data instanceof Cursor) {
			((Cursor) data).close();
		}
	}
}
