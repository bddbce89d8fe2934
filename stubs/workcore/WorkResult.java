// Stand-in for WorkManager's ListenableWorker.Result: the outcome of a worker's run.
package workcore;

public class WorkResult {
}
