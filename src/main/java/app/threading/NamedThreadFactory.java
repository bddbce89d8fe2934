package app.threading;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory that names its threads with a running number:
 * "arch_disk_io_%d" for type 0, "ModernAsyncTask #" for any other type.
 *
 * Uses {@link AtomicInteger} as this is used by more than one thread
 * and requires race condition avoidance.
 */
public final class NamedThreadFactory
        implements ThreadFactory
{

    public final int                   mode;
    public final AtomicInteger threadCount;

/**
 *
 * @param type - 1 starts numbering at 1, any other type at 0
 */
    public NamedThreadFactory(int type)
    {
        mode=type;
        switch (type) {
            case 1:
            threadCount= new AtomicInteger(1);
            return;

            default:
            threadCount= new AtomicInteger(0);
            return;
        }
    }


    //
    //  DEPENDENCY
    //
    
    @Override
    public final Thread newThread(Runnable r)
    {
        AtomicInteger count=this.threadCount;
        
        switch (mode) {
            case 0:
            {
                Thread thread=new Thread(r);
                // getAndIncrement hands each thread its own number even under concurrent calls, so
                // the first threads are arch_disk_io_0, arch_disk_io_1, arch_disk_io_2.
                thread.setName(String.format("arch_disk_io_%d", Integer.valueOf(count.getAndIncrement())));
                return thread;
            }

            default:
            // Type 1 starts at 1, so its first thread is "ModernAsyncTask #1".
            return new Thread(r, "ModernAsyncTask #" + count.getAndIncrement());
        }
    }
}
