package app.task;

import androidx.core.app.NotificationCompat;

/**
 * Holds a prepared notification builder with its id and channel. It overrides neither hook, so
 * BackgroundTask's empty versions apply.
 */
public final class NotificationTask2 extends BackgroundTask {
    public final NotificationCompat.Builder builder;
    public final int notificationId;
    public final String channel;

    public NotificationTask2(String name, int kind, String channel, NotificationCompat.Builder builder, int notificationId) {
        super(name, kind);
        this.channel = channel;
        this.builder = builder;
        this.notificationId = notificationId;
    }

    public final NotificationCompat.Builder getBuilder() {
        return builder;
    }

    public final int getNotificationId() {
        return this.notificationId;
    }

    public final String getChannel() {
        return channel;
    }
}
