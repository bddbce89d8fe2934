// Stand-in for the measurement library's event logger. Nothing is sent anywhere: events go to the
// Android log.
package measurement;

import android.os.Bundle;
import android.util.Log;

public final class EventLogger {
    public void logEvent(long timestamp, Bundle params, String origin, String name) {
        Log.d("Measurement", "Event " + name + " (" + origin + ") at " + timestamp + ": " + params);
    }
}
