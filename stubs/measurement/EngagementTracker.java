// Stand-in for the measurement library's engagement tracker: its timer. The stand-in records no
// engagement.
package measurement;

public final class EngagementTracker {
    public Object timer;

    public void recordEngagement(long elapsedTime, boolean force, boolean isFinal) {
    }
}
