/*
 * Stands in for the shrunk helper com.google.android.gms.internal.ads.Pu whose f(activity) gives
 * the screens their loader manager. It hands on to androidx.loader's LoaderManager for the
 * activity; h is initLoader and i is restartLoader.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import callbacks.CursorLoaderCallbacks;
import loader.AsyncDataLoader;

public final class Pu {
	public final LoaderManager manager;

	public Pu(LoaderManager manager) {
		this.manager = manager;
	}

	public static Pu f(FragmentActivity activity) {
		return new Pu(LoaderManager.getInstance(activity));
	}

	public AsyncDataLoader initLoader(int id, Bundle args, CursorLoaderCallbacks callbacks) {
		return (AsyncDataLoader) manager.initLoader(id, args, adapt(callbacks));
	}

	public AsyncDataLoader restartLoader(int id, Bundle args, CursorLoaderCallbacks callbacks) {
		return (AsyncDataLoader) manager.restartLoader(id, args, adapt(callbacks));
	}

	public AsyncDataLoader h(int id, Bundle args, CursorLoaderCallbacks callbacks) {
		return initLoader(id, args, callbacks);
	}

	public AsyncDataLoader i(int id, Bundle args, CursorLoaderCallbacks callbacks) {
		return restartLoader(id, args, callbacks);
	}

	public static LoaderManager.LoaderCallbacks<Object> adapt(final CursorLoaderCallbacks callbacks) {
		return new LoaderManager.LoaderCallbacks<Object>() {
			@Override
			public Loader<Object> onCreateLoader(int id, Bundle args) {
				AsyncDataLoader loader = callbacks.onCreateLoader(id, args);
				if (loader != null) {
					loader.id = id;
				}
				return loader;
			}

			@Override
			public void onLoadFinished(Loader<Object> loader, Object data) {
				callbacks.onLoadFinished((AsyncDataLoader) loader, data);
			}

			@Override
			public void onLoaderReset(Loader<Object> loader) {
				callbacks.onLoaderReset((AsyncDataLoader) loader);
			}
		};
	}
}
