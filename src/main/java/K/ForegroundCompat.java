package K;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/**
 * Puts a service in the foreground from API 34 on, where the foreground type must be given: the
 * text-to-speech service plays media.
 */
public final class ForegroundCompat {

    public static void startForegroundCompat(Service service, Notification notification) {
        service.startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }
}
