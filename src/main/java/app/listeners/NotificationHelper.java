package app.listeners;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public abstract class NotificationHelper
{
    public static i.o_2 createNotification(Context context) {
        // Notification channels exist only from API 26. Creating one whose id already exists does
        // not reset settings the user changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getResources().getString(2131558471);
            NotificationChannel channel = new NotificationChannel("ReTag", name, NotificationManager.IMPORTANCE_DEFAULT);

            channel.setDescription("");
            // A null sound makes notifications on this channel silent.
            channel.setSound(null, null);
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        String title = context.getResources().getString(2131558471);

        // The channel id must match the "ReTag" channel created above.
        i.o_2 localBuilder = new i.o_2(context, "ReTag");
        localBuilder.s.icon = 2131099750;
        localBuilder.e = i.o_2.b("TTS");
        localBuilder.l = 0;
        localBuilder.m = 0;
        localBuilder.n = true;
        localBuilder.q = "ReTag";
        localBuilder.f = i.o_2.b("Text-to-Speech");

        i.n_2 localBigTextStyle = new i.n_2();
        localBigTextStyle.b = i.o_2.b("Text-to-Speech background sync");
        localBuilder.d(localBigTextStyle);
        localBuilder.i = -2;
        return localBuilder;
    }
}
