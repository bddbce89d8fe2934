package callbacks;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import loader.AsyncDataLoader;

/**
 * What a screen implements to use loaders through androidx's LoaderManager: it creates the loader
 * for an id and gets its result, or its reset, on the main thread.
 */
public interface CursorLoaderCallbacks extends LoaderManager.LoaderCallbacks<Object> {
	@Override
	AsyncDataLoader onCreateLoader(int id, Bundle args);

	void onLoadFinished(AsyncDataLoader loader, Object data);

	void onLoaderReset(AsyncDataLoader loader);

	@Override
	default void onLoadFinished(Loader<Object> loader, Object data) {
		onLoadFinished((AsyncDataLoader) loader, data);
	}

	@Override
	default void onLoaderReset(Loader<Object> loader) {
		onLoaderReset((AsyncDataLoader) loader);
	}
}
