// Stand-in for the measurement library's upload component ScheduleManager.
package measurement;

public final class ScheduleManager extends UploadComponent {
    public ScheduleManager(UploadManager manager) {
        super(manager);
    }
}
