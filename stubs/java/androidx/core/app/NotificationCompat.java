// Stand-in for AndroidX Core's NotificationCompat: the builder and big-text style the app uses,
// handed on to android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@SuppressWarnings("deprecation")
public class NotificationCompat {
    private NotificationCompat() {
    }

    /**
     * Only these setters are offered; AndroidX's Builder has many more, such as setPriority and
     * addAction.
     */
    public static class Builder {
        private final Notification.Builder builder;

        public Builder(@NonNull Context context, @NonNull String channelId) {
            builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        }

        @NonNull
        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        @NonNull
        public Builder setLargeIcon(@Nullable Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        @NonNull
        public Builder setSound(@Nullable Uri sound) {
            builder.setSound(sound);
            return this;
        }

        @NonNull
        public Builder setVibrate(@Nullable long[] pattern) {
            builder.setVibrate(pattern);
            return this;
        }

        @NonNull
        public Builder setContentTitle(@Nullable CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        @NonNull
        public Builder setContentText(@Nullable CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        @NonNull
        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        @NonNull
        public Builder setContentIntent(@Nullable PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        @NonNull
        public Builder setStyle(@Nullable Style style) {
            builder.setStyle(style == null ? null : style.platformStyle());
            return this;
        }

        @NonNull
        public Notification build() {
            return builder.build();
        }
    }

    public abstract static class Style {
        abstract Notification.Style platformStyle();
    }

    /**
     * Only bigText is offered; AndroidX's BigTextStyle also sets a big content title and summary
     * text.
     */
    public static class BigTextStyle extends Style {
        private final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public BigTextStyle() {
        }

        @NonNull
        public BigTextStyle bigText(@Nullable CharSequence text) {
            style.bigText(text);
            return this;
        }

        @Override
        Notification.Style platformStyle() {
            return style;
        }
    }
}
