// Stand-in for the measurement library's upload helper of a manager.
package measurement;

public final class UploadHelper {
    public UploadHelper(UploadManager manager) {
    }
}
