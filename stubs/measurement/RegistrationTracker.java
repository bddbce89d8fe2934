// Stand-in for the measurement library's upload component RegistrationTracker, made with a kind.
package measurement;

public final class RegistrationTracker extends UploadComponent {
    public RegistrationTracker(UploadManager manager, int kind) {
        super(manager);
    }
}
