// Stand-in for the measurement library's engagement tracker: its timer and the engagement time
// recorded so far.
package measurement;

public final class EngagementTracker {
    public final Object timer;
    public long engagementTime;

    public EngagementTracker(DelayedTask timer) {
        this.timer = timer;
    }

    public void recordEngagement(long elapsedTime, boolean force, boolean isFinal) {
        engagementTime += elapsedTime;
    }
}
