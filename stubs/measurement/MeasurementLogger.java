// Stand-in for the measurement library's logger: channels that write to the Android log.
package measurement;

import android.util.Log;

import java.util.Arrays;

public final class MeasurementLogger {
    public static final class Channel {
        private final int priority;

        Channel(int priority) {
            this.priority = priority;
        }

        public void log(String message, Object... args) {
            Log.println(priority, "Measurement", args.length == 0 ? message : message + " " + Arrays.toString(args));
        }
    }

    public final Channel error = new Channel(Log.ERROR);
    public final Channel info = new Channel(Log.INFO);
    public final Channel debug = new Channel(Log.DEBUG);
}
