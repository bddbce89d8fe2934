// Stand-in for the measurement library's upload helper of a manager.
package measurement;

public final class UploadHelper {
    public final UploadManager manager;

    public UploadHelper(UploadManager manager) {
        this.manager = manager;
    }
}
