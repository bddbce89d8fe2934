package callbacks;

import android.os.Bundle;

import loader.AsyncDataLoader;

/**
 * What a screen implements to use loaders through Pu.f(activity): it creates the loader for an
 * id and gets its result, or its reset, on the main thread.
 */
public interface CursorLoaderCallbacks {
	AsyncDataLoader onCreateLoader(int id, Bundle args);

	void onLoadFinished(AsyncDataLoader loader, Object data);

	void onLoaderReset(AsyncDataLoader loader);
}
