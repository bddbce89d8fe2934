package i;

/**
 * Big-text style of NotificationHelper's notification: b is the expanded text.
 */
public final class n_2 {
    public CharSequence b;
}
