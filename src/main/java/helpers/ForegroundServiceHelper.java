package helpers;

import android.content.Context;
import android.content.Intent;

/**
 * Starts a service that puts itself in the foreground (API 26 on), such as TTSBackgroundService.
 */
public final class ForegroundServiceHelper {

    public static void startForegroundCompat(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
