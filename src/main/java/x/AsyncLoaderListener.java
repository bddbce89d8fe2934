package x;

import loader.AsyncDataLoader;

/**
 * A fresh load of its loader: run (through loader.executePendingTask) starts the background
 * load, whose result reaches the loader's callbacks on the main thread.
 */
public class AsyncLoaderListener implements Runnable {
	public final AsyncDataLoader loader;

	public AsyncLoaderListener(AsyncDataLoader loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		loader.forceLoad();
	}
}
