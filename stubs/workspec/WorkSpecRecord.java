// Stand-in for WorkManager's WorkSpec: one stored work request.
package workspec;

public final class WorkSpecRecord {
}
