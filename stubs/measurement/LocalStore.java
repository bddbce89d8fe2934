// Stand-in for the measurement library's upload component LocalStore, the local queue of data to
// upload. The stand-in keeps no data, so its startup has nothing to clean.
package measurement;

public final class LocalStore extends UploadComponent {
    public LocalStore(UploadManager manager) {
        super(manager);
    }

    public void onStartup() {
    }
}
