// Stand-in for the measurement library's upload component SyncState: when the app was first seen
// (0 when not yet).
package measurement;

public final class SyncState extends UploadComponent {
    public final LongPreference firstSeenTime = new LongPreference();

    public SyncState(UploadManager manager) {
        super(manager);
    }
}
