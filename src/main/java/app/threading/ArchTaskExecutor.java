/*
 * Keeps one lazily built instance per process and posts runnables onto the main looper through a
 * handler held by its DefaultTaskExecutor, made on the first post; sMainThreadExecutor reaches
 * this posting path through getInstance.
 */
package app.threading;

import executor.TaskExecutorBase;

import android.os.Looper;

/**
 * Lazily created singleton that owns the default executor and posts
 * runnables to the main thread.
 */
public final class ArchTaskExecutor
    extends TaskExecutorBase
{
    public static volatile ArchTaskExecutor sInstance;

    public static final DispatchExecutor sMainThreadExecutor=new DispatchExecutor(0);

    public final DefaultTaskExecutor defaultExecutor=new DefaultTaskExecutor();


    /**
     * Fetches the one-and-only instance
     *
     * @return instance of this object
     */
    public static ArchTaskExecutor getInstance()
    {
        // Fast path without locking; the volatile field makes a fully built instance visible to
        // other threads.
        if (sInstance!=null)
        {
            return sInstance;
        }
        
        synchronized (ArchTaskExecutor.class)
        {
            if (sInstance==null)
            {
                sInstance=new ArchTaskExecutor();
            }
        }
        
        return sInstance;
    }


    public final void postToMainThread(Runnable runnable)
    {
        DefaultTaskExecutor defaultExecutor=this.defaultExecutor;

        if (defaultExecutor.mainHandler==null)
        {
            synchronized (defaultExecutor.lock)
            {
                // Checked again under the executor's lock, so racing first posts create only one
                // handler.
                if (defaultExecutor.mainHandler==null)
                {
                    defaultExecutor.mainHandler=DefaultTaskExecutor.createHandler(Looper.getMainLooper());
                }
            }
        }
        
        defaultExecutor.mainHandler.post(runnable);
    }
}
