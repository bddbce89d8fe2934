/*
 * Returns an unbuilt builder for a silent, minimum-priority text-to-speech background notice with
 * an indeterminate progress bar. On Android O and later it first registers a "ReTag" channel with
 * no sound, since notifications there must name an existing channel. The caller still has to build
 * and post the result.
 */
package app.listeners;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.norvato.NFC_ReTAG.R;

public abstract class NotificationHelper
{
    public static NotificationCompat.Builder createNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getResources().getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel("ReTag", name, NotificationManager.IMPORTANCE_DEFAULT);

            channel.setDescription("");
            channel.setSound(null, null);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ReTag");
        builder.setSmallIcon(R.drawable.ic_launcher_retag);
        builder.setContentTitle("TTS");
        // Max 0 with indeterminate true shows a moving bar with no fixed value.
        builder.setProgress(0, 0, true);
        builder.setGroup("ReTag");
        builder.setContentText("Text-to-Speech");

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText("Text-to-Speech background sync");
        builder.setStyle(bigTextStyle);
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        return builder;
    }
}
