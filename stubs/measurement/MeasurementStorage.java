// Stand-in for the measurement library's stored state: whether the app is in the background.
package measurement;

import java.util.concurrent.atomic.AtomicBoolean;

public final class MeasurementStorage {
    public final AtomicBoolean backgroundFlag = new AtomicBoolean(false);
}
