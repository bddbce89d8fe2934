// Stand-in for WorkManager's WorkSpec: one stored work request, by id.
package workspec;

public final class WorkSpecRecord {
    public final String id;

    public WorkSpecRecord(String id) {
        this.id = id;
    }
}
