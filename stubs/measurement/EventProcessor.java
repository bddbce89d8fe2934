// Stand-in for the measurement library's upload component EventProcessor.
package measurement;

public final class EventProcessor extends UploadComponent {
    public EventProcessor(UploadManager manager) {
        super(manager);
    }
}
