package app.threading;

import java.util.concurrent.Executor;

/**
 * Executor that posts runnables to the main thread (kind 0)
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
        // Kind 0 posts r to the main thread and returns at once; any other kind runs r before
        // execute returns.
        switch (kind)
        {
            case 0:
            ArchTaskExecutor.getInstance().postToMainThread(r);
            return;

            default:
            r.run();
            return;
        }
    }
}
