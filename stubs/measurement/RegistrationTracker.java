// Stand-in for the measurement library's upload component RegistrationTracker, of a given kind.
package measurement;

public final class RegistrationTracker extends UploadComponent {
    public final int kind;

    public RegistrationTracker(UploadManager manager, int kind) {
        super(manager);
        this.kind = kind;
    }
}
