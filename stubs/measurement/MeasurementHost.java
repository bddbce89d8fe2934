// Stand-in for the measurement library's host of its components, with the checks that a component
// exists before it is used.
package measurement;

public final class MeasurementHost {
    public MeasurementLogger logger;
    public MeasurementStorage storage;
    public MeasurementSettings config;
    public EventLogger eventLogger;

    public static void requireInitialized(MeasurementLogger logger) {
        require(logger);
    }

    public static void requireReady(MeasurementStorage storage) {
        require(storage);
    }

    public static void requireActive(EventLogger eventLogger) {
        require(eventLogger);
    }

    private static void require(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }
}
