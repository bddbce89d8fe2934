// Stand-in for WorkManager's Result.Failure: the work failed for good.
package workcore;

public final class FailureResult extends WorkResult {
}
