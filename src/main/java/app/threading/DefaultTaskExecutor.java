package app.threading;

import executor.TaskExecutorBase;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the disk I/O thread pool and the lazily created main thread handler.
 */
public final class
        DefaultTaskExecutor
        extends TaskExecutorBase
{

    public volatile Handler mainHandler;
    public final Object lock=new Object();
    /**
     * Each instance builds its own pool of at most four threads named arch_disk_io_N; tasks beyond
     * four wait in the queue.
     */
    public final ExecutorService diskExecutor= Executors.newFixedThreadPool(4,new NamedThreadFactory(0));


    // Creates an asynchronous handler; falls back to a plain handler if the hidden constructor is not accessible.
    public static Handler createHandler(Looper looper)
    {
        // From API 28 the public factory gives an asynchronous handler directly.
        if (Build.VERSION.SDK_INT>=28)           // P
        {
            return Handler.createAsync(looper);
        }

        try
        {
            // Earlier versions reach the hidden (Looper, Callback, boolean) constructor by
            // reflection, passing true for asynchronous.
            return Handler.class.getDeclaredConstructor(
                     Looper.class
                    ,Handler.Callback.class
                    ,boolean.class
                )
                .newInstance(looper,null,Boolean.TRUE);
        }
        catch (final IllegalAccessException |InstantiationException |NoSuchMethodException ignored)
        {   return new Handler(looper);
        }
        catch (final InvocationTargetException e)
        {   return new Handler(looper);
        }
    }

}
