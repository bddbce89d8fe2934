// Stand-in for the measurement library's base of an upload component: it counts itself on the
// manager when it is initialized.
package measurement;

public abstract class UploadComponent {
    public final UploadManager manager;
    public boolean initialized;

    public UploadComponent(UploadManager manager) {
        this.manager = manager;
    }

    public void initialize() {
        initialized = true;
        manager.initializedCount++;
    }
}
