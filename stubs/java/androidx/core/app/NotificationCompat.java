/*
 * The builder needs API 26 because it uses the framework's channel constructor, unlike androidx,
 * which also builds on older versions.
 */
package androidx.core.app;

import android.app.Notification;
import android.content.Context;

/** Stand-in for androidx.core's NotificationCompat (androidx.core can't be had here): the framework's builder. */
public final class NotificationCompat {

    public static final int PRIORITY_LOW = Notification.PRIORITY_LOW;

    private NotificationCompat() {}

    public static class Builder {

        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setPriority(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }
}
