// Stand-in for the measurement library's flag names.
package measurement;

public final class MeasurementFlags {
    public static final String BACKGROUND_TIMESTAMP_LOGGING = "measurement.background_timestamp_logging";
}
