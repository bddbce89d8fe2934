// Stand-in for the measurement library's settings: a flag is on when its config source says "true".
package measurement;

public final class MeasurementSettings {
    public ConfigSource source;
    public boolean engagementTrackingOff;

    public boolean isEnabled(String appId, String flag) {
        return source != null && Boolean.parseBoolean(source.flags.get(flag));
    }

    public boolean isEngagementTrackingOff() {
        return engagementTrackingOff;
    }
}
