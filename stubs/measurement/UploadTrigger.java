// Stand-in for the measurement library's upload trigger: it makes its manager process the queue.
package measurement;

public final class UploadTrigger {
    public final UploadManager manager;

    public UploadTrigger(UploadManager manager) {
        this.manager = manager;
    }
}
