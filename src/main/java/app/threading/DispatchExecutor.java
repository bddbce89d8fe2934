package app.threading;

import java.util.concurrent.Executor;

/**
 * Executor that hands runnables to the shared disk I/O pool (kind 0)
 * or runs them directly on the calling thread.
 */
public final class DispatchExecutor implements Executor
{
    public final int kind;
    
    public DispatchExecutor(int kind)
    {
        this.kind=kind;
    }


    //
    //  DEPENDENCY: Executor
    //

    @Override
    public final void execute(Runnable r)
    {
        // Kind 0 queues r on the four-thread disk pool and returns at once; any other kind runs r
        // before execute returns.
        switch (kind)
        {
            case 0:
            ArchTaskExecutor.getInstance().defaultExecutor.diskExecutor.execute(r);
            return;

            default:
            r.run();
            return;
        }
    }
}
