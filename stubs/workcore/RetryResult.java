// Stand-in for WorkManager's Result.Retry: the work is to be run again later.
package workcore;

public final class RetryResult extends WorkResult {
}
