package i;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * Notification builder of NotificationHelper, filled through its fields: s.icon small icon, e
 * title, f text, i priority, l/m/n progress max, progress and indeterminate, q group key.
 * build() hands them on to androidx.core's NotificationCompat.Builder.
 */
public final class o_2 {
    public final Context a;
    public final String channelId;
    public final Notification s = new Notification();
    public CharSequence e, f;
    public int i, l, m;
    public boolean n;
    public String q;
    public n_2 style;

    public o_2(Context context, String channelId) {
        this.a = context;
        this.channelId = channelId;
    }

    /**
     * A notification text; NotificationCompat.Builder itself limits its length.
     */
    public static CharSequence b(CharSequence text) {
        return text;
    }

    public final o_2 d(n_2 style) {
        this.style = style;
        return this;
    }

    public final Notification build() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(a, channelId)
                .setSmallIcon(s.icon).setContentTitle(e).setContentText(f).setPriority(i)
                .setProgress(l, m, n).setGroup(q);
        if (style != null) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(style.b));
        }
        return builder.build();
    }
}
